package app.tattoo.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import common.support.shared.helpers.SharedHelpers;

import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class AccentButtonShowListener implements DialogInterface.OnShowListener {
	public final AlertDialog dialog;
	public final TattooMainActivity activity;

	public AccentButtonShowListener(TattooMainActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	/**
	 * Tinted here because an AlertDialog's buttons exist only once it is shown; -2 is negative and
	 * -1 positive.
	 */
	public void onShow(DialogInterface dialogInterface) {
		Button negative = this.dialog.getButton(-2);
		SharedHelpers.applyColor(this.activity, R.color.colorAccent, negative);
		Button positive = this.dialog.getButton(-1);
		SharedHelpers.applyColor(this.activity, R.color.colorAccent, positive);
	}
}
