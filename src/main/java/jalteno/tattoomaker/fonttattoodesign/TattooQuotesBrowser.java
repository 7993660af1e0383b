package jalteno.tattoomaker.fonttattoodesign;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.tattoo.ui.QuotesDialog;

/**
 * Quote picker started by the editor for a result. It shows the quotes dialog; the picked quote
 * comes back as RESULT_OK with the extra "quoteExported". Closing the dialog without a pick ends
 * the screen with RESULT_CANCELED.
 */
public class TattooQuotesBrowser extends AppCompatActivity {
    public QuotesDialog quotesDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        quotesDialog = new QuotesDialog(this, new QuotesDialog.QuoteSelectListener() {
            @Override
            public void onQuoteSelected(String quote) {
                Intent data = new Intent();
                data.putExtra("quoteExported", quote);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        quotesDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!isFinishing()) {
                    finish();
                }
            }
        });
        quotesDialog.show();
    }

    public void loadQuotes(boolean refresh) {
        quotesDialog.loadQuotes(refresh);
    }

    @Override
    protected void onDestroy() {
        if (quotesDialog != null) {
            quotesDialog.setOnDismissListener(null);
            quotesDialog.dismiss();
        }
        super.onDestroy();
    }
}
