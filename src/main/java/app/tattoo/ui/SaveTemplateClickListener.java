/*
 * Saves the given text layer as a reusable style under Quotes/textstyles on external storage, in a
 * folder named by the current time in seconds. The layer's state is captured on the main thread
 * and written as JSON to data.qc on a background thread, and a PNG thumbnail is then rendered on
 * the main thread. A progress dialog stays up until a final main-thread task shows a success or
 * error toast. If the write fails, the folder is deleted.
 */
package app.tattoo.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;

import app.editor.core.BundleJsonConverter;
import app.tattoo.canvas.TextLayer;
import app.threading.ThreadHelper;
import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class SaveTemplateClickListener implements DialogInterface.OnClickListener {
   public final TattooMainActivity activity;
   public final TextLayer quoteView;

   public SaveTemplateClickListener(TattooMainActivity activity, TextLayer quoteView){
      this.activity = activity;
      this.quoteView = quoteView;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {

      // Seconds, not milliseconds, so two saves within the same second get the same folder name.
      final String fileName=Long.toString(System.currentTimeMillis()/1000);
      final File filePath=new File(Environment.getExternalStorageDirectory().getAbsoluteFile()+"/Quotes/textstyles/"+fileName);
      final File jsonFile=new File(filePath,"data.qc");
      final File resPath=new File(Environment.getExternalStorageDirectory().getAbsoluteFile()+"/Quotes/textstyles/"+fileName+"/res");
      jsonFile.delete();
      // Captured on the main thread. fixBundlePaths later rewrites the paths in this bundle for
      // the target folder.
      final Bundle state = quoteView.toBundle();
      final ProgressDialog progress = new ProgressDialog(activity);
      progress.setMessage(activity.getString(R.string.pending_saving));
      progress.show();
      ThreadHelper.runInBackground(new ThreadHelper.BackgroundTask() {
         @Override
         public void run() {
            boolean success = false;
            try {
               // Paths are rewritten in persist mode before the folder and the .nomedia marker for
               // textstyles are created.
               activity.fixBundlePaths(state,filePath.getAbsolutePath(), TattooMainActivity.PathMode.persist);
               filePath.mkdirs();
               GraphicsUtils.createNoMediaFile(new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Quotes/textstyles"));
               String jsonString = BundleJsonConverter.toJson(state).toString();
               FileWriter fileWriter = new FileWriter(jsonFile);
               BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
               try {
                  bufferedWriter.write(jsonString);
               } finally {
                  bufferedWriter.close();
               }
               // Reached only if every step above finished. Any exception is swallowed and leaves
               // success false.
               success = true;
            } catch(Exception e) {

            }

            ThreadHelper.runOnMainThread(new ThreadHelper.MainThreadTask() {
               @Override
               public void run() {
                  try {
                     // The thumbnail comes from a fresh bundle of the layer rather than the
                     // path-fixed one, with a 25 dp argument. It is saved as PNG in a file named
                     // thumb, and PNG ignores the quality value of 100.
                     Bitmap outputImage = TextLayer.renderBitmap(quoteView.toBundle(), activity, GraphicsUtils.dpToPxInt(25));
                     FileOutputStream thumbStream = new FileOutputStream(new File(filePath, "thumb"));
                     try {
                        outputImage.compress(Bitmap.CompressFormat.PNG, 100, thumbStream);
                     } finally {
                        thumbStream.close();
                     }
                  }
                  catch(Exception e)
                  {
                     e.printStackTrace();
                  }
               }
            });

            if(!success)
            {
               TattooMainActivity.deleteRecursive(filePath);
            }
            // Copied into a final local so the anonymous task can read it.
            final boolean savedOk = success;
            ThreadHelper.runOnMainThread(new ThreadHelper.MainThreadTask() {
               @Override
               public void run() {

                  // The toast and dismiss happen only while the activity still returns an
                  // application context. A failure in dismiss is ignored.
                  if(activity.getApplicationContext()!= null) {
                     Toast.makeText(activity.getApplicationContext(), ((!savedOk) ? R.string.error_saving : R.string.info_saving_done), Toast.LENGTH_SHORT).show();
                     if ( progress != null && progress.isShowing() ) {
                        try {
                           progress.dismiss();
                        } catch(Exception e) {
                           // nothing to do
                        }
                     }
                  }
               }
            });
         }
      });
   }
}
