/*
 * Paints a view background from a CropState in one of three modes: a gradient shader (mode 2), a
 * solid color (mode 1), or a decoded bitmap (mode 4) that is mirrored, rotated, cropped by
 * percentages and optionally masked to an oval. Brightness, contrast, saturation and hue become
 * one color filter shared by the drawing paints, and each setter redraws. The bitmap is decoded
 * lazily into cachedBitmap and reused until the state is marked dirty, a non-bitmap mode draws, or
 * render scaling drops it after a draw. setUsedImage must run before drawing or getContrastColor,
 * since usedImage is read without a null check.
 */
package jalteno.tattoomaker.fonttattoodesign.Image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.tattoo.ui.GradientDialog;
import app.tattoo.ui.GraphicsUtils;
import app.ui.crop.CropState;
import app.ui.crop.ImageSource;
import app.tattoo.ui.filter.ColorFilterFactory;

public class TattooBackgroundImageHolder extends View
{
    /**
     * Read on every draw; its mode picks the rendering path and its crop, rotation and flip flags
     * drive bitmap drawing.
     */
    public CropState usedImage;

    /**
     * When true, loadBitmap sizes the decode for the cropped part at renderScale times the view
     * size, and onDraw drops the cache after each draw, so every draw decodes again.
     */
    public boolean useRenderScale = false;
    public float renderScale = 1.0f;
    public Bitmap cachedBitmap = null;

    /**
     * Returns 1 when render scaling is off, so renderScale has no effect then.
     */
    public float getRenderScaleF() {
        if (!useRenderScale) return 1.0f;
        return renderScale;
    }

    /**
     * Adjustment amounts; when all four are zero no filter is built.
     */
    public int brightness = 0;
    public int contrast = 0;
    public int saturation = 0;
    public int hue = 0;

    public int getBrightness() {
        return brightness;
    }

    public int getContrast() {
        return contrast;
    }

    public int getHue() {
        return hue;
    }

    public int getSaturation() {
        return saturation;
    }

    /**
     * Passing null when every amount is zero removes any earlier filter from the paints. Setting
     * the same filter on all three paints makes every mode look adjusted alike.
     */
    public void applyColorFilter(){
        ColorFilter filter = null;
        if(brightness != 0 || contrast != 0 || saturation != 0 || hue != 0) {
            filter = ColorFilterFactory.createColorFilter(brightness, contrast, saturation, hue);
        }
        solidPaint.setColorFilter(filter);
        shaderPaint.setColorFilter(filter);
        bitmapPaint.setColorFilter(filter);
        invalidate();
    }

    /**
     * Each setter rebuilds the filter and invalidates, so changing four values rebuilds four
     * times.
     */
    public void setBrightness(int brightness) {
        this.brightness = brightness;
        applyColorFilter();
    }

    public void setContrast(int resultContrast_1) {
        this.contrast = resultContrast_1;
        applyColorFilter();
    }

    public void setHue(int resultHue_2) {
        this.hue = resultHue_2;
        applyColorFilter();
    }

    public void setSaturation(int resultSaturation_3) {
        this.saturation = resultSaturation_3;
        applyColorFilter();
    }

