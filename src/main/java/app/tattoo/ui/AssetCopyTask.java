package app.tattoo.ui;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import app.threading.ThreadHelper;
import app.ui.crop.ZoomController;
import jalteno.fonttattoo.tattoodesign.TattooStorageUtils;
import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

/**
 * Background task that passes the template's "assets1" and "assets" storage folders to
 * l.a.a.a.a.b. Then, on the main thread, it offers to open the template's project.
 */
public class AssetCopyTask implements ThreadHelper.BackgroundTask {
   public final TattooMainActivity activity;
   public final String templateName;

   public AssetCopyTask(TattooMainActivity activity, String templateName){
      this.activity = activity;
      this.templateName = templateName;
   }

   @Override
   public void doInBackground() {
      try {
         File assetsNewLink = TattooStorageUtils.getStorageDirectory(activity, "assets1/" + templateName);
         File assetsLink = TattooStorageUtils.getStorageDirectory(activity, "assets/" + templateName);
         l.a.a.a.a.b(assetsNewLink, assetsLink);
      } catch (IOException e) {
         // An IOException is only logged, and the main-thread step below still runs.
         e.printStackTrace();
      }

      ThreadHelper.runOnMainThread(new ThreadHelper.MainThreadTask() {
         @Override
         public void runOnMain() {

            File dt = TattooStorageUtils.getStorageDirectory(activity, "assets");
            ZoomController canvasInfo = TattooMainActivity.canvasInfo;
            ArrayList<String> files = activity.listAssetFiles(dt);
            String path = "";

            // The condition does not depend on i. When templateName is listed, path ends as the
            // last file entry plus "/data.qc"; otherwise path stays empty.
            for(int i=0; i<files.size(); i++)
            {
               if ( activity.assetFileNames.contains(templateName) ) {
                  path = files.get(i) + "/data.qc";
               }
            }
            // An empty path means no dialog is shown.
            if(!path.equalsIgnoreCase(""))
            {
               final String arg = path;
               GraphicsUtils.showCustomDialog(activity,
                       activity.getResources().getString(R.string.confirm_operation_new),
                       activity.getResources().getString(R.string.confirmation_apply_template),
                       "OK",
                       "CANCEL",new DialogCallback() {
                          // The project is opened from onCancel; onConfirm changes nothing.
                          @Override
                          public void onConfirm() {
                          }

                          @Override
                          public void onCancel() {
                             // The project folder is the parent of its data.qc file.
                             String filePth = (new File(arg)).getParent();
                             activity.openProject(filePth,false);
                             if (activity.dialogUnused != null && activity.dialogUnused.isShowing()) {
                                activity.dialogUnused.dismiss();
                             }
                          }
                       });
            }

         }
      });

   }
}
