/*
 * Ends the save flow. It closes the progress dialog if one exists and starts the preview screen
 * with the saved file's absolute path under both Path and fileName, plus a from marker. It then
 * finishes this activity and shows an interstitial ad with it.
 */
package app.tattoo.ui;

import android.content.Intent;

import app.ads.AdManager;
import jalteno.fonttattoo.tattoodesign.activity.TattooPreviewActivity;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class OpenPreviewRunnable implements Runnable {
    public final TattooMainActivity.SaveImageTask owner;

    public OpenPreviewRunnable(TattooMainActivity.SaveImageTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.activity.progressDialog != null)
            owner.activity.progressDialog.dismiss();
        Intent i = new Intent(owner.activity, TattooPreviewActivity.class);
        i.putExtra("Path", owner.file.getAbsolutePath());
        i.putExtra("from", "MainActivity");
        i.putExtra("fileName", owner.file.getAbsolutePath());
        owner.activity.startActivity(i);
        owner.activity.finish();
        AdManager.showInterstitialEveryTime(owner.activity);
    }
}