    //region Drawing functions
    public Rect bounds = new Rect(0, 0, 100, 100);
    /**
     * solidPaint serves mode 1, shaderPaint mode 2, bitmapPaint mode 4, and clearPaint erases the
     * area outside the oval mask.
     */
    public Paint solidPaint = new Paint();
    public Paint shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps bounds equal to the whole view in pixels; the 100x100 default only applies before
        // the first size change.
        bounds.set(0, 0, w, h);
    }

    /**
     * Weighted luminance 0.299R + 0.587G + 0.114B against 186: white gives 255 (light), pure red
     * about 76 (dark), yellow about 226 (light).
     */
    public final boolean isLightColor(int color){
        // brightness threshold for light colors
        float threshold = 186.0f;

        // A fully transparent color counts as black, so it is never light.
        if (Color.alpha(color) == 0) color = Color.rgb(0, 0, 0);

        // weighted luminance of the RGB channels
        float brightnessWeighted = 0.299f * Color.red(color) + 0.587f * Color.green(color) + 0.114f * Color.blue(color);

        return brightnessWeighted > threshold;
    }

    public CropState getUsedImage() {
        return usedImage;
    }

    /**
     * Returns dark gray on a light background and white otherwise. Mode 2 renders the gradient
     * into a 2x2 bitmap and samples its top-left pixel, mode 4 samples the top-left pixel of the
     * cached bitmap, and other modes test ratioIndex, the same value onDraw uses as the solid
     * color. Any failure leaves the result not light, so white is returned.
     */
    public int getContrastColor() {
        boolean isLight = false;
        CropState image = getUsedImage();
        if(image.mode == 2) {
            int col = Color.BLACK;
            try {
                GradientDialog.Gradient grad = image.getTransform();
                // RGB_565 has no alpha channel, so the sampled pixel is opaque and never falls
                // into the transparent-as-black case.
                Bitmap bmp = Bitmap.createBitmap(2, 2, Bitmap.Config.RGB_565);
                Canvas c = new Canvas(bmp);
                Paint lightPaint = new Paint();
                lightPaint.setShader(grad.createShader(new Rect(0, 0, 2, 2)));
                c.drawRect(0, 0, 2, 2, lightPaint);

                try {
                    col = bmp.getPixel(0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Frees the temporary sample bitmap's pixels right away.
                bmp.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
            isLight = isLightColor(col);
        } else if (image.mode != 4) {

            isLight = isLightColor(usedImage.ratioIndex);
        } else {

            // May decode the bitmap here, so calling this before the first draw has the cost of a
            // full load.
            if(cachedBitmap == null) loadBitmap();
            if(cachedBitmap != null) {
                try {
                    isLight = isLightColor(cachedBitmap.getPixel(0, 0));
                } catch (Exception e){}
            }
        }
        return isLight ? 0xFF444444 : 0xFFFFFFFF;
    }

    /**
     * Returns the cached bitmap only in mode 4 when it already exists and is non-empty; it never
     * starts a load.
     */
    public Bitmap getCurrentBitmap() {
        if(getUsedImage().mode == 4) {
            if(cachedBitmap != null && cachedBitmap.getWidth() > 0 && cachedBitmap.getHeight() > 0) {
            return cachedBitmap;
            }
        }
        return null;
    }

    /**
     * Rotates rect about its center and returns the axis-aligned box around the result;
     * (0,0,100,50) at 90 degrees gives (25,-25,75,75).
     */
    public RectF getRotatedRect(Rect rect, int angle){
        RectF resultRect = new RectF(rect);
        Matrix m = new Matrix();
        m.setRotate(angle, rect.exactCenterX(), rect.exactCenterY());
        m.mapRect(resultRect);
        return resultRect;
    }
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The layout editor gets a plain red fill and returns before usedImage, which is unset
        // there, is read.
        if(isInEditMode()){
            canvas.drawColor(Color.parseColor("#f44336"));
            return;
        }
        // Clearing the flag after dropping the cache makes a change reload the bitmap only once.
        if(usedImage.dirty){
            cachedBitmap = null;
            usedImage.dirty = false;
        }
        if(usedImage.mode == 2) {
            // Dropping the cache here means switching back to mode 4 reloads the bitmap.
            cachedBitmap = null;
            // The shader is rebuilt from bounds each draw so the gradient follows the current
            // size.
            shaderPaint.setShader(usedImage.getTransform().createShader(bounds));
            canvas.drawRect(bounds, shaderPaint);
        } else if(usedImage.mode == 1) {
            cachedBitmap = null;
            solidPaint.setColor(usedImage.ratioIndex);
            canvas.drawRect(bounds, solidPaint);
        } else if(usedImage.mode == 4) {

            if(cachedBitmap == null) loadBitmap();
            if(cachedBitmap != null) {
                canvas.save();
                // Mirrors horizontally when flipped and vertically when locked, both about the
                // view center.
                canvas.scale(usedImage.flipped ? -1 : 1, usedImage.locked ? -1 : 1, bounds.exactCenterX(), bounds.exactCenterY());
                canvas.rotate(usedImage.rotation, bounds.exactCenterX(), bounds.exactCenterY());
                Bitmap bmp = cachedBitmap;
                // The crop is kept in percent of the unflipped source (as the crop dialog returns
                // it), so the mirrored canvas alone shows it flipped, as for image shapes.
                RectF cropRect = new RectF(usedImage.cropRect);
                //value ranges from 0 to 100, thats why 100;
                RectF resultCropRect = new RectF(
                        cropRect.left,
                        cropRect.top,
                        cropRect.right,
                        cropRect.bottom
                );
                int w = cachedBitmap.getWidth();
                int h = cachedBitmap.getHeight();
                // Converts percentages to source pixels with truncation: left 10 and right 60 on
                // an 800-pixel-wide bitmap give columns 80 to 480.
                Rect bmpCropRect = new Rect((int) (resultCropRect.left / 100 * w), (int) (resultCropRect.top / 100 * h), (int) (resultCropRect.right / 100 * w), (int) (resultCropRect.bottom / 100 * h));
                // The destination is the bounding box of the view rotated by the same angle, so at
                // 90 degrees its width and height are swapped and, once the canvas rotation
                // applies, it covers the view.
                canvas.drawBitmap(bmp, bmpCropRect, getRotatedRect(bounds, usedImage.rotation), bitmapPaint);
                clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                // The path is the rectangle clockwise plus the oval counter-clockwise; under the
                // default winding fill they cancel inside the oval, so only the corners are filled
                // and CLEAR makes them transparent. The oval is rounded inward to whole pixels.
                if(usedImage.cropped){
                    RectF rect = getRotatedRect(bounds, usedImage.rotation);
                    Path path = new Path();
                    path.addRect(rect, Path.Direction.CW);
                    path.addOval(new RectF((int) Math.ceil(rect.left),(int) Math.ceil(rect.top), (int) Math.floor(rect.right),(int) Math.floor(rect.bottom)), Path.Direction.CCW);

                    canvas.drawPath(path, clearPaint);
                }
                canvas.restore();
            }
        }
        // With render scaling every draw re-decodes, since the cache is dropped here.
        if(useRenderScale){
            cachedBitmap = null;
        }
    }

    /**
     * Reads the source size, then decodes with a sample size from comparing that size (or its
     * cropped part) to the expected view size. Only local files and assets are handled; other
     * source types keep the current cache, and any exception leaves it null.
     */
    public void loadBitmap(){
        try {
            if(usedImage.getSource().hasSource()) {
                int[] size;
                int sourceW;
                int sourceH;
                // Despite its name this follows useRenderScale: a 4000x3000 source with a 50% by
                // 50% crop counts as 2000x1500 only when render scaling is on.
                final boolean hasCrop = useRenderScale;
                // Uses the current view size, so before layout the expected size is zero.
                final int expectedWidth = (int) (getWidth() * getRenderScaleF()), expectedHeight = (int) (getHeight() * getRenderScaleF());

                if (usedImage.getSource().sourceType == ImageSource.SourceType.local_file) {
                    size = GraphicsUtils.getFileImageSize(usedImage.getSource().path);
                    sourceW = (int)(size[0] * (hasCrop ? (usedImage.cropRect.width() / 100) : 1));
                    sourceH = (int)(size[1] * (hasCrop ? (usedImage.cropRect.height() / 100) : 1));
                    cachedBitmap = GraphicsUtils.loadBitmapFile(usedImage.getSource().path, GraphicsUtils.calculateInSampleSize(sourceW, sourceH,
                                    expectedWidth, expectedHeight)
                    );
                } else if (usedImage.getSource().sourceType == ImageSource.SourceType.assets) {
                    size = GraphicsUtils.getAssetImageSize(usedImage.getSource().path, getContext());
                    sourceW = (int)(size[0] * (hasCrop ? (usedImage.cropRect.width() / 100) : 1));
                    sourceH = (int)(size[1] * (hasCrop ? (usedImage.cropRect.height() / 100) : 1));
                    cachedBitmap = GraphicsUtils.loadAssetBitmap(getContext(), usedImage.getSource().path,
                                GraphicsUtils.calculateInSampleSize(sourceW, sourceH,
                                        expectedWidth, expectedHeight));
                }
            }
        } catch (Exception e) {
            cachedBitmap = null;
            e.printStackTrace();
        }
    }
    //endregion

    public TattooBackgroundImageHolder(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // Draws this view through a software layer, which is where onDraw's CLEAR path erases
        // pixels.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        //shader drawing
        shaderPaint.setDither(true);

        //bitmap drawing
        bitmapPaint.setFilterBitmap(true);

        clearPaint.setFilterBitmap(true);
    }

    public void setUsedImage(CropState usedImage) {
        // Does not invalidate; the caller must request a redraw for the new state to show.
        this.usedImage = usedImage;
    }
}
