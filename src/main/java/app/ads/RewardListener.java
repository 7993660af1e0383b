package app.ads;

public interface RewardListener {

    /**
     * Called by RewardDismissCallback and RewardAdCallback from their a() callback, before the
     * dialog is closed.
     */
    void onRewardAdDismissed();
}
