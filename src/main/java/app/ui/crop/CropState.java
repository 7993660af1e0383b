/*
 * Tracks a background image's crop settings without holding any View: a crop rectangle in percent
 * of the source image, output size, crop size, rotation, ratio index and flags. Loading a local
 * file or setting a crop rectangle reads the source's real pixel size, turns the rectangle into an
 * output size, and passes it through updateImageSize, which may rescale the crop size and refit
 * the rectangle. setMode also enables or disables the background crop button through the
 * listener's activity whenever a listener is set.
 */
package app.ui.crop;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import app.editor.BackgroundTabFragment;
import app.editor.ControlsHolderFragment;
import app.tattoo.ui.GraphicsUtils;
import app.tattoo.ui.GradientDialog;

import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;
import jalteno.tattoomaker.fonttattoodesign.controls.widgets.TattooOptionUi;

/**
 * Class for custom crop without referencing the View object
 *
 */
public class CropState {

    /**
     * Percent coordinates of the source image, 0 to 100 on each axis; setCropRect scales by width
     * / 100 * bitmap width. The default leaves a 5% margin on every side.
     */
    public RectF cropRect = new RectF(5, 5, 95, 95);
    // 1 by default; 4 once a local image is loaded (enables the crop button)
    public int mode = 1;
    public CropListener listener;
    public int ratioIndex;
    /**
     * These start at 1 so the aspect-ratio division in updateImageSize has a nonzero divisor
     * before the first real size arrives.
     */
    public int imageWidth = 1, imageHeight = 1;
    public int cropWidth = 1, cropHeight = 1;
    public GradientDialog.Gradient transform = new GradientDialog.Gradient();
    /**
     * Set by setCropSize; once true, later updates with changedCrop rescale cropWidth and
     * cropHeight to the new aspect ratio.
     */
    public boolean userSized = false;
    public ImageSource source;
    public int rotation = 0;
    public boolean cropped = false;
    public boolean flipped;
    public boolean locked;
    /**
     * Set whenever the source is replaced or a local file is loaded; nothing in this class clears
     * it.
     */
    public boolean dirty = false;

    /**
     * Reads the true pixel size from assets or from the file; on any exception it falls back to
     * the current output size.
     */
    public int[] getSourceSize(Context context) {
        try {
            int[] ret;
            if (source.sourceType == ImageSource.SourceType.assets) {
                ret = GraphicsUtils.getAssetImageSize(source.path, context);
            } else {
                ret = GraphicsUtils.getFileImageSize(source.path);
            }
            return ret;
        } catch (Exception ex) {
            return new int[] {imageWidth, imageHeight};
        }
    }

    /**
     * The source is set first so that setCropRect's hasSource check passes; a null or empty path
     * leaves the crop rectangle unchanged.
     */
    public void loadLocalFile(Context context, String path, RectF rect, int flip) {
        source.setLocalFile(path);
        dirty = true;
        setMode(4);

        setCropRect(rect, flip, context);
    }

    public void updateImageSize(int width, int height, boolean calculateCrop, boolean changedCrop, Context context) {
        // Compared before the fields are overwritten, using exact float equality of the old and
        // new ratios.
        boolean ratioChanged = (float) imageWidth / imageHeight != (float) width / height;
        imageWidth = width;
        imageHeight = height;

        // The longer crop side is kept and the other follows the new aspect: crop 800x600 with new
        // size 300x600 gives ogMax 800, width ceil(800*300/600)=400, height ceil(800*600/600)=800.
        if (userSized &&  changedCrop) {
            final int ogMax = Math.max(cropWidth, cropHeight);
            final int ogWidth = (int) Math.ceil((float) (ogMax * width) / Math.max(width, height));
            final int ogHeight = (int) Math.ceil((float) (ogMax * height) / Math.max(width, height));
            cropWidth = ogWidth;
            cropHeight = ogHeight;
        }

        if (calculateCrop && ratioChanged && source.hasSource() && mode == 4) {
            if (cropRect == null) {
                return;
            }

            int[] sourceSize = getSourceSize(context);
            PointF cropCenter = new PointF(cropRect.centerX(), cropRect.centerY());
            // Largest scale at which a rectangle of the new aspect, centred on the old centre,
            // still fits inside 0 to 100. Example: centre (50,50), source 1000x1000, image 500x250
            // gives x 2 and y 4, so zoom 2 and a 100x50 rectangle spanning 0..100 by 25..75.
            float zoom = Math.min(Math.min(cropCenter.x, 100 - cropCenter.x) / 100 * sourceSize[0] * 2 / imageWidth,
                    Math.min(cropCenter.y, 100 - cropCenter.y) / 100 * sourceSize[1] * 2 / imageHeight);
            cropRect.set(0, 0, zoom * imageWidth * 100 / sourceSize[0], zoom * imageHeight * 100 / sourceSize[1]);
            cropRect.offset(cropCenter.x - cropRect.centerX(), cropCenter.y - cropRect.centerY());

            // Clamping keeps the edges inside 0 to 100 if float rounding pushes them out.
            cropRect.left = Math.max(0, cropRect.left);
            cropRect.top = Math.max(0, cropRect.top);
            cropRect.right = Math.min(100, cropRect.right);
            cropRect.bottom = Math.min(100, cropRect.bottom);
        }
    }

