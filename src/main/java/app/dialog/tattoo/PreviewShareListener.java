/*
 * View click handler that shares the previewed image: it builds an ACTION_SEND intent carrying a
 * content URI for imagePath from the "<package>.provider" FileProvider plus a promo text line,
 * grants read access on the URI, and opens a chooser titled with R.string.share.
 */
package app.dialog.tattoo;

import android.content.Intent;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;

import jalteno.fonttattoo.tattoodesign.activity.TattooPreviewActivity;
import jalteno.tattoomaker.fonttattoodesign.R;

public final class PreviewShareListener implements View.OnClickListener {
    public final TattooPreviewActivity activity;

    @Override
    public final void onClick(View it) {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction("android.intent.action.SEND");
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            sharingIntent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(this.activity.context, this.activity.getPackageName() + ".provider", new File(this.activity.imagePath)));
            sharingIntent.putExtra("android.intent.extra.TEXT", "Create tattoo like this from this awesome app https://play.google.com/store/apps/details?id=" + this.activity.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        sharingIntent.setType("image/*");
        this.activity.startActivity(Intent.createChooser(sharingIntent, this.activity.getResources().getString(R.string.share)));
    }

    public PreviewShareListener(TattooPreviewActivity activity) {
        this.activity = activity;
    }
}
