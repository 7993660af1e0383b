/*
 * Copies one template's folder on a background thread, then moves to the main thread to find that
 * template among the listed asset folders and ask whether to open it. The activity supplies the
 * storage root, the folder list, the assetNames list matched by index against it, and
 * loadTemplate, which does the opening. The prompt comes only after the copy attempt ends, whether
 * or not it succeeded.
 */
package app.tattoo.ui;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

import app.threading.ThreadHelper;
import app.ui.crop.ZoomController;
import jalteno.fonttattoo.tattoodesign.TattooStorageUtils;
import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

/**
 * Background task that copies the template's "assets1" storage folder into "assets". Then, on the main thread, it offers to open the template's project.
 */
public class AssetCopyTask implements ThreadHelper.BackgroundTask {
   public final TattooMainActivity activity;
   public final String templateName;

   public AssetCopyTask(TattooMainActivity activity, String templateName){
      this.activity = activity;
      this.templateName = templateName;
   }

   @Override
   public void run() {
      try {
         File assetsNewLink = TattooStorageUtils.getStorageDirectory(activity, "assets1/" + templateName);
         File assetsLink = TattooStorageUtils.getStorageDirectory(activity, "assets/" + templateName);
         // copyDirectory copies into the existing target folder, and target files that are not in
         // the source stay there. An IOException is only printed, and the main-thread step below
         // still runs.
         FileUtils.copyDirectory(assetsNewLink, assetsLink);
      } catch (IOException e) {
         e.printStackTrace();
      }

      ThreadHelper.runOnMainThread(new ThreadHelper.MainThreadTask() {
         @Override
         public void run() {

            File dt = TattooStorageUtils.getStorageDirectory(activity, "assets");
            ZoomController canvasInfo = TattooMainActivity.canvasInfo;
            ArrayList<String> files = activity.listAssetFiles(dt);
            String path = "";

            // path becomes the template's own folder plus "/data.qc"; when templateName is not
            // listed, path stays empty.
            for(int i=0; i<files.size(); i++)
            {
               // Entry i of assetNames is treated as the name of folder i of files, so both lists
               // must share order and length. If several entries match, the last one wins.
               if ( activity.assetNames.get(i).equals(templateName) ) {
                  path = files.get(i) + "/data.qc";
               }
            }
            if(!path.equalsIgnoreCase(""))
            {
               // Copied into a final local so the anonymous listener can read it.
               final String arg = path;
               GraphicsUtils.showCustomDialog(activity,
                       activity.getResources().getString(R.string.confirm_operation_new),
                       activity.getResources().getString(R.string.confirmation_apply_template),
                       "OK",
                       "CANCEL",new ActionListener() {
                          // The dialog's first button (OK) runs onCancel, which opens the project;
                          // onConfirm (CANCEL) changes nothing.
                          @Override
                          public void onConfirm() {
                          }

                          @Override
                          public void onCancel() {
                             // getParent drops the file name, so ".../assets/rose/data.qc" gives
                             // ".../assets/rose", the folder passed to loadTemplate.
                             String filePth = (new File(arg)).getParent();
                             activity.loadTemplate(filePth,false);
                             if (activity.themeDialog != null && activity.themeDialog.isShowing()) {
                                activity.themeDialog.dismiss();
                             }
                          }
                       });
            }

         }
      });

   }
}
