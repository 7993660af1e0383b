package app.ads;

public interface RewardListener {

    /**
     * Called by RewardDismissCallback and RewardAdCallback when the ad is dismissed, before the
     * dialog is closed.
     */
    void onRewardAdDismissed();
}
