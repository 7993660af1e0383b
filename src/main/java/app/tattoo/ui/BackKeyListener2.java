/*
 * Dialog key listener that, when the back key is released, clicks the activity's stickerDoneIcon,
 * so back acts like the done button.
 */
package app.tattoo.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class BackKeyListener2 implements DialogInterface.OnKeyListener{
    public final TattooMainActivity activity;

    public BackKeyListener2(TattooMainActivity activity){
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if( (keyCode == KeyEvent.KEYCODE_BACK) && (keyEvent.getAction() == KeyEvent.ACTION_UP) ){
            activity.stickerDoneIcon.performClick();
        }

        // Returning false leaves the key unconsumed, so the dialog's own back handling still runs.
        return false;
    }
}
