/*
 * Runs on the main thread after a template download fails and turns the activity's progress dialog
 * into an error state. The message and ticker texts are replaced with failure notices, and the
 * ticker gets a digit character list and a font loaded from assets. The cancel view is then made
 * visible. Nothing happens when progressDialog is null.
 */
package app.tattoo.ui;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.robinhood.ticker.TickerView;

import app.threading.ThreadHelper.MainThreadTask;

import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class DownloadFailureHandler implements MainThreadTask {
    public final TattooMainActivity.TemplateDownloadTask owner;

    public DownloadFailureHandler(TattooMainActivity.TemplateDownloadTask owner) {
        this.owner = owner;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void run() {
        if (owner.activity.progressDialog != null) {
            ((TextView) owner.activity.progressDialog.findViewById(R.id.txt_progress_msg))
                    .setText("Check internet connection and try again");
            ((TickerView) owner.activity.progressDialog.findViewById(R.id.progress_text))
                    .setText("Downloading fail");
            ((TickerView) owner.activity.progressDialog.findViewById(R.id.progress_text))
                    .setCharacterLists("0123456789");
            Typeface typeface = Typeface.createFromAsset(owner.activity.getAssets(), "fonts/poppins_regular.ttf");
            ((TickerView) owner.activity.progressDialog.findViewById(R.id.progress_text)).setTypeface(typeface);
            // Until now the cancel view may be hidden, so this gives the user a way out of the
            // failed dialog.
            owner.activity.progressDialog.findViewById(R.id.cancel).setVisibility(View.VISIBLE);
        }
    }
}
