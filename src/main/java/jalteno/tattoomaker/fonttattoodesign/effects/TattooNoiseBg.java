/*
 * Fills the view with greyscale noise by repeating one generated square tile, drawn at effectAlpha
 * over whatever lies beneath. onDraw sizes the tile from the view size and the canvas scale, and
 * rebuilds the cached tile only when that pixel size changes. A shader matrix then scales the tile
 * back down to view units, and each setter redraws through invalidate.
 */
package jalteno.tattoomaker.fonttattoodesign.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class TattooNoiseBg extends View {

    public int numberToRepeat = 7;
    public int effectAlpha = 50;

    public TattooNoiseBg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getEffectAlpha() {
        return effectAlpha;
    }

    public int getNumberToRepeat() {
        return numberToRepeat;
    }

    @Override
    public void onDraw(Canvas canvas) {
        float[] vals = new float[9];
        canvas.getMatrix().getValues(vals);
        // Scales below 1 are raised to 1, so a shrunken canvas never gets a tile coarser than the
        // view size calls for.
        float scaleX = Math.max(1, vals[Matrix.MSCALE_X]);
        float scaleY = Math.max(1, vals[Matrix.MSCALE_Y]);
        float pixelDimensions = Math.max((float) getWidth(), (float) getHeight());
        if (pixelDimensions <= 0 || numberToRepeat <= 0) {
            return;
        }
        // One noise tile spans pixelDimensions / numberToRepeat view pixels and is built at the
        // canvas scale, so an export at scale 2 gets a tile twice as fine.
        float tileSize = pixelDimensions / numberToRepeat;
        // Example: a 700 by 350 view with numberToRepeat 7 gives tileSize 100; at canvas scale 2
        // the tile is 200 pixels, and the matrix below scales it by 0.5 so it still spans 100 view
        // pixels.
        int tilePixels = Math.max(1, (int) Math.ceil(tileSize * Math.max(scaleX, scaleY)));
        // Only the width is compared because the tile is always square.
        if (noiseTile == null || noiseTile.getWidth() != tilePixels) {
            noiseTile = createNoiseTile(tilePixels);
        }
        BitmapShader shader = new BitmapShader(noiseTile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        Matrix tileMatrix = new Matrix();
        tileMatrix.setScale(tileSize / tilePixels, tileSize / tilePixels);
        shader.setLocalMatrix(tileMatrix);
        noisePaint.setShader(shader);
        // Paint alpha runs from 0 to 255, so the default 50 draws the noise at about a fifth of
        // full strength.
        noisePaint.setAlpha(effectAlpha);
        canvas.drawRect(0, 0, getWidth(), getHeight(), noisePaint);
    }

    public Bitmap noiseTile;
    public Paint noisePaint = new Paint();

    /**
     * Square tile of random grey pixels; the fixed seed draws the same noise every time.
     */
    public static Bitmap createNoiseTile(int size) {
        // The seed is the size, so equal sizes give identical noise.
        Random random = new Random(size);
        int[] pixels = new int[size * size];
        for (int i = 0; i < pixels.length; i++) {
            int grey = random.nextInt(256);
            pixels[i] = Color.rgb(grey, grey, grey);
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
    }

    public void setEffectAlpha(int effectAlpha) {
        this.effectAlpha = effectAlpha;
        invalidate();
    }

    public void setNumberToRepeat(int numberToRepeat) {
        this.numberToRepeat = numberToRepeat;
        invalidate();
    }
}
