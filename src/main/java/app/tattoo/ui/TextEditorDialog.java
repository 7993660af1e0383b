/*
 * Dialog for typing the text of the canvas text layer. The constructor inflates the editor layout,
 * puts the given text into the input and wires six buttons: OK, a case toggle, clear, quote
 * picker, keyboard toggle and cancel. OK writes the typed text into the selected layer through the
 * activity, which it reaches from the callback. The constructor asks for the soft keyboard, and
 * onCreate also sets the window to show it.
 */
package app.tattoo.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.tattoo.canvas.TextLayer;
import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class TextEditorDialog extends AlertDialog {

    public interface EditorCallback {
    }

    /**
     * The OK handler, and the Cancel handler when the input is non-empty, cast the callback to
     * ActivityHolder. Any other EditorCallback throws ClassCastException there.
     */
    public final EditorCallback callback;
    public EditText textInput;
    /**
     * Records which conversion the switch button applied last, so each press flips the whole text
     * the other way. It starts false, so the first press uppercases.
     */
    public boolean caseUpper = false;

    public TextEditorDialog(final Context context, String text, EditorCallback editorCallback) {
        super(context, R.style.DialogThemeEdit);
        this.callback = editorCallback;
        View inflate = getLayoutInflater().inflate(R.layout.tattoo_text_editor_dialog, null);
        setView(inflate);
        EditText editText = (EditText) inflate.findViewById(R.id.text_editor_dialog);
        this.textInput = editText;
        // setPadding takes pixels, so this is 15 px on every side.
        editText.setPadding(15, 15, 15, 15);
        this.textInput.append(text);
        this.textInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
            }
        });
        ((TextView) inflate.findViewById(R.id.Edit_text_Ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input writes nothing to the canvas; the dialog just closes.
                if (!TextEditorDialog.this.textInput.getText().toString().isEmpty()) {
                    EditorCallback editorCallback = TextEditorDialog.this.callback;
                    String newText = TextEditorDialog.this.textInput.getText().toString();
                    ActivityHolder activityHolder = (ActivityHolder) editorCallback;
                    activityHolder.activity.closeOptionPanel();
                    // The current layer is recorded in history before its text is replaced.
                    activityHolder.activity.recordTextHistory(activityHolder.activity.canvasView.getCurrentText());
                    activityHolder.activity.canvasView.setCurrentTextValue(newText);
                    TextLayer currentText_ = activityHolder.activity.canvasView.texts.get(activityHolder.activity.canvasView.selectedTextId);
                    // Text of 300 characters or more gets size 22 and a width limit of 90% of the
                    // container. For example, a container 1000 wide gives a limit of 900.
                    if (newText.length() >= 300) {
                        currentText_.setTextAlign(3);
                        currentText_.setTextSize(22.0f);
                        currentText_.setMax((int) (TattooMainActivity.canvasInfo.getContainerWidth() * 0.9f));
                    }
                    activityHolder.activity.canvasView.setCurrentTextValue(newText);
                }
                TextEditorDialog.this.dismiss();
            }
        });
        ((ImageButton) inflate.findViewById(R.id.Edit_text_switch)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setText moves the cursor, so the selection start is saved and put back after the
                // case change.
                int selectionStart = TextEditorDialog.this.textInput.getSelectionStart();
                if (TextEditorDialog.this.caseUpper) {
                    EditText input = TextEditorDialog.this.textInput;
                    input.setText(input.getText().toString().toLowerCase());
                    TextEditorDialog.this.textInput.setSelection(selectionStart);
                    TextEditorDialog.this.caseUpper = false;
                    return;
                }
                EditText input2 = TextEditorDialog.this.textInput;
                input2.setText(input2.getText().toString().toUpperCase());
                TextEditorDialog.this.textInput.setSelection(selectionStart);
                TextEditorDialog.this.caseUpper = true;
            }
        });
        ((ImageButton) inflate.findViewById(R.id.Edit_text_Clear)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing also resets caseUpper, so the next switch press uppercases.
                TextEditorDialog.this.textInput.getText().clear();
                TextEditorDialog.this.caseUpper = false;
            }
        });
        ((ImageView) inflate.findViewById(R.id.quotes)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // QuotesDialog is opened with the constructor's context, and the quote chosen
                // there replaces the whole input.
                new QuotesDialog(context, new QuotesDialog.QuoteSelectListener() {
                    @Override
                    public void onQuoteSelected(String quote) {
                        // The quote replaces the text, and the cursor moves to its end.
                        TextEditorDialog.this.textInput.setText(quote);
                        TextEditorDialog.this.textInput.setSelection(TextEditorDialog.this.textInput.getText().length());
                    }
                }).show();
            }
        });
        ((ImageView) inflate.findViewById(R.id.hide_key)).setOnClickListener(new View.OnClickListener() {
            // Each tap toggles the soft keyboard through the input method service.
            @Override
            public void onClick(View view) {
                ((InputMethodManager) context.getSystemService("input_method")).toggleSoftInput(1, 0);
            }
        });

        ((TextView) inflate.findViewById(R.id.Edit_text_Cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel writes no text. With a non-empty input it still closes the activity's
                // option panel before dismissing.
                if (!TextEditorDialog.this.textInput.getText().toString().isEmpty()) {
                    ((ActivityHolder) TextEditorDialog.this.callback).activity.closeOptionPanel();
                }
                TextEditorDialog.this.dismiss();
            }
        });
        // The input is focused before showSoftInput, so the keyboard has a focused view to attach
        // to. Any exception from that call is ignored.
        this.textInput.setFocusable(true);
        this.textInput.requestFocus();
        try {
            ((InputMethodManager) getContext().getSystemService("input_method")).showSoftInput(this.textInput, 2);
        } catch (Exception unused) {
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // SOFT_INPUT_STATE_VISIBLE asks the window to show the keyboard when it gains focus, so
        // the keyboard can appear even if the call in the constructor did not show it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
}
