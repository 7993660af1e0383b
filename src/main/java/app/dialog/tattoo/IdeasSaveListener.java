package app.dialog.tattoo;

import android.view.View;

import jalteno.fonttattoo.tattoodesign.TattooStorageUtils;
import jalteno.fonttattoo.tattoodesign.activity.TattooIdeasPreviewActivity;

public final class IdeasSaveListener implements View.OnClickListener {
    public final TattooIdeasPreviewActivity activity;

    @Override
    public final void onClick(View it) {
        this.activity.loadSavedFiles(TattooStorageUtils.getStorageDirectory(activity, "BodyImages"));
        if (activity.savedFileNames.contains(activity.namePrefix + "_" + activity.ideasList.get(activity.position).getFile() + ".jpg")) {
            for (int i = 0; i < activity.savedFilePaths.size(); i++) {
                TattooIdeasPreviewActivity tattooIdeasPreviewActivity = activity;
                if (tattooIdeasPreviewActivity.savedFileNames.get(i).equals(activity.namePrefix + "_" + activity.ideasList.get(activity.position).getFile() + ".jpg")) tattooIdeasPreviewActivity.savedPath = tattooIdeasPreviewActivity.savedFilePaths.get(i);
            }
        } else {
            // Clearing matters: without it a savedPath left from an earlier idea would skip the
            // load task.
            activity.savedPath = "";
        }
        if (!activity.savedPath.equalsIgnoreCase("")) {
            activity.handleSavedImage();
        } else {
            IdeasLoadTask saveTask = new IdeasLoadTask(this.activity);
            saveTask.execute();
        }
    }

    public IdeasSaveListener(TattooIdeasPreviewActivity activity) {
        this.activity = activity;
    }
}