    public final void setSource(ImageSource newSource) {
        ImageSource orgSource = source;
        // Two sources without a path never count as the same, so an empty source is always
        // replaced and marks the state dirty.
        boolean sameSource = newSource.hasSource()
                && orgSource.hasSource()
                && orgSource.sourceType == newSource.sourceType
                && GraphicsUtils.equalsNullSafe(newSource.path, orgSource.path)
                && newSource.assetFolder == orgSource.assetFolder;
        if (!sameSource) {
            source = newSource;
            dirty = true;
        }
    }

    /**
     * The listener must be a TattooMainActivity.CropStateListener, or the cast throws
     * ClassCastException. Mode 4 enables the crop button and any other value disables it; nothing
     * happens while the background fragment or its root view is absent.
     */
    public void setMode(int mode) {
        this.mode = mode;

        if (listener != null) {
            ControlsHolderFragment controlsFragment = ((TattooMainActivity.CropStateListener) listener).activity.toolsFragment;
            boolean cropBtnArg = mode == 4;
            BackgroundTabFragment bgFragment = controlsFragment.bgFragment;
            if (bgFragment != null && bgFragment.rootView != null) {
                TattooOptionUi cropButton = (TattooOptionUi) bgFragment.rootView.findViewById(R.id.ui_bg_crop);
                if (cropButton != null) {
                    cropButton.setClickEnabled(cropBtnArg);
                }
            }
        }
    }

    public interface CropListener {
    }

    public CropState() {
        source = new ImageSource();
    }

    /**
     * The listener is still null here, so setMode(1) changes no UI.
     */
    public CropState(int imageWidth, int imageHeight, int ratioIndex) {
        source = new ImageSource();
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        setMode(1);
        this.ratioIndex = ratioIndex;
    }

    /**
     * The listener is not copied, so setMode on the copy has no UI effect; the rectangle is copied
     * by value through set.
     */
    public CropState copy() {
        CropState state = new CropState();
        state.source = source.copy();
        state.ratioIndex = ratioIndex;
        state.transform = transform.copy();
        state.setMode(mode);
        state.rotation = rotation;
        state.cropRect.set(cropRect);
        state.cropped = cropped;
        state.imageWidth = imageWidth;
        state.imageHeight = imageHeight;
        state.cropWidth = cropWidth;
        state.cropHeight = cropHeight;
        state.userSized = userSized;
        state.flipped = flipped;
        state.locked = locked;
        return state;
    }

    public int getRatioIndex() {
        return ratioIndex;
    }

    public GradientDialog.Gradient getTransform() {
        return transform.copy();
    }

    /**
     * Returns a new ImageSource, so callers cannot change this state's source through it.
     */
    public ImageSource getSource() {
        return source.copy();
    }

    /**
     * Fill mode of the background; the editor resets it to 0 before an export.
     */
    public int fillMode;

    public void setFillMode(int fillMode) {
        this.fillMode = fillMode;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Changing the ratio resets the mode to 1, which disables the crop button.
     */
    public void setRatioIndex(int ratioIndex) {
        setMode(1);
        this.ratioIndex = ratioIndex;
    }

    /**
     * The crop size becomes the new output size; with unlockRatio false, a changed ratio refits
     * the crop rectangle. userSized is set only after this call.
     */
    public void setCropSize(int width, int height, boolean unlockRatio, Context context) {
        cropWidth = width;
        cropHeight = height;
        updateImageSize(cropWidth, cropHeight, !unlockRatio, false, context);
        userSized = true;
    }

    /**
     * Stores the given rectangle itself, not a copy. A flip of 90 or 270 swaps the sides: rect
     * 50x25 percent of a 2000x1000 bitmap gives 1000x250, and with flip 90 the size becomes
     * 250x1000.
     */
    public void setCropRect(RectF rect, int flip, Context context) {
        if (source.hasSource()) {
            cropRect = rect;
            int[] bmpSize = getSourceSize(context);
            boolean switchRatio = flip / 90 % 2 != 0;

            int bmpWidth = bmpSize[0];
            int bmpHeight = bmpSize[1];

            int width = (int) (rect.width() / 100 * bmpWidth);
            int height = (int) (rect.height() / 100 * bmpHeight);
            updateImageSize(switchRatio ? height : width, switchRatio ? width : height, false, true, context);
            rotation = flip;
        }
    }
}
