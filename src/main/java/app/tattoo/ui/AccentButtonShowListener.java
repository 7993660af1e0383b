/*
 * Colours both buttons of an alert dialog with the app's accent colour once the dialog is shown.
 * The activity supplies the context for the colour lookup.
 */
package app.tattoo.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import androidx.core.content.ContextCompat;


import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class AccentButtonShowListener implements DialogInterface.OnShowListener {
	public final AlertDialog dialog;
	public final TattooMainActivity activity;

	public AccentButtonShowListener(TattooMainActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public void onShow(DialogInterface dialogInterface) {
		// Dialog buttons exist only once the dialog is shown. -2 and -1 are the platform's ids for
		// the negative and positive buttons.
		Button negative = this.dialog.getButton(-2);
		negative.setTextColor(ContextCompat.getColor(this.activity, R.color.colorAccent));
		Button positive = this.dialog.getButton(-1);
		positive.setTextColor(ContextCompat.getColor(this.activity, R.color.colorAccent));
	}
}
