/*
 * On the main thread, switches the sticker download's progress dialog to a failure state: a
 * message asking the user to check the connection, a failure label in the ticker, and a visible
 * cancel button.
 */
package app.tattoo.ui;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.robinhood.ticker.TickerView;

import app.threading.ThreadHelper;
import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class DownloadFailUiTask implements ThreadHelper.MainThreadTask {
   public final TattooMainActivity.StickerDownloadTask task;

   public DownloadFailUiTask(TattooMainActivity.StickerDownloadTask task){
      this.task = task;
   }

   @Override
   public void run() {
      // Nothing happens when the activity has no progress dialog. Each view is looked up again by
      // id inside that dialog.
      if (task.activity.progressDialog != null) {
         ((TextView) (task.activity.progressDialog.findViewById(R.id.txt_progress_msg))).setText("Check internet connection and try again");
         ((TickerView) (task.activity.progressDialog.findViewById(R.id.progress_text))).setText("Downloading fail");
         ((TickerView) (task.activity.progressDialog.findViewById(R.id.progress_text))).setCharacterLists("0123456789");
         // The font is loaded from the app's assets every time this task runs.
         Typeface poppins_regular = Typeface.createFromAsset(task.activity.getAssets(), "fonts/poppins_regular.ttf");
         ((TickerView) (task.activity.progressDialog.findViewById(R.id.progress_text))).setTypeface(poppins_regular);
         task.activity.progressDialog.findViewById(R.id.cancel).setVisibility(View.VISIBLE);
      }
   }
}
