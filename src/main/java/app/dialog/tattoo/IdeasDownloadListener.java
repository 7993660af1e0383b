package app.dialog.tattoo;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import jalteno.fonttattoo.tattoodesign.TattooStorageUtils;
import jalteno.fonttattoo.tattoodesign.activity.TattooIdeasPreviewActivity;
import jalteno.tattoomaker.fonttattoodesign.R;

public final class IdeasDownloadListener implements View.OnClickListener {
    public final TattooIdeasPreviewActivity activity;


    @Override
    public final void onClick(View it) {
        this.activity.loadSavedFiles(TattooStorageUtils.getStorageDirectory(activity, "BodyImages"));
        // Example: namePrefix "tattoo" and idea file "rose" give the name "tattoo_rose.jpg".
        if (activity.savedFileNames.contains(activity.namePrefix + "_" + activity.ideasList.get(activity.position).getFile() + ".jpg")) {
            // The loop reads savedFileNames by index up to savedFilePaths' size, so the two lists
            // must line up one to one; if several names match, the last match wins.
            for (int i = 0; i < activity.savedFilePaths.size(); i++) {
                TattooIdeasPreviewActivity tattooIdeasPreviewActivity = activity;
                if (tattooIdeasPreviewActivity.savedFileNames.get(i).equals(activity.namePrefix + "_" + activity.ideasList.get(activity.position).getFile() + ".jpg")) tattooIdeasPreviewActivity.savedPath = tattooIdeasPreviewActivity.savedFilePaths.get(i);
            }
        } else {
            activity.savedPath = "";
        }
        if (!activity.savedPath.equalsIgnoreCase("")) {
            Snackbar snackbarBuilder = Snackbar.make(activity.binding.container, "Already saved in :- " + this.activity.savedPath, Snackbar.LENGTH_LONG);
            snackbarBuilder.setAction("OK", new IdeasPreviewClickListener(this.activity));
            this.activity.snackbar = snackbarBuilder;

            snackbarBuilder.setActionTextColor(this.activity.getResources().getColor(R.color.colorAccent));
            snackbarBuilder.getView().setTranslationY(-this.activity.getResources().getDimension(R.dimen._65sdp));
            snackbarBuilder.show();


        } else {
            IdeasImageDownloadTask saveTask = new IdeasImageDownloadTask(this.activity);
            saveTask.execute();
        }
    }

    public IdeasDownloadListener(TattooIdeasPreviewActivity activity) {
        this.activity = activity;
    }
}
