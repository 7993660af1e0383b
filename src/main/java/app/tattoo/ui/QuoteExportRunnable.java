/*
 * Puts an exported quote into the selected text layer and centers it on the canvas. Nothing
 * happens when no text is selected, which is id -1. The layer is recorded for history before its
 * text changes. The intent must carry a quoteExported string, which is read twice.
 */
package app.tattoo.ui;

import android.content.Intent;
import android.view.Gravity;

import app.tattoo.canvas.TextLayer;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class QuoteExportRunnable implements Runnable {
    public final TattooMainActivity activity;
    public final Intent data;

    public QuoteExportRunnable(TattooMainActivity activity, Intent data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void run() {
        if (activity.canvasView.selectedTextId != -1) {

            TextLayer textLayer = activity.canvasView.texts.get(activity.canvasView.selectedTextId);
            activity.recordTextHistory(textLayer);

            textLayer.setText(data.getExtras().getString("quoteExported"),
                    false, -1);
            textLayer.setMax((int) (TattooMainActivity.canvasInfo.getContainerWidth() * 0.75f));
            textLayer.setTextAlign(Gravity.CENTER);
            // Quotes of 300 characters or more switch to left alignment, size 22 and a wider box.
            // With a container width of 1000, max grows from 750 to 900.
            if (data.getExtras().getString("quoteExported").length() >= 300) {
                textLayer.setTextAlign(Gravity.LEFT);
                textLayer.setTextSize(22.0f);
                textLayer.setMax((int) (TattooMainActivity.canvasInfo.getContainerWidth() * 0.9f));
            }
            // Posted to the layer so it runs after these changes. It centers the layer by
            // subtracting half its size from half the container's size.
            textLayer.post(new Runnable() {
                @Override
                public void run() {
                    textLayer.setX(TattooMainActivity.canvasInfo.getContainerWidth() / 2.0f - textLayer.layerWidth / 2.0f);
                    textLayer.setY(TattooMainActivity.canvasInfo.getContainerHeight() / 2.0f - textLayer.layerHeight / 2.0f);
                }
            });
        }
    }
}
