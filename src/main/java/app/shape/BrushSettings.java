/*
 * Holds one brush's stroke width, opacity, two gradients, shadow offsets, hardness and cap, and
 * moves them to and from an Android Bundle. toBundle and fromBundle use the same key for each
 * field. The cap is stored as an int code that both methods map the same way. applyTo copies only
 * the cap and a matching join onto a Paint.
 */
package app.shape;

import android.graphics.Paint;
import android.os.Bundle;

import app.tattoo.ui.GradientDialog;

public class BrushSettings {
    public int hardness;
    public GradientDialog.Gradient primaryColor;
    public int shadowX;
    public int shadowY;
    public GradientDialog.Gradient secondaryColor;
    public int strokeWidth;
    public int opacity;
    public Paint.Cap cap;

    /**
     * Leaves every int at 0 and the gradients and cap at null until fromBundle or direct field
     * writes fill them.
     */
    @Deprecated
    public BrushSettings() { }

    public BrushSettings(int strokeWidth, int opacity, GradientDialog.Gradient primaryColor, int shadowX,
                         int shadowY, GradientDialog.Gradient secondaryColor, int hardness, Paint.Cap cap) {
        this.strokeWidth = strokeWidth;
        this.opacity = opacity;
        this.primaryColor = primaryColor;
        this.shadowX = shadowX;
        this.shadowY = shadowY;
        this.secondaryColor = secondaryColor;
        this.hardness = hardness;
        this.cap = cap;
    }

    /**
     * Sets only the cap and a join chosen from it. ROUND gives a ROUND join, BUTT gives BEVEL, and
     * any other cap, including SQUARE or null, gives MITER. Width, opacity and colours are not
     * touched.
     */
    public void applyTo(Paint paint) {
        paint.setStrokeCap(cap);
        paint.setStrokeJoin(cap == Paint.Cap.ROUND ? Paint.Join.ROUND : cap == Paint.Cap.BUTT ? Paint.Join.BEVEL : Paint.Join.MITER);
    }

    public void fromBundle(Bundle bundle) {
        if (bundle != null) {
            // A missing key reads as 0 and so gives ROUND. Code 1 gives BUTT, and every other
            // value gives SQUARE, which matches the codes toBundle writes.
            var capInt = bundle.getInt("yMR4", 0);
            this.cap = capInt == 0 ? Paint.Cap.ROUND : capInt == 1 ? Paint.Cap.BUTT : Paint.Cap.SQUARE;
            this.strokeWidth = bundle.getInt("NyqG");
            this.opacity = bundle.getInt("9vwh");
            this.primaryColor = new GradientDialog.Gradient(bundle.getString("A67W"));
            this.shadowX = bundle.getInt("JrtC");
            this.shadowY = bundle.getInt("UJ3K");
            // A null bundle skips this whole block, so every field keeps its previous value.
            this.secondaryColor = new GradientDialog.Gradient(bundle.getString("5CVh"));
            this.hardness = bundle.getInt("vtf8");
        }
    }

    public int getHardness() {
        return this.hardness;
    }

    public void setPrimaryColor(GradientDialog.Gradient gradient) {
        // Stores the result of gradient.copy() rather than the caller's object. A null argument
        // stays null.
        this.primaryColor = gradient == null ? null : gradient.copy();
    }

    public void setSecondaryColor(GradientDialog.Gradient gradient) {
        this.secondaryColor = gradient == null ? null : gradient.copy();
    }

    public Bundle toBundle() {
        var bundle = new Bundle();
        var t = this.cap;
        bundle.putInt("NyqG", this.strokeWidth);
        bundle.putInt("9vwh", this.opacity);
        bundle.putString("A67W", this.primaryColor.serialize());
        bundle.putInt("JrtC", this.shadowX);
        bundle.putInt("UJ3K", this.shadowY);
        bundle.putString("5CVh", this.secondaryColor.serialize());
        bundle.putInt("vtf8", this.hardness);
        // ROUND is written as 0, BUTT as 1 and anything else as 2. A null cap is therefore written
        // as 2 and read back by fromBundle as SQUARE.
        bundle.putInt("yMR4", t == Paint.Cap.ROUND ? 0 : t == Paint.Cap.BUTT ? 1 : 2);
        return bundle;
    }
}
