/*
 * Renders one image layer of the editor as an Android view and handles its on-canvas editing.
 * Touch input arrives through accept, which picks a touch mode from where the finger lands and
 * then moves, resizes or rotates the view. Setters store effect settings and call markDirty, which
 * sets needsRedraw and invalidates. onDraw decodes the source when needed, rebuilds renderBitmap
 * and the derived stroke, shadow, inner-shadow, emboss and 3D bitmaps only while no gesture is
 * active, then composites them under the perspective and camera transforms and draws the selection
 * handles on top. saveState and restoreState convert all of this to and from a Bundle, scaling
 * geometry by the ratio of the old and current container size.
 */
package app.shape;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.EmbossMaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;

import app.tattoo.ui.EditorModel;
import app.tattoo.ui.GraphicsUtils;
import app.tattoo.ui.SnapRotationView;
import app.tattoo.ui.TouchData;
import app.tattoo.ui.filter.ColorFilterFactory;
import ui.crop.CropInfo;
import app.editor.options.MaskEditorView;
import app.tattoo.ui.GradientDialog.Gradient;
import app.editor.core.history.HistoryActionType;
import app.layers.view.LayerView;
import app.ui.crop.ImageSource;

import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;
import jalteno.tattoomaker.fonttattoodesign.TattooZoomWidget;

/**
 * Builds on SnapRotationView, from which it takes snapAngle and rotationListener. The rotation
 * field here holds the logical angle, while the platform rotation shown on screen can be zero (see
 * rotateToAngle).
 */
public class ImageShapeView extends SnapRotationView {

    public static final int ZERO_VALUE = 0;
    /**
     * When true, the area inside the bezier mask paths is erased from the render; when false, the
     * area returned by GraphicsUtils.buildClipPath for the paths and bounds is erased instead.
     */
    public boolean bezierMaskIn = true;
    // color adjustments
    public int brightness = 0;
    public int contrast = 0;
    public int saturation = 0;
    public int hue = 0;
    /**
     * Last move step in canvas units: finger movement divided by getZoomFactor. Both deltas are
     * reset to zero on each touch down.
     */
    public float dragDeltaX;
    public float dragDeltaY;
    public boolean flipHorizontal = false;
    public boolean flipVertical = false;
    public Bitmap textureBitmap = null;
    public ImageSource textureSource = new ImageSource();
    /**
     * Texture crop in percent of the texture bitmap, 0 to 100 on each side, in the same form as
     * imageCropRect.
     */
    public RectF textureCrop = new RectF(0, 0, 100, 100);
    public int textureCropType = 0;
    public boolean textureFlipX = false;
    public boolean textureFlipY = false;
    /**
     * Texture zoom in tenths: onDraw divides it by 10 and multiplies by renderScale, so 10 draws
     * the texture at its fitted size and 20 at twice that.
     */
    public int textureScale = 10;
    public boolean textureMaintainAspect = false;
    public boolean bezierMaskEnabled = false;
    /**
     * Paths decoded lazily from bezierMaskBundle by loadBezierMask; restoreState sets this to null
     * so the next render decodes the restored bundle.
     */
    public ArrayList<Path> bezierMaskPath = null;
    /**
     * Rectangle in the mask's own coordinates that onDraw stretches onto the shape's width and
     * height before erasing along the paths.
     */
    public RectF bezierBounds = new RectF();
    public Bundle bezierMaskBundle = null;
    public Bundle bezierShapeData = null;
    public Bundle shapeData = null;
    public Bundle arrowData = null;
    /**
     * When set, render bitmaps are built at renderScale times the view size, image sizes are
     * measured after cropping, selection handles are not drawn and currBitmap is released after
     * each render.
     */
    public boolean renderScaled = false;
    public float renderScale = 1;
    public int minWidth = 1;
    public int minHeight = 1;
    public int cropRotation = 0;
    public boolean cropToOval = false;
    /**
     * Crop of the source image in percent; toImageRect turns it into pixel coordinates of
     * currBitmap at render time.
     */
    public RectF imageCropRect = new RectF(0, 0, 100, 100);
    public int shapeType = 1;
    public ImageSource imageSource = new ImageSource();
    public int shapeOpacity = 100;
    public boolean opacityShadowInclude = false;
    public int textRotationX = 0;
    public int textRotationY = 0;
    public boolean colorOverlayEnabled = false;
    public int colorOverlayFillType = 1;
    public Gradient colorOverlayGradient = new Gradient();
    public int colorOverlayColor = Color.RED;
    public ColorFilter colorFilter;
    /**
     * Reused by applyCameraTransform for every camera, so its content is only meaningful right
     * after that call.
     */
    public Matrix transformMatrix = new Matrix();
    public RectF unrotatedBounds;
    public RectF rotatedRect;
    public Rect imageRect;
    public Canvas renderCanvas = new Canvas();
    /**
     * Logical size of the shape in view pixels. onMeasure reports it (at least minWidth and
     * minHeight), and every render bitmap is sized from it times getRenderScaleF.
     */
    public float shapeWidth = 300, shapeHeight = 300;
    public int layerId;
    /**
     * Half-size of the edge handle squares. handleSize below is the touch radius for larger shapes
     * and sets the threshold, three times its value, above which edge handles appear.
     */
    public float handleRadius = GraphicsUtils.dpToPx(4);
    public float handleSize = GraphicsUtils.dpToPx(10);
    /**
     * While true, the invalidate, postInvalidate and requestLayout overrides do nothing;
     * restoreState sets it so its many setters lead to one layout and one redraw at the end.
     */
    public boolean layoutSuppressed;
    /**
     * Erase masks stored in the coordinates of the whole source image. setImageSource and
     * replaceImage drop them, and setBmpPathMasks stores an empty stack as null.
     */
    public ShapeStack maskPathSet;
    /**
     * Decoded source image; null means onDraw decodes it again on the next render.
     */
    public Bitmap currBitmap;
    /**
     * Result of one render pass: the cropped, flipped and rotated source with masks, texture,
     * color removal and overlay applied. The stroke, shadow, inner-shadow, emboss and 3D bitmaps
     * are derived from it.
     */
    public Bitmap renderBitmap = null;
    public Bitmap shadowBitmap = null;
    public Bitmap innerShadowBitmap = null;
    public Bitmap embossBitmap = null;
    public Bitmap strokeBitmap = null;
    public Bitmap threeDBitmap = null;
    public boolean embossEnabled = false;
    /**
     * Light direction in degrees shared by emboss and 3D lighting; setThreeDLighting writes it as
     * well as setEmboss.
     */
    public int embossLightAngle = 90;
    public int embossIntensity = 80;
    public int embossAmbient = 70;
    public int embossHardness = 20;
    public int embossBevel = 40;
    public boolean threeDEnabled = false;
    // 1: perspective (camera), 3: oblique
    public int threeDViewType = 1;
    /**
     * Extrusion depth in dp; onDraw converts it to pixels and uses at least 1.
     */
    public int threeDDepth = 25;
    // 1: color, 2: gradient
    public int threeDDepthFillType = 1;
    public int threeDDepthColor = Color.BLUE;
    public Gradient threeDDepthGradient = new Gradient();
    /**
     * When true, depth layers take the shape's own pixels through a BitmapShader instead of
     * threeDDepthColor or the depth gradient.
     */
    public boolean threeDDepthColorAuto = true;
    /**
     * Darkening of depth layers: the tint alpha is darken / 100 × 220, so the default 30 gives
     * alpha 66.
     */
    public int threeDDepthDarken = 30;
    /**
     * Depth layers per pixel of depth: 50 px of depth at quality 1 draws 50 layers, at quality 2
     * draws 100. Values below 1 count as 1.
     */
    public int threeDQuality = 1;
    public boolean threeDStrokeInclude = true;
    /**
     * Direction of the oblique extrusion in degrees; onDraw negates the sine, so 90 pushes the
     * layers upward on screen.
     */
    public int threeDObliqueAngle = 45;
    public boolean threeDLightingEnabled = true;
    public int threeDLightingIntensity = 80;
    public int threeDLightingSpecular = 80;
    public int threeDLightingShadow = 10;
    public Boolean shadowEnabled = false;
    /**
     * Blur radius in view pixels; setShadow also stores its ceiling in shadowExtent.
     */
    public float shadowRadius = 10;
    public int shadowDx = 0;
    public int shadowDy = 0;
    public int shadowColor = Color.BLACK;
    /**
     * Margin of ceil(shadowRadius) added around the shape in the shadow bitmap so the blur is not
     * cut off at the edges; a radius of 10.2 gives 11.
     */
    public int shadowExtent = 0;
    public Boolean innerShadowEnabled = false;
    public int innerShadowRadius = 10;
    public int innerShadowDx = 0;
    public int innerShadowDy = 0;
    public int innerShadowColor = Color.BLACK;
    /**
     * Position, size and rotation captured on touch down; ACTION_UP compares them with the current
     * values to decide whether to record history.
     */
    public float startX, startY, startWidth, startHeight;
    public Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint whiteBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint shadowBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint handleStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint handleActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint rotateArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint rotateArcHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Only a selected shape shows handles and accepts touches outside its box.
     */
    public boolean selected = true;
    // touch modes: -1 none, 0 corner resize, 2 width resize, 3 height resize, 4 move, 5 rotate
    public int touchMode = -1;
    /**
     * Handle positions in local view coordinates, recomputed at the start of each onDraw from the
     * current size; accept tests touches against the positions from the last draw.
     */
    public PointF cornerHandle = new PointF();
    public PointF edgeHandleA = new PointF(); // middle of the right edge
    public PointF edgeHandleB = new PointF(); // middle of the bottom edge
    public PointF rotateHandle = new PointF(); // rotate handle
    /**
     * Set by markDirty and the image setters; onDraw rebuilds the render bitmaps only while it is
     * set and no gesture is running, then clears it.
     */
    public boolean needsRedraw = true;
    public float lastTouchX, lastTouchY;
    public boolean perspectiveEnabled = false;
    /**
     * Target corners as fractions of width and height, in the order top-left, top-right,
     * bottom-right, bottom-left; the defaults map the shape onto itself.
     */
    public PointF perspectiveCorner1 = new PointF(0, 0);
    public PointF perspectiveCorner2 = new PointF(1, 0);
    public PointF perspectiveCorner3 = new PointF(1, 1);
    public PointF perspectiveCorner4 = new PointF(0, 1);
    public boolean removeColorEnabled = false;
    /**
     * Colors to make transparent, each with its tolerance; initPaints adds white with tolerance
     * 100.
     */
    public ArrayList<ColorTolerance> removeColorPairs = new ArrayList<>();
    public int removeColorBlur = 0;
    public boolean strokeEnabled = false;
    public int strokeColor = Color.WHITE;
    public int strokeWidth = 2;
    /**
     * Identifier under which history entries for this shape are recorded.
     */
    public String shapeReference = "0";
    public boolean hidden = false;
    public boolean locked = false;
    /**
     * Set only by hideTemporarily, so saveState does not store that hiding as the user's hidden
     * flag and unhideIfHiddenByLayer reverses only such hiding.
     */
    public boolean hiddenByLayer = false;
    public LayersListener layersListener;
    public TouchListener touchListener;
    public NewTouchListener touchListenerNew;
    /**
     * rotationFreezeX makes clampRotation return 0, which zeroes both camera tilts;
     * rotationFreezeY turns off the perspective transform in onDraw.
     */
    public boolean rotationFreezeY;
    public boolean rotationFreezeX;
    public boolean rotationPending; // while set, the view is shown without its rotation
    public int savedRotation;
    public int rotation; // rotation in degrees, kept even while not shown

    /**
     * Scratch buffers for the rotated center offset before and after one resize step.
     */
    public float[] startCenterPoints = new float[2];
    public float[] endCenterPoints = new float[2];

    /**
     * The image is not decoded here; currBitmap starts as null, so the first onDraw decodes it at
     * the size the shape needs.
     */
    public ImageShapeView(Context context, int shapeType, ImageSource imageSource, float viewWidth, float viewHeight, String reference) {
        super(context);
        initPaints();
        this.shapeReference = reference;
        this.shapeType = shapeType;
        this.imageSource = imageSource;
        // Clears the will-not-draw flag so the framework calls onDraw for this view.
        setWillNotDraw(false);
        setDrawingCacheEnabled(false);
        shapeWidth = viewWidth;
        shapeHeight = viewHeight;
        currBitmap = null;
    }

    /**
     * With isState true the bundle is a saved editor state: the reference comes from ref, the
     * position is not applied and hidden and locked come out false. Otherwise the saved reference
     * is used unless it is absent.
     */
    public ImageShapeView(Context context, Bundle src, boolean isState, String ref) {
        super(context);
        initPaints();

        this.shapeReference = isState || src.getString("shapeReference") == null ? ref : src.getString("shapeReference");
        setWillNotDraw(false);
        setDrawingCacheEnabled(false);
        transformMatrix = new Matrix();
        restoreState(src, isState);
    }

    /**
     * Called first in both constructors, so the paints and the default remove-color entry exist
     * before restoreState runs.
     */
    public final void initPaints() {
        // -1 is the int form of 0xffffffff, opaque white.
        removeColorPairs.add(new ColorTolerance(-1, 100));
        whiteBorderPaint.setColor(Color.WHITE);
        whiteBorderPaint.setStyle(Paint.Style.STROKE);
        whiteBorderPaint.setStrokeWidth(GraphicsUtils.dpToPx(1));
        shadowBorderPaint.setColor(Color.argb(70, 0, 0, 0));
        shadowBorderPaint.setStyle(Paint.Style.STROKE);
        shadowBorderPaint.setStrokeWidth(GraphicsUtils.dpToPx(2));
        handlePaint.setColor(Color.WHITE);
        handleStrokePaint.setColor(Color.argb(60, 0, 0, 0));
        handleStrokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        handleStrokePaint.setStrokeWidth(GraphicsUtils.dpToPx(1));
        handleActivePaint.setColor(Color.parseColor("#4db8f3"));
        // The rotate arc uses the handle color; the highlight copy is wider and takes the
        // translucent dark color so it shows as an outline under the arc.
        rotateArcPaint.setColor(handlePaint.getColor());
        rotateArcPaint.setStyle(Paint.Style.STROKE);
        rotateArcPaint.setStrokeWidth(GraphicsUtils.dpToPx(3));
        rotateArcPaint.setStrokeJoin(Paint.Join.ROUND);
        rotateArcPaint.setStrokeCap(Paint.Cap.ROUND);
        rotateArcHighlightPaint.set(rotateArcPaint);
        rotateArcHighlightPaint.setStrokeWidth(GraphicsUtils.dpToPx(4));
        rotateArcHighlightPaint.setColor(handleStrokePaint.getColor());
    }

    /**
     * Plain Euclidean distance; a point at (3, 4) from the handle gives 5.
     */
    public float distanceTo(float x, float y, PointF handle) {
        float dx = x - handle.x;
        float dy = y - handle.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Converts a percent rectangle into pixels of a w × h bitmap, truncating: 10 to 90 percent of
     * a width of 200 gives 20 to 180.
     */
    public Rect toImageRect(RectF rect, int w, int h) {
        return new Rect((int) (rect.left / 100.0f * w),
                (int) (rect.top / 100.0f * h),
                (int) (rect.right / 100.0f * w),
                (int) (rect.bottom / 100.0f * h)
        );
    }

    /**
     * Returns the axis-aligned bounds of the rectangle turned about its center. A 300 × 200
     * rectangle at 0, 0 turned by 90 degrees becomes left 50, top -50, right 250, bottom 250.
     */
    public RectF rotateRect(RectF rect, int degrees) {
        RectF rotated = new RectF(rect);
        Matrix m = new Matrix();
        m.setRotate(degrees, rect.centerX(), rect.centerY());
        m.mapRect(rotated);
        return rotated;
    }

    /**
     * Draws the alpha of src into a new bitmap of the same size using the emboss filter when use3D
     * is false or the 3D lighting filter when it is true. Colors come from src itself through a
     * repeating BitmapShader, except for 3D with automatic depth color off, where they come from
     * threeDDepthColor or the depth gradient. With use3D false and embossEnabled false the mask
     * filter stays null and the result is the plain shape.
     */
    public Bitmap createEmbossBitmap(Bitmap src, float scale, boolean use3D) {
        Bitmap mask = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap alpha = src.extractAlpha(new Paint(Paint.ANTI_ALIAS_FLAG), null);
        EmbossMaskFilter myEmboss = null;
        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint();
        double LightingAngle = Math.toRadians(embossLightAngle);
        if (use3D) {
            myEmboss = getCurr3DEmbossEffect();
        } else {
            if (embossEnabled) {
                // Light direction is (-cos a, sin a, intensity / 100); the default angle 90 gives
                // about (0, 1, 0.8). Ambient is ambient / 100, specular is hardness × 6 / 100 and
                // the blur radius is bevel × scale / 4 capped at 100, so bevel 40 at scale 1 gives
                // 10.
                myEmboss = new EmbossMaskFilter(
                        new float[]{(float) (-1.0 * Math.cos(LightingAngle)), (float) Math.sin(LightingAngle), (float) embossIntensity / 100},
                        (float) embossAmbient / 100,
                        (float) (embossHardness * 6) / 100,
                        Math.min(100.0f, embossBevel * scale * 25.0f / 100.0f)
                );
            }
        }
        paint.setMaskFilter(myEmboss);
        paint.setDither(true);
        BitmapShader bitmapShader = null;
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        if (use3D && !threeDDepthColorAuto) {
            if (threeDDepthFillType == 1) {
                paint.setColor(threeDDepthColor);
            } else if (threeDDepthFillType == 2) {
                // the gradient spans only the rows that hold visible pixels
                int topValue = 0;
                Gradient g = threeDDepthGradient;
                int w = src.getWidth(), h = src.getHeight();
                int[] pixels = new int[w];

                // Scans rows from the top for the first one holding any non-transparent pixel; if
                // none is found topValue stays 0.
                for (int y = 0; y < h; y++) {
                    src.getPixels(pixels, 0, w, 0, y, w, 1);
                    boolean found = false;
                    for (int x = 0; x < w; x++) {
                        if (Color.alpha(pixels[x]) != 0) {
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        topValue = y;
                        break;
                    }
                }
                int bottomValue = src.getHeight();
                int bWidth = src.getWidth(), bHeight = src.getHeight();
                int[] bPixels = new int[bWidth];

                // Same scan from the bottom; bottomValue becomes one past the last visible row, or
                // stays the full height when nothing is visible.
                for (int y = bHeight - 1; y >= 0; y--) {
                    src.getPixels(bPixels, 0, bWidth, 0, y, bWidth, 1);
                    boolean found = false;
                    for (int x = 0; x < bWidth; x++) {
                        if (Color.alpha(bPixels[x]) != 0) {
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        bottomValue = y + 1;
                        break;
                    }
                }
                // Turns the bottom row into a margin from the bottom edge: with height 100 and
                // visible rows 10 to 89 the gradient rectangle runs from 10 to 90.
                bottomValue = src.getHeight() - bottomValue;
                Rect r = new Rect(0, topValue, src.getWidth(), src.getHeight() - bottomValue);
                paint.setShader(g.createShader(r));
            }
        } else {
            // Repeat tiling without a local matrix lays src pixel for pixel onto its own alpha, so
            // the result keeps the shape's colors.
            bitmapShader = new BitmapShader(src, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            paint.setShader(bitmapShader);
        }
        // On API 26 and newer the gradient depth fill is drawn without the lighting filter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && use3D && !threeDDepthColorAuto && threeDDepthFillType == 2) {
            paint.setMaskFilter(null);
        }
        // The alpha bitmap supplies the coverage; the paint's color or shader supplies the colors.
        canvas.drawBitmap(alpha, 0, 0, paint);
        return mask;
    }

    /**
     * Acts only on a change; the layer view held as layersListener is redrawn too so the selection
     * shows there.
     */
    public void setSelectedState(boolean b) {
        if (selected != b) {
            selected = b;

            if (layersListener != null) {
                ((LayerView) layersListener).postInvalidate();
            }

            requestLayout();
            invalidate();
        }
    }

    /**
     * Width, height, rotation and shadow radius are written as strings, which restoreState parses
     * back as floats. The current container size is stored so a later restore can scale position
     * and size to a different canvas.
     */
    public Bundle saveState() {
        Bundle dst = new Bundle();

        dst.putString("shapeReference", this.shapeReference);
        dst.putString("shapeRotation", String.valueOf(this.rotation));
        dst.putInt("shapeX", (int) getX());
        dst.putInt("shapeY", (int) getY());
        dst.putString("shapeWidth", String.valueOf(this.shapeWidth));
        dst.putString("shapeHeight", String.valueOf(this.shapeHeight));
        dst.putInt("shapeOldContainerWidth", TattooMainActivity.canvasInfo.getContainerWidth());
        dst.putInt("shapeOldContainerHeight", TattooMainActivity.canvasInfo.getContainerHeight());
        dst.putInt("shapeImageShapeType", this.shapeType);
        // A shape hidden only by hideTemporarily is saved as visible.
        dst.putBoolean("objectHidden", this.hidden && !hiddenByLayer);
        dst.putBoolean("objectLocked", this.locked);

        dst.putBoolean("shapeImageSrcV2", true);
        dst.putBundle("shapeImageSrc", this.imageSource.toBundle());
        // The crop record carries the crop rectangle, the crop rotation, oval cropping and both
        // flips; setNewImgCropFromBundle reads it back.
        dst.putBundle("shapeImageCropInfo", CropInfo.toBundle(
                imageCropRect,
                getBitmapInRotation(),
                cropToOval,
                flipHorizontal,
                flipVertical
        ));

        dst.putInt("shapeShadowColor", this.shadowColor);
        dst.putString("shapeShadowRadius", String.valueOf(this.shadowRadius));
        dst.putInt("shapeShadowDx", this.shadowDx);
        dst.putInt("shapeShadowDy", this.shadowDy);
        dst.putBoolean("shapeShadowEnabled", this.shadowEnabled);
        dst.putInt("shapeInnerColor", this.innerShadowColor);
        dst.putInt("shapeInnerRadius", this.innerShadowRadius);
        dst.putInt("shapeInnerDx", this.innerShadowDx);
        dst.putInt("shapeInnerDy", this.innerShadowDy);
        dst.putBoolean("shapeInnerEnabled", this.innerShadowEnabled);

        dst.putBoolean("shapeEmbossEnabled", this.embossEnabled);
        dst.putInt("shapeEmbossLightAngle", this.getEmbossLightAngle());
        dst.putInt("shapeEmbossIntensity", this.getEmbossIntensity());
        dst.putInt("shapeEmbossAmbient", this.getEmbossAmbient());
        dst.putInt("shapeEmbossHardness", this.getEmbossHardness());
        dst.putInt("shapeEmbossBevel", this.getEmbossBevel());

        dst.putBoolean("shapeStrokeEnabled", this.strokeEnabled);
        dst.putInt("shapeStrokeWidth", this.strokeWidth);
        dst.putInt("shapeStrokeColor", this.strokeColor);

        dst.putBoolean("shapeColorOverlayEnabled", this.colorOverlayEnabled);
        dst.putInt("shapeColorOverlayColor", this.colorOverlayColor);
        dst.putInt("sCOfT", this.colorOverlayFillType);
        dst.putString("sCOG", this.colorOverlayGradient.serialize());

        dst.putInt("shapeRotationX", this.getTextRotationX());
        dst.putInt("shapeRotationY", this.getTextRotationY());

        dst.putBoolean("shapeRemoveColorEnabled", this.removeColorEnabled);

        // Flattened as color, tolerance, color, tolerance and so on, so restoreState reads them
        // back in pairs.
        ArrayList<String> cTol = new ArrayList<>();
        for (ColorTolerance p : removeColorPairs) {
            cTol.add(String.valueOf(p.color));
            cTol.add(String.valueOf(p.tolerance));
        }
        dst.putStringArrayList("shapeRemoveColorCT", cTol);
        dst.putInt("shapeRemoveColorBlur", getRemoveColorBlur());

        dst.putInt("shapeOpacity", getShapeOpacity());
        dst.putBoolean("shapeOpacityShadowInclude", this.opacityShadowInclude);

        dst.putBoolean("shapePerspectiveEnabled", this.perspectiveEnabled);
        // Corner fractions are stored as thousandths in ints: 0.25 becomes 250, and anything finer
        // than 0.001 is cut off.
        dst.putInt("shapePerspectiveP1X", (int) (this.perspectiveCorner1.x * 1000));
        dst.putInt("shapePerspectiveP2X", (int) (this.perspectiveCorner2.x * 1000));
        dst.putInt("shapePerspectiveP3X", (int) (this.perspectiveCorner3.x * 1000));
        dst.putInt("shapePerspectiveP4X", (int) (this.perspectiveCorner4.x * 1000));

        dst.putInt("shapePerspectiveP1Y", (int) (this.perspectiveCorner1.y * 1000));
        dst.putInt("shapePerspectiveP2Y", (int) (this.perspectiveCorner2.y * 1000));
        dst.putInt("shapePerspectiveP3Y", (int) (this.perspectiveCorner3.y * 1000));
        dst.putInt("shapePerspectiveP4Y", (int) (this.perspectiveCorner4.y * 1000));

        dst.putBoolean("shapeThreeDEnabled", this.threeDEnabled);
        dst.putInt("shapeThreeDViewType", this.getThreeDViewType());
        dst.putInt("shapeThreeDDepth", this.getThreeDDepth());
        dst.putInt("shapeThreeDDepthFillType", this.getThreeDDepthFillType());
        dst.putInt("shapeThreeDDepthColorFill", this.getThreeDDepthColorFill());
        dst.putString("shapeThreeDDepthGradientFillV2", this.getThreeDDepthGradientFill().serialize());
        dst.putBoolean("shapeThreeDDepthColorAutomatic", this.threeDDepthColorAuto);
        dst.putInt("shapeThreeDDepthDarken", this.getThreeDDepthDarken());
        dst.putBoolean("shapeThreeDStokeInclude", this.threeDStrokeInclude);
        dst.putInt("ShpThObAng", this.getThreeDObliqueAngle());
        dst.putBoolean("shapeThreeDLightingEnabled", this.threeDLightingEnabled);
        dst.putInt("shapeThreeDLightingIntensity", this.getThreeDLightingIntensity());
        dst.putInt("shapeThreeDLightingShadow", this.getThreeDLightingShadow());
        dst.putInt("shapeThreeDLightingSpecularHardness", this.getThreeDLightingSpecularHardness());

        // The enabled flag is written every time; the side flag and mask data only when the mask
        // is enabled and has data.
        dst.putBoolean("sBmE43", this.bezierMaskEnabled);
        if (this.bezierMaskEnabled && this.bezierMaskBundle != null) {
            dst.putBoolean("sBmI9O", bezierMaskIn);
            dst.putBundle("sBmD21", this.bezierMaskBundle);
        }

        // Each mask layer gets its own sub-bundle keyed by its position, "0", "1" and so on. Its
        // path is written as a fill-type entry followed by the strings of each recorded command.
        if (this.maskPathSet != null) {
            Bundle masksBundle = new Bundle();
            int index = 0;
            for (PathLayer pathLayer : this.maskPathSet.shapes) {
                Bundle mData = new Bundle();

                PathRecorder maskPath = pathLayer.path;
                Bundle pathBundle = new Bundle(maskPath.commands.size());
                ArrayList<String> pathData = new ArrayList<>();
                pathData.addAll(Arrays.asList(new String[]{"f", String.valueOf(maskPath.fillType)}));
                for (PathRecorder.PathCommand segment : maskPath.commands) {
                    segment.toStrings(pathData);
                }
                pathBundle.putStringArrayList("PtD", pathData);

                mData.putBundle("PtD", pathBundle);
                mData.putStringArrayList("Ea", GraphicsUtils.rectToStringList(pathLayer.bounds));
                mData.putString("Ew", String.valueOf(pathLayer.scale));
                mData.putInt("Eb", pathLayer.index);
                mData.putBoolean("Ef", pathLayer.copied);

                masksBundle.putBundle(Integer.toString(index), mData);
                index++;
            }

            dst.putBundle("shapeBmpErMa", masksBundle);
        }
        if (this.bezierShapeData != null) {
            dst.putBundle("DtF6Vu", this.bezierShapeData);
        }
        if (this.arrowData != null) {
            dst.putBundle("cowrL", this.arrowData);
        }

        if (this.shapeData != null) {
            dst.putBundle("qUDmYrz", this.shapeData);
        }

        // The texture crop type travels in the rotation slot of the crop record and oval cropping
        // is written as false; restoreState reads the rotation back as the crop type.
        dst.putBundle("sDFkd3", textureSource.toBundle());
        dst.putBundle("J4lv1", CropInfo.toBundle(
                textureCrop,
                textureCropType,
                false,
                textureFlipX,
                textureFlipY
        ));
        dst.putBoolean("5cAUm", this.textureMaintainAspect);
        dst.putInt("M3XGT", getTextureScale());

        dst.putInt("DL4VOEC", getHue());
        dst.putInt("Erasi", getSaturation());
        dst.putInt("wYdWdLnz", getBrightness());
        dst.putInt("gnnMUtYI", getContrast());

        return dst;
    }

    /**
     * Position and size are multiplied by the current container size over the saved one: a shape
     * at x 200 with width 300 saved in a 1000-wide container lands at x 100 with width 150 in a
     * 500-wide one.
     */
    public void restoreState(Bundle src, boolean isState) {
        layoutSuppressed = true;
        int oldContainerWidth = src.getInt("shapeOldContainerWidth");
        int oldContainerHeight = src.getInt("shapeOldContainerHeight");
        float scaleX = (float) TattooMainActivity.canvasInfo.getContainerWidth() / oldContainerWidth;
        float scaleY = (float) TattooMainActivity.canvasInfo.getContainerHeight() / oldContainerHeight;
        float savedWidth = Float.parseFloat(src.getString("shapeWidth"));
        float savedHeight = Float.parseFloat(src.getString("shapeHeight"));
        // Size does not drop below minWidth and minHeight.
        shapeWidth = Math.max(savedWidth * scaleX, minWidth);
        shapeHeight = Math.max(savedHeight * scaleY, minHeight);
        // A saved editor state keeps the view's current position.
        if (!isState) {
            setX(src.getInt("shapeX") * scaleX);
            setY(src.getInt("shapeY") * scaleY);
        }
        // The rotation string is parsed as a float and truncated, so "45.9" becomes 45.
        rotateTo((int) Float.parseFloat(src.getString("shapeRotation")));
        // Bundles recorded by accept on touch up carry this key; for them only position, size and
        // rotation are restored and every effect setting stays as it is.
        if (!src.getBoolean("8PDnq")) {
            hidden = !isState && src.getBoolean("objectHidden");
            locked = !isState && src.getBoolean("objectLocked");
            setShadow(src.getBoolean("shapeShadowEnabled"), Float.valueOf(src.getString("shapeShadowRadius")),
                    src.getInt("shapeShadowDx"), src.getInt("shapeShadowDy"), src.getInt("shapeShadowColor"));
            setInnerShadow(src.getBoolean("shapeInnerEnabled"), src.getInt("shapeInnerRadius"), src.getInt("shapeInnerDx"),
                    src.getInt("shapeInnerDy"), src.getInt("shapeInnerColor"));
            // Missing keys fall back to the current values, so older saves keep the defaults for
            // settings they lack.
            setEmboss(src.getBoolean("shapeEmbossEnabled", embossEnabled),
                    src.getInt("shapeEmbossLightAngle", getEmbossLightAngle()),
                    src.getInt("shapeEmbossIntensity", getEmbossIntensity()),
                    src.getInt("shapeEmbossAmbient", getEmbossAmbient()),
                    src.getInt("shapeEmbossHardness", getEmbossHardness()),
                    src.getInt("shapeEmbossBevel", getEmbossBevel()));
            setTextRotation(src.getInt("shapeRotationX", 0), src.getInt("shapeRotationY", 0));
            setColorOverlay(src.getBoolean("shapeColorOverlayEnabled", false), src.getInt("sCOfT", 1),
                    src.getInt("shapeColorOverlayColor", -1), new Gradient(src.getString("sCOG")));
            setStroke(src.getBoolean("shapeStrokeEnabled", strokeEnabled), src.getInt("shapeStrokeWidth", strokeWidth),
                    src.getInt("shapeStrokeColor", strokeColor));
            setShapeOpacity(src.getInt("shapeOpacity", getShapeOpacity()));
            setShapeOpacityShadowInclude(src.getBoolean("shapeOpacityShadowInclude", opacityShadowInclude));
            ArrayList<String> removePairs = src.getStringArrayList("shapeRemoveColorCT");
            // Saves without the pair list may hold one color and tolerance under older keys; they
            // are used only when both are non-zero.
            if (removePairs == null && src.getInt("shapeRemoveColorColor") != 0 && src.getInt("shapeRemoveColorTolerance") != 0) {
                ArrayList<String> legacyPairs = new ArrayList<>();
                legacyPairs.add(String.valueOf(src.getInt("shapeRemoveColorColor")));
                legacyPairs.add(String.valueOf(src.getInt("shapeRemoveColorTolerance")));
                removePairs = legacyPairs;
            }
            // setRemoveColor resets the list to a single white entry, so the saved pairs must be
            // applied after this call.
            setRemoveColor(src.getBoolean("shapeRemoveColorEnabled", removeColorEnabled),
                    src.getInt("shapeRemoveColorBlur", getRemoveColorBlur()));
            // The saved colour, tolerance pairs replace the default white entry.
            if (removePairs != null && removePairs.size() >= 2) {
                removeColorPairs.clear();
                // A trailing odd entry is ignored.
                for (int i = 0; i + 1 < removePairs.size(); i += 2) {
                    removeColorPairs.add(new ColorTolerance(Integer.parseInt(removePairs.get(i)), Integer.parseInt(removePairs.get(i + 1))));
                }
            }
            setPerspectiveEnabled(src.getBoolean("shapePerspectiveEnabled", perspectiveEnabled));
            if (perspectiveEnabled) {
                setPerspectiveCorners(
                        new PointF(src.getInt("shapePerspectiveP1X", (int) (perspectiveCorner1.x * 1000)) / 1000f,
                                src.getInt("shapePerspectiveP1Y", (int) (perspectiveCorner1.y * 1000)) / 1000f),
                        new PointF(src.getInt("shapePerspectiveP2X", (int) (perspectiveCorner2.x * 1000)) / 1000f,
                                src.getInt("shapePerspectiveP2Y", (int) (perspectiveCorner2.y * 1000)) / 1000f),
                        new PointF(src.getInt("shapePerspectiveP3X", (int) (perspectiveCorner3.x * 1000)) / 1000f,
                                src.getInt("shapePerspectiveP3Y", (int) (perspectiveCorner3.y * 1000)) / 1000f),
                        new PointF(src.getInt("shapePerspectiveP4X", (int) (perspectiveCorner4.x * 1000)) / 1000f,
                                src.getInt("shapePerspectiveP4Y", (int) (perspectiveCorner4.y * 1000)) / 1000f));
            }
            set3dEnabled(src.getBoolean("shapeThreeDEnabled", threeDEnabled));
            // Depth and lighting are read only when 3D is enabled, so a shape saved with 3D off
            // keeps its current 3D values.
            if (threeDEnabled) {
                set3dViewType(src.getInt("shapeThreeDViewType", getThreeDViewType()));
                // Quality is not part of the save; the current value is kept.
                setThreeDDepth(src.getInt("shapeThreeDDepth"), src.getInt("shapeThreeDDepthDarken", getThreeDDepthDarken()),
                        getThreeDQuality(), src.getBoolean("shapeThreeDStokeInclude", threeDStrokeInclude));
                // Without the serialized gradient, the older type, start and end color keys build
                // one.
                String gradientString = src.getString("shapeThreeDDepthGradientFillV2");
                Gradient depthGradient = gradientString == null
                        ? new Gradient(src.getInt("shapeThreeDDepthGradientFillType", getThreeDDepthGradientFill().type),
                        src.getInt("shapeThreeDDepthGradientFillStart", getThreeDDepthGradientFill().startColor),
                        src.getInt("shapeThreeDDepthGradientFillEnd", getThreeDDepthGradientFill().endColor))
                        : new Gradient(gradientString);
                setThreeDDepthFill(src.getInt("shapeThreeDDepthFillType", getThreeDDepthFillType()),
                        src.getInt("shapeThreeDDepthColorFill", getThreeDDepthColorFill()), depthGradient,
                        src.getBoolean("shapeThreeDDepthColorAutomatic", threeDDepthColorAuto));
                // Lighting reads the emboss light angle key because both effects share
                // embossLightAngle.
                setThreeDLighting(src.getBoolean("shapeThreeDLightingEnabled", threeDLightingEnabled),
                        src.getInt("shapeEmbossLightAngle", getEmbossLightAngle()),
                        src.getInt("shapeThreeDLightingIntensity", getThreeDLightingIntensity()),
                        src.getInt("shapeThreeDLightingShadow", getThreeDLightingShadow()),
                        src.getInt("shapeThreeDLightingSpecularHardness", getThreeDLightingSpecularHardness()));
                // Older saves have an x, y offset instead of an angle; atan2(x, y) turns it into
                // degrees, so offsets 1, 1, which are also the defaults, give 45.
                int obliqueAngle = src.getInt("ShpThObAng", -1);
                set3dObliqueAngle(obliqueAngle == -1
                        ? (int) Math.toDegrees(Math.atan2(src.getInt("shapeThreeDOffsetX", 1),
                        src.getInt("shapeThreeDOffsetY", 1))) : obliqueAngle);
            }
            // setTextureParams resets texture scale and aspect, so the saved values are applied
            // right after it.
            CropInfo textureCropInfo = new CropInfo(src.getBundle("J4lv1"));
            setTextureParams(new ImageSource(src.getBundle("sDFkd3")), textureCropInfo.rotation, textureCropInfo.cropRect,
                    textureCropInfo.flipHorizontal, textureCropInfo.flipVertical);
            setTextureMaintainAspect(src.getBoolean("5cAUm", false));
            setTextureScale(src.getInt("M3XGT", 10));
            // Saves without the V2 flag describe the image by a file type and path.
            if (!src.getBoolean("shapeImageSrcV2")) {
                // older saves: 1 = asset folder, 2 = single file
                int fileType = src.getInt("shapeImageFileType");
                String fileSrc = src.getString("shapeImageFileSrc");
                int imageShapeType = src.getInt("shapeImageShapeType");
                // A file type other than 1 or 2 leaves the image source unchanged.
                if (fileSrc != null && !fileSrc.isEmpty()) {
                    if (fileType == 1) {
                        setImageSource(new ImageSource(fileSrc, true), imageShapeType);
                    } else if (fileType == 2) {
                        setImageSource(new ImageSource(fileSrc), imageShapeType);
                    }
                } else {
                    setImageSource(new ImageSource(), shapeType);
                }
            } else {
                setImageSource(new ImageSource(src.getBundle("shapeImageSrc")), src.getInt("shapeImageShapeType"));
                // Only V2 saves carry the image crop record.
                setNewImgCropFromBundle(src.getBundle("shapeImageCropInfo"));
            }
            Bundle masksBundle = src.getBundle("shapeBmpErMa");
            // An empty mask stack is stored as null by setBmpPathMasks.
            setBmpPathMasks(masksBundle != null ? new ShapeStack(masksBundle) : null);
            setBezierShapeData(src.getBundle("DtF6Vu"));
            setArrowData(src.getBundle("cowrL"));
            setShapeData(src.getBundle("qUDmYrz"));
            bezierMaskEnabled = src.getBoolean("sBmE43");
            setBezierMaskIn(src.getBoolean("sBmI9O", true));
            setBezierMaskBundle(src.getBundle("sBmD21"));
            // Dropping the decoded paths makes the next render decode the restored mask bundle.
            bezierMaskPath = null;
            setColorAdjustments(src.getInt("DL4VOEC"), src.getInt("Erasi"), src.getInt("wYdWdLnz"), src.getInt("gnnMUtYI"));
        }
        // Re-enables the overrides, then asks once for layout and a full re-render.
        layoutSuppressed = false;
        requestLayout();
        markDirty();
    }

    /**
     * All four at zero means no color filter, so the source is drawn unfiltered; any non-zero
     * value builds one through ColorFilterFactory, which takes them in the order brightness,
     * contrast, saturation, hue.
     */
    public void setColorAdjustments(int hue, int saturation, int brightness, int contrast) {
        this.brightness = brightness;
        this.contrast = contrast;
        this.saturation = saturation;
        this.hue = hue;
        this.colorFilter = (brightness == 0 && contrast == 0 && saturation == 0 && hue == 0) ? null : ColorFilterFactory.create(brightness, contrast, saturation, hue);
        markDirty();
    }

    /**
     * The decoded bitmap is kept when the path and the asset-folder flag are unchanged, so
     * changing only the shape type does not reload it; masks are dropped in every case. It sets
     * needsRedraw without invalidating, so the new image shows on the next draw.
     */
    public void setImageSource(ImageSource newSrc, int newShapeType) {
        ImageSource oldImageSource = this.imageSource.copy();
        maskPathSet = null;
        imageSource = newSrc;
        shapeType = newShapeType;
        if (!GraphicsUtils.equalsNullSafe(oldImageSource.path, newSrc.path) ||
                oldImageSource.assetFolder != newSrc.assetFolder) {
            currBitmap = null;
        }
        needsRedraw = true;
    }

    /**
     * Unlike setImageSource, this also resets the crop to the whole image, turns off oval cropping
     * and drops the decoded bitmap even for the same source.
     */
    public void replaceImage(int newShapeType, ImageSource newSrc, boolean resize, float widthPx, float heightPx) {
        this.shapeType = newShapeType;
        this.imageSource = newSrc;
        imageCropRect = new RectF(0, 0, 100, 100);
        cropToOval = false;
        currBitmap = null;
        maskPathSet = null;
        if (resize) {
            shapeWidth = Math.max(widthPx, minWidth);
            shapeHeight = Math.max(heightPx, minHeight);
            requestLayout();
        }
        markDirty();
    }

    /**
     * Acts only when the size differs; the new size is clamped to the minimum dimensions.
     */
    public void setSmallerSize(float widthPx, float heightPx) {
        if (shapeWidth != widthPx || shapeHeight != heightPx) {
            shapeWidth = Math.max(minWidth, widthPx);
            shapeHeight = Math.max(minHeight, heightPx);
            requestLayout();
            markDirty();
        }
    }

    /**
     * Returns true when this shape takes the touch. Locked shapes, and hidden shapes that are not
     * selected, refuse every touch.
     */
    @Override
    public boolean accept(TouchData d) {
        if (locked || (hidden && !selected)) {
            return false;
        }

        // x and y feed the drag deltas; localX and localY are tested against the box and handles
        // and drive resizing.
        final float x = d.x;
        final float y = d.y;
        float relX = d.localX;
        float relY = d.localY;

        switch (d.action) {
            case MotionEvent.ACTION_DOWN: {
                dragDeltaX = 0;
                dragDeltaY = 0;

                lastTouchX = x;
                lastTouchY = y;
                // Touch radius for the handles, fixed on touch down; see getBigRadius.
                final float bigRadius = getBigRadius();

                startX = getX();
                startY = getY();
                startWidth = shapeWidth;
                startHeight = shapeHeight;
                savedRotation = rotation;

                final float w = startWidth, h = startHeight;
                // Box test in local coordinates, edges included.
                boolean isInsideRect = relX <= w && relY <= h && relY >= 0 && relX >= 0;

                // An unselected shape takes the touch only inside its box.
                if (!selected) {
                    if (!isInsideRect) {
                        return false;
                    }
                }

                // Handles are checked in a fixed order: corner, right edge, bottom edge, then the
                // body. Edge handles count only when the shape is tall or wide enough for them to
                // be drawn.
                float distanceToGrowth = distanceTo(relX, relY, cornerHandle);
                if (distanceToGrowth <= bigRadius) {
                    touchMode = 0;
                } else {

                    float distanceToEdge = distanceTo(relX, relY, edgeHandleA);
                    if (distanceToEdge <= bigRadius && isTallEnough()) {
                        touchMode = 2;
                    } else {
                        float distanceToEdge2 = distanceTo(relX, relY, edgeHandleB);
                        if (distanceToEdge2 <= bigRadius && isWideEnough()) {
                            touchMode = 3;
                        } else {

                            if (isInsideRect) {
                                touchMode = 4;
                            } else {
                                // outside the box the handles accept touches from twice the distance
                                float farBigRadius = bigRadius * 2;

                                if (distanceToGrowth <= farBigRadius) {
                                    touchMode = 0;
                                } else if (isTallEnough() && distanceToEdge <= farBigRadius) {
                                    touchMode = 2;
                                } else if (isWideEnough() && distanceToEdge2 <= farBigRadius) {
                                    touchMode = 3;
                                } else {
                                    // The rotate handle sits outside the box at the bottom-left,
                                    // so it can be hit only on this branch.
                                    float distanceToRotate = distanceTo(relX, relY, rotateHandle);
                                    if (distanceToRotate <= farBigRadius) {
                                        touchMode = 5;
                                    }
                                }
                            }
                        }
                    }
                }

                // A selected shape touched outside its box and away from every handle reports the
                // touch to the editor and lets it go.
                if (touchMode == -1 && touchListener != null && selected) {
                    ((EditorModel) this.touchListener).onShapeTouch(this.layerId);
                    return false;
                }

                // Touching an unselected shape reports it to the editor and opens the tool panel
                // named "Sticker".
                if (touchListener != null && !selected) {
                    ((EditorModel) this.touchListener).onShapeTouch(this.layerId);

                    if (touchListenerNew != null) {
                        EditorModel.ActivityCallbacks callbacks = ((EditorModel) this.touchListenerNew).activityCallbacks;
                        if (callbacks != null) {
                            ((TattooMainActivity) callbacks).openToolPanel("Sticker");
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                TattooMainActivity.canvasInfo.reset();

                // History is recorded only when position, size or rotation changed. A rotation
                // gesture reports the new angle to rotationListener; other gestures store the
                // touch-down values under the key that restoreState treats as geometry only, so
                // undo returns the shape to where it was.
                if (getX() != startX || getY() != startY || startWidth != shapeWidth || startHeight != shapeHeight || savedRotation != rotation) {
                    if (touchMode == 5 && rotationListener != null) {
                        rotationListener.onRotationChanged(rotation);
                    } else if (touchListener != null) {
                        Bundle newObjectData = new Bundle();
                        newObjectData.putBoolean("8PDnq", true);
                        newObjectData.putString("shapeReference", this.shapeReference);
                        newObjectData.putString("shapeRotation", String.valueOf(this.savedRotation));
                        newObjectData.putInt("shapeX", (int) this.startX);
                        newObjectData.putInt("shapeY", (int) this.startY);
                        newObjectData.putString("shapeWidth", String.valueOf(this.startWidth));
                        newObjectData.putString("shapeHeight", String.valueOf(this.startHeight));
                        newObjectData.putInt("shapeOldContainerWidth", TattooMainActivity.canvasInfo.getContainerWidth());
                        newObjectData.putInt("shapeOldContainerHeight", TattooMainActivity.canvasInfo.getContainerHeight());

                        EditorModel.ActivityCallbacks callbacks = ((EditorModel) touchListener).activityCallbacks;
                        if (callbacks != null) {
                            ((TattooMainActivity) callbacks).historyManager.record(newObjectData, HistoryActionType.shape_action, this.shapeReference);
                        }
                    }
                }
                touchMode = -1;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // The pointer is snapped to canvas guides only while the shape is unrotated and
                // not being rotated.
                if (touchMode != 5 && rotation == 0) {
                    relX = TattooMainActivity.canvasInfo.snapX(getX() + relX, false) - getX();
                }

                if (touchMode != 5 && rotation == 0) {
                    relY = TattooMainActivity.canvasInfo.snapY(getY() + relY, false) - getY();
                }

                if (touchMode == 4) {
                    // Finger movement is divided by the zoom factor: at zoom 2 a 20 px finger move
                    // shifts the shape by 10 canvas units.
                    dragDeltaX = (x - lastTouchX) / getZoomFactor();
                    dragDeltaY = (y - lastTouchY) / getZoomFactor();
                    lastTouchX = x;
                    lastTouchY = y;

                    // The snapping helper receives the new left or top edge together with half the
                    // width or height.
                    float newX = TattooMainActivity.canvasInfo.snapLeft(getX() + dragDeltaX, shapeWidth * 0.5f, true);

                    setX(newX);

                    float newY = TattooMainActivity.canvasInfo.snapTop(getY() + dragDeltaY, this.shapeHeight * 0.5f, true);
                    setY(newY);

                } else if (touchMode == 5) {
                    // Angle between the rotate handle and the finger as seen from the shape's
                    // center; turns of less than one degree are ignored.
                    float additionalRotation = GraphicsUtils.angleBetween(rotateHandle.x, rotateHandle.y, shapeWidth / 2, shapeHeight / 2, relX, relY);
                    if (Math.abs(additionalRotation) >= 1) {
                        rotateToAngle(this.rotation - additionalRotation, true);
                    }
                } else {
                    // keep the rotated center in place while resizing
                    GraphicsUtils.rotatePointInto(0, 0, shapeWidth * 0.5f, shapeHeight * 0.5f, this.rotation, startCenterPoints);

                    // Corner resizing keeps the aspect ratio by using the smaller of the two
                    // scales. A 300 × 200 shape dragged to (450, 250) has ratio 1.8 above 1.5, so
                    // the scale is 250 / 200 = 1.25 and the result is 375 × 250.
                    if (touchMode == 0) {
                        float newWidth = Math.max(minWidth, relX);
                        float newHeight = Math.max(minHeight, relY);
                        float scale;
                        if (newWidth / newHeight > shapeWidth / shapeHeight) {
                            scale = newHeight / shapeHeight;
                        } else {
                            scale = newWidth / shapeWidth;
                        }
                        shapeWidth = Math.max(shapeWidth * scale, minWidth);
                        shapeHeight = Math.max(shapeHeight * scale, minHeight);
                    } else if (touchMode == 2) {
                        // Edge handles change one side only, so the aspect ratio is free.
                        shapeWidth = Math.max(minWidth, relX);
                    } else if (touchMode == 3) {
                        shapeHeight = Math.max(minHeight, relY);
                    }

                    // markDirty requests a render, but onDraw postpones it until touchMode returns
                    // to -1 on touch up.
                    requestLayout();
                    markDirty();

                    // The view is shifted by the difference between the two offsets computed by
                    // rotatePointInto before and after the size change.
                    GraphicsUtils.rotatePointInto(0, 0, shapeWidth * 0.5f, shapeHeight * 0.5f, this.rotation, endCenterPoints);
                    setX(startCenterPoints[0] - endCenterPoints[0] + getX());
                    setY(startCenterPoints[1] - endCenterPoints[1] + getY());
                }
            }
            break;
        }
        // Redraws so the active handle shows in the highlight color.
        invalidate();
        return true;
    }

    /**
     * Normalizes the angle, optionally passes it through snapAngle, and shows it with setRotation.
     * While rotationPending is set the view is shown at 0, yet the rotation field still ends as
     * the normalized angle. Only snapped calls notify rotationListener, so restores through
     * rotateTo stay silent.
     */
    public final void rotateToAngle(float angle, boolean snap) {
        int newRotation = GraphicsUtils.normalizeAngle(angle);
        rotation = newRotation;
        if (snap) {
            newRotation = snapAngle(newRotation);
        }
        rotation = newRotation;
        int shownRotation;
        if (rotationPending) {
            shownRotation = 0;
        } else {
            shownRotation = newRotation;
        }
        rotation = shownRotation;
        setRotation(shownRotation);
        rotation = newRotation;
        if (snap) {
            if (rotationListener != null) {
                rotationListener.onRotationChanged(newRotation);
            }
        }
    }

    /**
     * Rotates without snapping and without notifying rotationListener.
     */
    public void rotateTo(int degrees) {
        rotateToAngle(degrees, false);
    }

    /**
     * Disabling leaves radius, color and offsets as they were, so enabling again later restores
     * them.
     */
    public void setShadow(boolean enabled, float radius, int dx, int dy, int color) {
        shadowEnabled = enabled;
        if (shadowEnabled) {
            shadowRadius = radius;
            shadowColor = color;
            shadowDx = dx;
            shadowDy = dy;
            shadowExtent = (int) Math.ceil(radius);
        }
        markDirty();
    }

    /**
     * As with setShadow, disabling keeps the previous inner-shadow values.
     */
    public void setInnerShadow(boolean enabled, int radius, int dx, int dy, int color) {

        innerShadowEnabled = enabled;
        if (innerShadowEnabled) {
            innerShadowRadius = radius;
            innerShadowColor = color;
            innerShadowDx = dx;
            innerShadowDy = dy;
        }
        markDirty();
    }

    /**
     * Width and color are stored even when disabled, so they are kept for the next enable.
     */
    public void setStroke(boolean enabled, int strokeWidth, int strokeColor) {
        this.strokeEnabled = enabled;
        this.strokeWidth = strokeWidth;
        this.strokeColor = strokeColor;
        markDirty();
    }

    public void setColorOverlayEnabled(boolean enabled) {
        this.colorOverlayEnabled = enabled;
        markDirty();
    }

    public void setFlipHor(boolean b) {
        this.flipHorizontal = b;
        markDirty();
    }

    public void setFlipVer(boolean b) {
        this.flipVertical = b;
        markDirty();
    }

    public void setColorOverlay(boolean enabled, int fillType, int color, Gradient g) {

        this.colorOverlayEnabled = enabled;
        this.colorOverlayColor = color;
        this.colorOverlayFillType = fillType;
        this.colorOverlayGradient = g;

        markDirty();
    }

    public void setTextRotation(int x, int y) {
        this.textRotationX = x;
        this.textRotationY = y;

        markDirty();
    }

    public void setEmboss(
            boolean enabled,
            int embossLightAngle,
            int embossIntensity,
            int embossAmbient,
            int embossHardness,
            int embossBevel
    ) {
        embossEnabled = enabled;
        this.embossLightAngle = embossLightAngle;
        this.embossIntensity = embossIntensity;
        this.embossAmbient = embossAmbient;
        this.embossHardness = embossHardness;
        this.embossBevel = embossBevel;
        markDirty();
    }

    /**
     * Opacity is applied when compositing through applyOpacity, so only a redraw is needed, not a
     * new render.
     */
    public void setShapeOpacity(int opacity) {
        this.shapeOpacity = opacity;
        invalidate();
    }

    /**
     * Affects only compositing, like the opacity itself.
     */
    public void setShapeOpacityShadowInclude(boolean b) {
        this.opacityShadowInclude = b;
        invalidate();
    }

    /**
     * Stores the type without requesting a redraw.
     */
    public void setShapeType(int newType) {
        this.shapeType = newType;
    }


    public void setTextureScale(int newScale) {
        textureScale = newScale;
        markDirty();
    }

    public void setTextureMaintainAspect(boolean maintainAspect) {
        textureMaintainAspect = maintainAspect;
        markDirty();
    }

    /**
     * Resets scale to 10 and aspect to off and drops the texture bitmap, so loadTextureBitmap
     * reloads it with the new crop on the next render. Callers restoring a saved scale or aspect
     * must set them after this call.
     */
    public void setTextureParams(
            ImageSource textureSrc,
            int textureCropType,
            RectF textureCrop,
            boolean textureFlipX,
            boolean textureFlipY
    ) {

        this.textureSource = textureSrc;

        this.textureCropType = textureCropType;
        this.textureCrop = textureCrop;

        this.textureFlipX = textureFlipX;
        this.textureFlipY = textureFlipY;

        this.textureScale = 10;
        this.textureMaintainAspect = false;

        this.textureBitmap = null;

        markDirty();
    }

    /**
     * Perspective is applied when compositing, so no new render is needed.
     */
    public void setPerspectiveEnabled(boolean enabled) {
        this.perspectiveEnabled = enabled;
        invalidate();
    }

    /**
     * Corner values are copied into the existing points, so callers may reuse their PointF
     * objects.
     */
    public void setPerspectiveCorners(PointF corner1, PointF corner2, PointF corner3, PointF corner4) {
        perspectiveCorner1.set(corner1.x, corner1.y);
        perspectiveCorner2.set(corner2.x, corner2.y);
        perspectiveCorner3.set(corner3.x, corner3.y);
        perspectiveCorner4.set(corner4.x, corner4.y);
        invalidate();
    }

    public void set3dEnabled(boolean enabled) {
        this.threeDEnabled = enabled;
        markDirty();
    }

    public void set3dViewType(int threeDViewType) {

        this.threeDViewType = threeDViewType;
        markDirty();
    }

    /**
     * Quality and the stroke flag are set together with the depth values.
     */
    public void setThreeDDepth(int depth, int threeDDepthDarken, int threeDQuality, boolean threeDStroke) {

        this.threeDDepth = depth;
        this.threeDDepthDarken = threeDDepthDarken;
        this.threeDQuality = threeDQuality;
        this.threeDStrokeInclude = threeDStroke;

        markDirty();
    }

    public void setThreeDDepthFill(int threeDDepthFillType, int threeDDepthColor, Gradient g, boolean auto) {
        this.threeDDepthFillType = threeDDepthFillType;
        this.threeDDepthColor = threeDDepthColor;
        this.threeDDepthGradient = g;
        this.threeDDepthColorAuto = auto;

        markDirty();
    }

    /**
     * The angle is written to embossLightAngle, so it also moves the emboss light.
     */
    public void setThreeDLighting(boolean threeDLightingEnabled, int threeDLightingAngle, int threeDLightingIntensity,
                                  int threeDLightingShadow, int threeDLightingSpecular) {

        this.threeDLightingEnabled = threeDLightingEnabled;
        this.embossLightAngle = threeDLightingAngle;
        this.threeDLightingIntensity = threeDLightingIntensity;
        this.threeDLightingShadow = threeDLightingShadow;
        this.threeDLightingSpecular = threeDLightingSpecular;

        markDirty();
    }

    /**
     * Stores the bundle only; bezierMaskPath is not reset here, and loadBezierMask runs only while
     * it is null.
     */
    public void setBezierMaskBundle(Bundle bezierMaskBundle) {
        this.bezierMaskBundle = bezierMaskBundle;
    }

    public void set3dObliqueAngle(int angle) {
        this.threeDObliqueAngle = angle;
        markDirty();
    }

    public void setShapeData(Bundle shapeData) {
        this.shapeData = shapeData;
    }

    public void setArrowData(Bundle arrowData) {
        this.arrowData = arrowData;
    }

    public void setBezierShapeData(Bundle bezierShapeData) {
        this.bezierShapeData = bezierShapeData;
    }

    /**
     * Re-renders only on a change.
     */
    public void setBezierMaskIn(boolean bezierMaskIn) {
        if (this.bezierMaskIn != bezierMaskIn) {
            this.bezierMaskIn = bezierMaskIn;
            markDirty();
        }
    }

    public void setBezierMaskEnabled(boolean enabled) {
        if (this.bezierMaskEnabled != enabled) {
            this.bezierMaskEnabled = enabled;
            markDirty();
        }
    }

    /**
     * Records the view's current rectangle in parent coordinates as the mask bounds, so paths
     * given in those coordinates line up with the shape when onDraw maps the bounds onto it.
     */
    public void setBezierMaskPath(ArrayList<Path> pathArrayList) {
        this.bezierMaskPath = pathArrayList;
        this.bezierBounds.set(getX(), getY(), getX() + shapeWidth, getY() + shapeHeight);
        markDirty();
    }

    /**
     * Unrotated bounds in parent coordinates, taken from the view position and the logical size.
     */
    public RectF getBoundsRect() {
        return new RectF(getX(), getY(), getX() + shapeWidth, getY() + shapeHeight);
    }

    /**
     * Replaces the color list with a single white entry of tolerance 100; callers with saved pairs
     * add them afterwards, as restoreState does.
     */
    public void setRemoveColor(boolean enabled, int blur) {
        this.removeColorEnabled = enabled;
        this.removeColorBlur = blur;
        this.removeColorPairs.clear();
        if (this.removeColorPairs.isEmpty()) {
            this.removeColorPairs.add(new ColorTolerance(0xffffffff, 100));
        }
        markDirty();
    }

    public void setRemoveColorEnabled(boolean enabled) {
        removeColorEnabled = enabled;
        markDirty();
    }

    /**
     * A blur change triggers a re-render only while color removal is on.
     */
    public void setRemoveColorBlur(int blur) {
        removeColorBlur = blur;
        if (removeColorEnabled) markDirty();
    }

    /**
     * Clearing a pending rotation reapplies the stored angle so the view shows it again.
     */
    public void resetRotationFreeze() {
        rotationFreezeX = false;
        rotationFreezeY = false;
        if (rotationPending) {
            rotationPending = false;
            rotateTo(rotation);
        }
        invalidate();
    }

    /**
     * With pending set, rotateTo shows the view at 0 while keeping the stored angle.
     */
    public void setRotationFreezeState(boolean pending, boolean freezeX, boolean freezeY) {
        rotationFreezeY = freezeY;
        rotationPending = pending;
        rotationFreezeX = freezeX;
        if (pending) {
            rotateTo(this.rotation);
        }
        invalidate();
    }

    public void setLayersListener(LayersListener l) {
        this.layersListener = l;
    }

    public void setTouchEventListener(TouchListener l) {
        this.touchListener = l;
    }

    public void setTouchEventListenerNew(NewTouchListener listener) {
        this.touchListenerNew = listener;
    }

    /**
     * Redraws only when the flag actually changes.
     */
    public void setHidden(boolean hidden) {
        boolean wasHidden = this.hidden;
        this.hidden = hidden;
        if (wasHidden != hidden) {
            invalidate();
        }
    }

    public void setLocked(boolean locked) {
        boolean wasLocked = this.locked;
        this.locked = locked;
        if (wasLocked != locked) {
            invalidate();
        }
    }

    /**
     * Returns a new ShapeStack with a new PathLayer per layer carrying path, bounds, copied flag,
     * scale and index, or null when there are no masks.
     */
    public ShapeStack getBmpPathMasks() {
        if (maskPathSet != null) {
            ShapeStack copy = new ShapeStack();
            for (PathLayer pathLayer : maskPathSet.shapes) {
                PathLayer layerCopy = new PathLayer(pathLayer.path, pathLayer.bounds);
                layerCopy.copied = pathLayer.copied;
                layerCopy.scale = pathLayer.scale;
                layerCopy.index = pathLayer.index;
                copy.shapes.add(layerCopy);
            }
            return copy;
        }
        return null;
    }

    public void setBmpPathMasks(ShapeStack masks) {
        maskPathSet = masks == null || masks.shapes.isEmpty() ? null : masks;
        markDirty();
    }

    /**
     * Crop changes apply at render time, so the decoded bitmap is kept; needsRedraw is set without
     * an invalidate.
     */
    public void setNewImgCropFromBundle(Bundle bundle) {
        CropInfo cropInfo = new CropInfo(bundle);
        imageCropRect = cropInfo.cropRect;
        cropRotation = cropInfo.rotation;
        cropToOval = cropInfo.circle;
        flipHorizontal = cropInfo.flipHorizontal;
        flipVertical = cropInfo.flipVertical;
        needsRedraw = true;
    }

    // makes pixels near each chosen color transparent, weighted by a perceptual color distance
    public final void removeColorFromBitmap(Bitmap b) {
        // Works on a full pixel copy written back once. Each listed color is tested in turn
        // against the pixel as already changed by earlier entries.
        int w = b.getWidth();
        int h = b.getHeight();
        int[] pixels = new int[w * h];
        b.getPixels(pixels, 0, w, 0, 0, w, h);

        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                final int idx = i * w + j;
                int originalColor = pixels[idx];

                for (ColorTolerance p : removeColorPairs) {
                    int original_red0 = Color.red(originalColor);
                    int original_green0 = Color.green(originalColor);
                    int original_blue0 = Color.blue(originalColor);
                    int original_alpha0 = Color.alpha(originalColor);

                    int red0 = Color.red(p.color);
                    int green0 = Color.green(p.color);
                    int blue0 = Color.blue(p.color);

                    // Tolerance is compared in squared units: tolerance 100 gives a limit of
                    // 10000.
                    int diff = p.tolerance * p.tolerance;

                    final float rmean = (original_red0 + red0) / 2.0f;
                    final int r = (original_red0 - red0);
                    final int g = (original_green0 - green0);
                    final float blue = (original_blue0 - blue0);
                    // Weighted squared distance whose red and blue weights shift with the mean
                    // red, with green counted four times. White against (255, 255, 205): mean red
                    // 255, only blue differs by 50, weight (0 / 256 + 2) × 2500 = 5000.
                    final int weight = (int) (((255.0f - rmean) / 256.0f + 2.0f) * blue * blue
                            + ((rmean / 256.0f + 2.0f) * (r * r) + g * g * 4));

                    // Within the limit, alpha grows with distance: 5000 of 10000 gives 127 and an
                    // exact match gives 0. The pixel does not become more opaque than it was.
                    if (weight <= diff) {
                        int alpha = (int) (((float) weight) / diff * 255.0f);
                        alpha = Math.min(alpha, original_alpha0);
                        originalColor = Color.argb(alpha, original_red0, original_green0, original_blue0);
                    }
                }
                pixels[idx] = originalColor;
            }
        }

        b.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {

        // Clearing and then setting the same flag forces anti-aliasing on every paint used while
        // children draw.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.ANTI_ALIAS_FLAG, Paint.ANTI_ALIAS_FLAG));
        super.dispatchDraw(canvas);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // rotationFreezeY suppresses the perspective transform for this draw.
        boolean perspectiveGuard = rotationFreezeY;
        // Handle positions follow the current size, and accept uses them for hit tests until the
        // next draw.
        cornerHandle.x = shapeWidth;
        cornerHandle.y = shapeHeight;

        // The rotate handle sits just outside the bottom-left corner, 0.3 of the touch radius out
        // on each axis: radius 30 gives (-9, height + 9).
        rotateHandle.x = 0 - getBigRadius() * 0.3f;
        rotateHandle.y = getBigRadius() * 0.3f + shapeHeight;

        edgeHandleA.x = shapeWidth;
        edgeHandleA.y = shapeHeight / 2;
        edgeHandleB.x = shapeWidth / 2;
        edgeHandleB.y = shapeHeight;

        // Depth in pixels, at least 1, shared by the shadow offset in 3D and the depth layers.
        int dp = Math.max(1, GraphicsUtils.dpToPxInt(threeDDepth));
        RectF fullRect = new RectF(0, 0, shapeWidth, shapeHeight);

        // Two saves are made, this one for perspective and the one below for the camera tilt. Both
        // are popped before the selection overlay, so the handles ignore perspective and tilt.
        canvas.save();

        if (perspectiveEnabled && !perspectiveGuard) {
            float w = shapeWidth, h = shapeHeight;
            Matrix matrix = new Matrix();
            // Maps the four box corners onto the corner fractions: a top-right fraction of (0.8,
            // 0.1) on a 300 × 200 shape moves that corner to (240, 20).
            float[] src = {
                    0, 0, w, 0, w, h, 0, h
            };
            float[] dst = new float[8];

            dst[0] = perspectiveCorner1.x * w;
            dst[1] = perspectiveCorner1.y * h;

            dst[2] = perspectiveCorner2.x * w;
            dst[3] = perspectiveCorner2.y * h;

            dst[4] = perspectiveCorner3.x * w;
            dst[5] = perspectiveCorner3.y * h;

            dst[6] = perspectiveCorner4.x * w;
            dst[7] = perspectiveCorner4.y * h;

            matrix.setPolyToPoly(src, 0, dst, 0, 4);
            canvas.concat(matrix);
        }

        Camera camera = new Camera();

        // Tilt of the front face, limited by clampRotation.
        camera.rotateY(clampRotation(textRotationY, true));
        camera.rotateX(clampRotation(textRotationX, true));

        // Same tilt pushed back by the depth; it places the shadow and the depth layers in
        // perspective 3D mode.
        Camera camera2 = new Camera();

        camera2.rotateY(clampRotation(textRotationY, true));
        camera2.rotateX(clampRotation(textRotationX, true));
        camera2.translate(0, 0, dp);

        canvas.save();
        applyCameraTransform(canvas, camera);

        shapePaint.setAntiAlias(true);
        shapePaint.setFilterBitmap(true);
        shapePaint.setDither(true);
        shapePaint.setStrokeJoin(Paint.Join.ROUND);
        shapePaint.setStrokeWidth(1);
        shapePaint.setStyle(Paint.Style.STROKE);
        shapePaint.setColor(Color.parseColor("#000000"));

        // The source is decoded only while a render is pending and no bitmap is held. Any
        // exception leaves currBitmap null, and the red placeholder is drawn instead.
        if (needsRedraw && currBitmap == null) {
            if (imageSource.hasSource()) {
                try {
                    if (imageSource.sourceType == ImageSource.SourceType.assets) {
                        // pick the first non-thumbnail variant that is large enough
                        String[] availible = getContext().getAssets().list(imageSource.path);
                        Bitmap b;
                        int desiredSize = (int) (Math.max(shapeWidth, shapeHeight) * getRenderScaleF());
                        String bChoice = availible[0];

                        for (String a : availible) {
                            if (!a.contains("thumb")) {
                                int[] size = GraphicsUtils.getAssetImageSize(imageSource.path + "/" + a, getContext());
                                // With renderScaled the variant's size is reduced to the cropped
                                // part before comparing, so a 1000 px image cropped to 50 percent
                                // counts as 500 px.
                                size[0] *= (renderScaled) ? imageCropRect.width() / 100f : 1;
                                size[1] *= (renderScaled) ? imageCropRect.height() / 100f : 1;
                                int minC = Math.max(size[0], size[1]);
                                if (minC >= desiredSize) {
                                    bChoice = a;
                                    break;
                                }
                            }
                        }

                        b = GraphicsUtils.loadAssetBitmap(getContext(), imageSource.path + "/" + bChoice, 1);
                        currBitmap = b;
                    } else if (imageSource.sourceType == ImageSource.SourceType.local_file) {
                        Bitmap b;
                        // Local files are decoded with a sample size chosen from the cropped image
                        // size and the target size, which decodes large photos at reduced
                        // resolution.
                        int[] imageSize = GraphicsUtils.getFileImageSize(imageSource.path);
                        imageSize[0] *= (renderScaled) ? imageCropRect.width() / 100f : 1;
                        imageSize[1] *= (renderScaled) ? imageCropRect.height() / 100f : 1;
                        b = GraphicsUtils.loadBitmapFile(
                                imageSource.path,
                                GraphicsUtils.calculateInSampleSize(
                                        imageSize[0],
                                        imageSize[1],
                                        (int) (shapeWidth * getRenderScaleF()),
                                        (int) (shapeHeight * getRenderScaleF()))
                        );
                        currBitmap = b;
                    }
                } catch (Exception e) {
                    currBitmap = null;
                }
            }

            // The layer view is redrawn so it can pick up the newly loaded image.
            if (this.layersListener != null && !renderScaled) {
                ((LayerView) this.layersListener).postInvalidate();
            }
        }

        if (isBitmapValid(currBitmap)) {

            // The render pipeline runs only between gestures; during a drag the previous bitmaps
            // are stretched to the current size.
            if (needsRedraw && touchMode == -1) {
                // Allocated at render scale: a 300 × 200 shape at scale 2 gives 600 × 400, and the
                // canvas scale below lets the drawing code work in view units.
                renderBitmap = Bitmap.createBitmap((int) (getRenderScaleF() * shapeWidth), (int) (getRenderScaleF() * shapeHeight), Bitmap.Config.ARGB_8888);
                renderCanvas = new Canvas();
                renderCanvas.setBitmap(renderBitmap);

                renderCanvas.save();
                renderCanvas.scale(getRenderScaleF(), getRenderScaleF());

                shapePaint.setFilterBitmap(true);
                shapePaint.setDither(true);

                unrotatedBounds = new RectF(0, 0, shapeWidth, shapeHeight);
                RectF scrBrush = imageCropRect;
                // Destination rectangle turned by the crop rotation; the canvas is turned by the
                // same angle, so the turned image fills the box again. At 90 degrees a 300 × 200
                // box gives a 200 × 300 destination.
                rotatedRect = rotateRect(unrotatedBounds, cropRotation);
                imageRect = toImageRect(scrBrush, currBitmap.getWidth(), currBitmap.getHeight());

                renderCanvas.save();

                // Flips are applied about the center before the crop rotation in canvas order.
                float sX = flipHorizontal ? -1 : 1;
                float sY = flipVertical ? -1 : 1;
                renderCanvas.scale(sX, sY, unrotatedBounds.centerX(), unrotatedBounds.centerY());
                renderCanvas.rotate(cropRotation, unrotatedBounds.centerX(), unrotatedBounds.centerY());
                // Color adjustments apply only to the source image, not to the effects drawn
                // later.
                shapePaint.setColorFilter(colorFilter);
                renderCanvas.drawBitmap(currBitmap, imageRect, rotatedRect, shapePaint);
                shapePaint.setColorFilter(null);

                Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

                // The path holds the rectangle clockwise and the oval counter-clockwise, so with
                // the default winding fill only the area between them is painted, and the clear
                // mode erases it.
                if (cropToOval) {
                    // clear everything outside the oval
                    Canvas clipCanvas = renderCanvas;
                    RectF pathRect = rotateRect(unrotatedBounds, cropRotation);
                    Path clearPath = new Path();

                    clearPath.addRect(pathRect, Path.Direction.CW);
                    // The oval is pulled in to whole pixels, with left and top rounded up and
                    // right and bottom rounded down.
                    float left = (int) Math.ceil(pathRect.left);
                    float top = (int) Math.ceil(pathRect.top);
                    float right = (int) Math.floor(pathRect.right);
                    float bottom = (int) Math.floor(pathRect.bottom);
                    clearPath.addOval(new RectF(left, top, right, bottom), Path.Direction.CCW);
                    clipCanvas.drawPath(clearPath, clearPaint);
                }

                // Masks are stored in coordinates of the whole image, so the canvas is moved and
                // scaled to where the uncropped image would lie. With a horizontal crop of 25 to
                // 75 percent the scale is 2 and the shift is a quarter of the destination width to
                // the left.
                if (maskPathSet != null) {
                    renderCanvas.save();
                    renderCanvas.translate(rotatedRect.left, rotatedRect.top);
                    renderCanvas.scale(100 / scrBrush.width(), 100 / scrBrush.height());
                    renderCanvas.translate(rotatedRect.width() * (scrBrush.left / 100 * -1), rotatedRect.height() * (scrBrush.top / 100 * -1));
                    Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                    p.setStyle(Paint.Style.STROKE);
                    MaskEditorView.drawMasks(renderCanvas, p, maskPathSet, rotatedRect, null);
                    renderCanvas.restore();
                }
                renderCanvas.restore();

                if (bezierMaskEnabled) {
                    if (bezierMaskPath == null) {
                        loadBezierMask();
                    }
                    if (bezierMaskPath != null && GraphicsUtils.isValidRect(bezierBounds)) {
                        renderCanvas.save();
                        // Stretches the mask bounds onto the shape: bounds 600 wide on a 300-wide
                        // shape give a scale of 0.5.
                        renderCanvas.scale(shapeWidth / bezierBounds.width(), shapeHeight / bezierBounds.height());
                        renderCanvas.translate(-bezierBounds.left, -bezierBounds.top);
                        if (bezierMaskIn) {
                            for (Path p : bezierMaskPath) {
                                renderCanvas.drawPath(p, clearPaint);
                            }
                        } else {
                            renderCanvas.drawPath(GraphicsUtils.buildClipPath(bezierMaskPath, bezierBounds.left, bezierBounds.top, bezierBounds.right, bezierBounds.bottom), clearPaint);
                        }
                        renderCanvas.restore();
                    }
                }

                try {
                    // Pops the render-scale save made before the source draw; an
                    // IllegalStateException from an unbalanced restore is ignored.
                    renderCanvas.restore();
                } catch (IllegalStateException e) {
                }

                // In scaled rendering the decoded source is released after use, so the next render
                // decodes it again.
                if (renderScaled) {
                    currBitmap = null;
                }
                if (textureSource.hasSource() && textureBitmap == null)
                    loadTextureBitmap();

                // The texture is painted over the shape through the render's own alpha, so it
                // takes the shape's outline.
                if (textureBitmap != null && textureSource.hasSource()) {
                    renderCanvas.setBitmap(null);
                    renderCanvas = new Canvas();
                    Bitmap alpha = renderBitmap.extractAlpha();

                    BitmapShader textureShader = new BitmapShader(textureBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    Matrix m = new Matrix();
                    // Scales the texture to the shape: a 150 px texture on a 300 px shape gets
                    // factor 2 on that axis; with maintain aspect both axes use the smaller
                    // factor.
                    float scaleFactorX = shapeWidth / textureBitmap.getWidth();
                    float scaleFactorY = shapeHeight / textureBitmap.getHeight();

                    if (textureMaintainAspect) {
                        m.preScale(Math.min(scaleFactorX, scaleFactorY), Math.min(scaleFactorX, scaleFactorY));
                    } else {
                        m.preScale(scaleFactorX, scaleFactorY);
                    }
                    // textureScale 20 at renderScale 1 doubles the fitted texture.
                    float shTextureScale = (float) textureScale * (renderScale) / 10;

                    m.postScale(shTextureScale, shTextureScale);
                    textureShader.setLocalMatrix(m);

                    Paint p = new Paint(shapePaint);
                    p.setFilterBitmap(true);

                    p.setShader(textureShader);
                    renderCanvas.setBitmap(renderBitmap);
                    renderCanvas.drawBitmap(alpha, 0, 0, p);
                }

                // Color removal runs after the texture. A non-zero blur replaces renderBitmap, so
                // renderCanvas is pointed at the new bitmap before the overlay draws into it.
                if (removeColorEnabled) {
                    removeColorFromBitmap(renderBitmap);
                    if (removeColorBlur != 0) {
                        renderBitmap = createBlurredBitmap(renderBitmap, (int) (getRenderScaleF() * removeColorBlur));
                        renderCanvas.setBitmap(renderBitmap);
                    }
                }

                // Built from the render before the color overlay, so the stroke follows the
                // shape's alpha only.
                if (getStrokeEnabled()) {
                    strokeBitmap = createStrokeBitmap(renderBitmap, getRenderScaleF());
                }

                if (shadowEnabled) {
                    // With a stroke present the shadow is cast from the stroke bitmap, so it
                    // covers the stroke's outline too.
                    Bitmap shadowSrc = (getStrokeEnabled() && strokeBitmap != null) ? strokeBitmap : renderBitmap;
                    shadowBitmap = createShadowBitmap(shadowSrc, getRenderScaleF());
                }

                // SRC_ATOP recolors only covered pixels and keeps their alpha. The inner shadow,
                // emboss and 3D bitmaps built after this see the overlaid colors.
                if (colorOverlayEnabled) {
                    Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    int w = renderBitmap.getWidth(), h = renderBitmap.getHeight();
                    Rect r = new Rect(0, 0, w, h);

                    if (colorOverlayFillType == 1) {
                        overlayPaint.setColor(colorOverlayColor);
                    } else if (colorOverlayFillType == 2) {
                        overlayPaint.setShader(colorOverlayGradient.createShader(r));
                    }
                    overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    renderCanvas.drawRect(r, overlayPaint);
                }

                if (innerShadowEnabled) {
                    innerShadowBitmap = createInnerShadowBitmap(renderBitmap, getRenderScaleF());
                }

                if (embossEnabled) {
                    embossBitmap = createEmbossBitmap(renderBitmap, getRenderScaleF(), false);
                }

                if (threeDEnabled) {
                    threeDBitmap = createEmbossBitmap(renderBitmap, getRenderScaleF(), true);
                }

                needsRedraw = false;
            }

            // Composite order is shadow, 3D depth layers, stroke, main bitmap, then inner shadow.
            if (!hidden && isBitmapValid(renderBitmap)) {
                shapePaint.setFilterBitmap(true);
                shapePaint.setDither(true);

                // Shadow, stroke and inner shadow are not drawn while resizing (modes 0, 2, 3),
                // when their bitmaps no longer match the changing size.
                if (shadowEnabled && touchMode != 0 && touchMode != 3 && touchMode != 2) {
                    Paint paint = new Paint();
                    int c = shadowColor;

                    // The shadow bitmap holds only blurred alpha; the filter paints it with the
                    // opaque shadow color and the paint alpha carries the color's own alpha, which
                    // opacityShadowInclude replaces with the shape opacity.
                    c = Color.argb(255, Color.red(c), Color.green(c), Color.blue(c));
                    paint.setColorFilter(new PorterDuffColorFilter(c,
                            PorterDuff.Mode.SRC_ATOP));

                    paint.setAlpha(Color.alpha(shadowColor));

                    if (opacityShadowInclude) {
                        applyOpacity(paint);
                    }
                    paint.setFilterBitmap(true);
                    paint.setDither(true);
                    paint.setAntiAlias(true);

                    // In 3D the shadow is drawn at the back: the tilt save is redone with camera2
                    // or with the oblique offset, and the front tilt is restored afterwards.
                    if (threeDEnabled) {
                        canvas.restore();
                        canvas.save();
                        if (threeDViewType == 1) {
                            applyCameraTransform(canvas, camera2);
                        } else if (threeDViewType == 3) {
                            float xz = (float) Math.cos(Math.toRadians(threeDObliqueAngle)) * dp;
                            float yz = (float) Math.sin(Math.toRadians(threeDObliqueAngle)) * -1 * dp;
                            PointF vector = new PointF(xz, yz);

                            canvas.translate(vector.x, vector.y);
                        }
                    }

                    canvas.save();
                    canvas.translate(shadowDx, shadowDy);
                    // Matches the padding of createShadowBitmap: extent 11 with a stroke of width
                    // 2 draws from -13 to width + 13.
                    int minusStroke = (strokeEnabled) ? (shadowExtent + strokeWidth) : shadowExtent;

                    canvas.drawBitmap(shadowBitmap, new Rect(0, 0, shadowBitmap.getWidth(), shadowBitmap.getHeight()),
                            new RectF(-minusStroke, -minusStroke, shapeWidth + minusStroke, shapeHeight + minusStroke), paint);
                    canvas.restore();
                    if (threeDEnabled) {
                        canvas.restore();
                        canvas.save();
                        applyCameraTransform(canvas, camera);
                    }
                }

                if (threeDEnabled) {
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    paint.setFilterBitmap(true);

                    // Tint for the depth layers; darken 30 gives black at alpha 66.
                    int shadowColor = Color.argb((int) ((float) threeDDepthDarken / 100 * 220), 0, 0, 0);
                    applyOpacity(paint);
                    paint.setColorFilter(new PorterDuffColorFilter(shadowColor, PorterDuff.Mode.SRC_ATOP));

                    int density = Math.max(threeDQuality, 1);

                    // Number of depth layers, ceil(depth × quality): 25 px at quality 1 gives 25.
                    int iterationsTotal = (int) Math.ceil(dp / (1f / density));
                    Rect src = new Rect(0, 0, threeDBitmap.getWidth(), threeDBitmap.getHeight());
                    RectF dst = new RectF(0, 0, shapeWidth, shapeHeight);

                    Paint p2 = new Paint();
                    // The stroke copy on each depth layer uses the stroke color's alpha, replaced
                    // by the shape opacity when it is not 100.
                    p2.setAlpha(Color.alpha(strokeColor));
                    applyOpacity(p2);
                    p2.setFilterBitmap(true);
                    p2.setDither(true);
                    p2.setAntiAlias(true);

                    Rect strokeSrc = null;
                    RectF strokeRect = null;

                    if (strokeEnabled) {
                        Rect src2 = new Rect(0, 0, strokeBitmap.getWidth(), strokeBitmap.getHeight());
                        strokeSrc = new Rect(src2);
                        strokeRect = new RectF(-strokeWidth, -strokeWidth, shapeWidth + strokeWidth, shapeHeight + strokeWidth);
                    }
                    // camera2 starts at +depth and steps back by 1 / quality before each layer, so
                    // layers run from far to near and nearer ones cover farther ones. With depth
                    // 25 and quality 1 they sit at z 24, 23, down to 0.
                    if (threeDViewType == 1) {
                        canvas.restore();

                        int i = 0;
                        while (true) {
                            // the save made on the last pass stays open for the camera transform below
                            canvas.save();
                            if (i >= iterationsTotal) {
                                break;
                            }
                            camera2.translate(0, 0, -1f / density);
                            applyCameraTransform(canvas, camera2);

                            if (strokeEnabled && threeDStrokeInclude && strokeRect != null) {
                                canvas.drawBitmap(strokeBitmap, strokeSrc, strokeRect, p2);
                            }

                            canvas.drawBitmap(threeDBitmap, src, dst, paint);
                            canvas.restore();
                            i++;
                        }
                        applyCameraTransform(canvas, camera);
                    } else if (threeDViewType == 3) {
                        // Starts at the full oblique offset and steps back toward the face: angle
                        // 45 with depth 50 gives an offset of about (35.4, -35.4) and 50 steps of
                        // about (-0.71, 0.71), the last one at the origin.
                        canvas.save();
                        float xz = (float) Math.cos(Math.toRadians(threeDObliqueAngle)) * dp;
                        float yz = (float) Math.sin(Math.toRadians(threeDObliqueAngle)) * -1 * dp;
                        PointF vector = new PointF(xz, yz);

                        float distanceX = vector.x / iterationsTotal;
                        float distanceY = vector.y / iterationsTotal;
                        PointF moveForward = new PointF(distanceX, distanceY);
                        float distanceXW = moveForward.x * -1;
                        float distanceYW = moveForward.y * -1;
                        PointF moveBack = new PointF(distanceXW, distanceYW);

                        canvas.translate(vector.x, vector.y);
                        for (int i = 0; i < iterationsTotal; i++) {

                            canvas.translate(moveBack.x, moveBack.y);
                            if (strokeEnabled && threeDStrokeInclude && strokeRect != null) {
                                canvas.drawBitmap(strokeBitmap, strokeSrc, strokeRect, p2);
                            }
                            canvas.drawBitmap(threeDBitmap, src, dst, paint);
                        }

                        canvas.restore();
                    }
                }

                // The stroke bitmap is larger than the shape by strokeWidth on each side and is
                // drawn that far outside the box.
                if (strokeEnabled) {
                    if (touchMode != 0 && touchMode != 3 && touchMode != 2) {
                        Paint paint = new Paint();
                        // At full opacity the stroke color's alpha is used; otherwise the shape
                        // opacity replaces it.
                        if (shapeOpacity == 100) {
                            paint.setAlpha(Color.alpha(strokeColor));
                        } else {
                            applyOpacity(paint);
                        }

                        paint.setFilterBitmap(true);
                        paint.setDither(true);
                        paint.setAntiAlias(true);
                        int minusStroke = strokeWidth;
                        canvas.drawBitmap(strokeBitmap, null,
                                new RectF(-minusStroke, -minusStroke, shapeWidth + minusStroke, shapeHeight + minusStroke), paint);
                    }
                }

                // Forces anti-aliasing and bitmap filtering for the main bitmap and the rest of
                // this draw.
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                Paint shapeMainPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
                shapeMainPaint.setFilterBitmap(true);
                shapeMainPaint.setDither(true);
                shapeMainPaint.setAntiAlias(true);

                applyOpacity(shapeMainPaint);

                // The emboss bitmap, when present, is drawn in place of the plain render.
                canvas.drawBitmap(getBitmapToDraw(), null, fullRect, shapeMainPaint);

                // Tinted like the drop shadow; the shape opacity replaces the color's alpha when
                // it is not 100.
                if (innerShadowEnabled && touchMode != 0 && touchMode != 3 && touchMode != 2) {
                    Paint paint = new Paint();
                    int c = innerShadowColor;

                    c = Color.argb(255, Color.red(c), Color.green(c), Color.blue(c));
                    paint.setColorFilter(new PorterDuffColorFilter(c,
                            PorterDuff.Mode.SRC_ATOP));

                    paint.setAlpha(Color.alpha(innerShadowColor));

                    applyOpacity(paint);
                    paint.setFilterBitmap(true);
                    paint.setDither(true);
                    paint.setAntiAlias(true);
                    canvas.drawBitmap(innerShadowBitmap, null, fullRect, paint);
                }
            }
        } else {
            // Drawn when no valid source bitmap exists: a red box with a white cross.
            if (!hidden) {
                // placeholder for an image that could not be loaded
                Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                fillPaint.setColor(Color.parseColor("#f44336"));
                canvas.drawRect(fullRect, fillPaint);
                fillPaint.setColor(Color.WHITE);
                fillPaint.setStrokeWidth(3);
                canvas.drawLine(shapeWidth * 0.3f, shapeHeight * 0.3f, shapeWidth * 0.7f, shapeHeight * 0.7f, fillPaint);
                canvas.drawLine(shapeWidth * 0.3f, shapeHeight * 0.7f, shapeWidth * 0.7f, shapeHeight * 0.3f, fillPaint);
            }
        }

        // Pops the camera and perspective saves so the overlay is drawn in plain view coordinates.
        canvas.restore();
        canvas.restore();

        // The overlay appears only for a selected, visible shape in normal rendering.
        if (selected && !renderScaled && !hidden) {
            canvas.drawRect(0, 0, shapeWidth, shapeHeight, shadowBorderPaint);
            canvas.drawRect(0, 0, shapeWidth, shapeHeight, whiteBorderPaint);

            // resize handle
            canvas.drawRect(cornerHandle.x - getBigRadius(),
                    cornerHandle.y - getBigRadius(),
                    cornerHandle.x + getBigRadius(),
                    cornerHandle.y + getBigRadius(),
                    handleStrokePaint);

            // Second pass fills the same square, in the active color while touchMode is 0.
            canvas.drawRect(cornerHandle.x - getBigRadius(),
                    cornerHandle.y - getBigRadius(),
                    cornerHandle.x + getBigRadius(),
                    cornerHandle.y + getBigRadius(),
                    touchMode == 0 ? handleActivePaint : handlePaint);

            // rotation handle

            canvas.drawArc(new RectF(rotateHandle.x - getBigRadius(),
                            rotateHandle.y - getBigRadius(),
                            rotateHandle.x + getBigRadius(),
                            rotateHandle.y + getBigRadius()),
                    75, 120, false, rotateArcHighlightPaint);

            // Arc from 75 degrees sweeping 120, drawn over the wider dark copy so it reads against
            // any background.
            canvas.drawArc(new RectF(rotateHandle.x - getBigRadius(),
                            rotateHandle.y - getBigRadius(),
                            rotateHandle.x + getBigRadius(),
                            rotateHandle.y + getBigRadius()),
                    75, 120, false, rotateArcPaint);

            // Edge handles appear only when the side is at least three handle sizes long, and they
            // are smaller than the corner handle.
            if (isTallEnough()) {
                canvas.drawRect(edgeHandleA.x - handleRadius,
                        edgeHandleA.y - handleRadius,
                        edgeHandleA.x + handleRadius,
                        edgeHandleA.y + handleRadius,
                        handleStrokePaint);

                canvas.drawRect(edgeHandleA.x - handleRadius,
                        edgeHandleA.y - handleRadius,
                        edgeHandleA.x + handleRadius,
                        edgeHandleA.y + handleRadius,
                        touchMode == 2 ? handleActivePaint : handlePaint);
            }

            if (isWideEnough()) {
                canvas.drawRect(edgeHandleB.x - handleRadius,
                        edgeHandleB.y - handleRadius,
                        edgeHandleB.x + handleRadius,
                        edgeHandleB.y + handleRadius,
                        handleStrokePaint);

                canvas.drawRect(edgeHandleB.x - handleRadius,
                        edgeHandleB.y - handleRadius,
                        edgeHandleB.x + handleRadius,
                        edgeHandleB.y + handleRadius,
                        touchMode == 3 ? handleActivePaint : handlePaint);
            }
        }
    }

    /**
     * Produces the inner shadow as a separate bitmap. A black mask has the shape, shifted by the
     * offset and blurred, punched out of it; the shape's alpha is then kept only where that mask
     * remains. For a positive dx the band lies along the left inner edge.
     */
    public Bitmap createInnerShadowBitmap(Bitmap src, float scale) {
        Bitmap shadowMask = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap alpha = src.extractAlpha();
        Canvas canvas = new Canvas(shadowMask);
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        float blurRadius = Math.max(0.1f, innerShadowRadius * scale);
        // Fills the mask black, then SRC_OUT removes the blurred shifted shape from it.
        canvas.drawColor(Color.BLACK);
        paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        canvas.translate(innerShadowDx * scale, innerShadowDy * scale);
        canvas.drawBitmap(alpha, new Rect(0, 0, alpha.getWidth(), alpha.getHeight()),
                new Rect(0, 0, src.getWidth(), src.getHeight()), paint);
        paint.setMaskFilter(null);
        Canvas resultCanvas = new Canvas(result);
        // The paint still has SRC_OUT; drawn onto the empty result it copies the shape's alpha at
        // the inner-shadow color's alpha.
        paint.setAlpha(Color.alpha(innerShadowColor));
        resultCanvas.drawBitmap(alpha, new Rect(0, 0, alpha.getWidth(), alpha.getHeight()),
                new Rect(0, 0, src.getWidth(), src.getHeight()), paint);
        // DST_IN keeps the shape only where the mask is left, the edge band the shifted shape no
        // longer covers.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        resultCanvas.drawBitmap(shadowMask, new Rect(0, 0, shadowMask.getWidth(), shadowMask.getHeight()),
                new Rect(0, 0, src.getWidth(), src.getHeight()), paint);
        return result;
    }

    /**
     * Replaces the paint's alpha rather than multiplying, and only when opacity is not 100: 50
     * gives 127.
     */
    public final void applyOpacity(Paint paint) {
        if (shapeOpacity != 100) {
            paint.setAlpha((int) (shapeOpacity / 100.0f * 255.0f));
        }
    }

    /**
     * Blurred alpha of src on a canvas padded on every side by the shadow extent plus the stroke
     * width when a stroke is on. A 300 × 200 shape with extent 11 and no stroke at scale 2 gives
     * 644 × 444, with src drawn 22 px in.
     */
    public Bitmap createShadowBitmap(Bitmap src, float scale) {
        float padding = (strokeEnabled ? shadowExtent + strokeWidth : shadowExtent) * 2;
        Bitmap result = Bitmap.createBitmap((int) ((shapeWidth + padding) * scale), (int) ((shapeHeight + padding) * scale), Bitmap.Config.ARGB_8888);
        Bitmap alpha = src.extractAlpha();
        Canvas canvas = new Canvas(result);
        canvas.save();
        float offset = shadowExtent * scale;
        canvas.translate(offset, offset);
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setMaskFilter(new BlurMaskFilter(Math.max(0.1f, shadowRadius * scale), BlurMaskFilter.Blur.NORMAL));
        canvas.drawBitmap(alpha, new Rect(0, 0, alpha.getWidth(), alpha.getHeight()),
                new Rect(0, 0, src.getWidth(), src.getHeight()), paint);
        return result;
    }

    /**
     * Builds the stroke as a dilation of the shape's alpha filled with strokeColor, on a canvas
     * padded by strokeWidth on every side. Dilation is done as two one-dimensional maximum passes,
     * vertical then horizontal, which together grow each covered pixel into a square of side 2 ×
     * reach + 1.
     */
    public Bitmap createStrokeBitmap(Bitmap src, float scale) {
        float width = shapeWidth;
        float padding = strokeWidth * 2;
        Bitmap result = Bitmap.createBitmap((int) ((width + padding) * scale), (int) ((shapeHeight + padding) * scale), Bitmap.Config.ARGB_8888);
        Bitmap alpha = src.extractAlpha();
        Canvas canvas = new Canvas(result);
        canvas.save();
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        float offset = strokeWidth * scale;
        canvas.translate(offset, offset);
        canvas.drawBitmap(alpha, new Rect(0, 0, alpha.getWidth(), alpha.getHeight()),
                new Rect(0, 0, src.getWidth(), src.getHeight()), paint);
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        result.getPixels(pixels, 0, w, 0, 0, w, h);
        float strokeSize = strokeWidth;
        // Reach in bitmap pixels, at least 1: a stroke of 2 at scale 1.5 gives 3.
        int reach = (int) Math.max(1.0f, Math.min(scale, scale) * strokeSize);
        // vertical dilation: original alpha is kept in the alpha channel, dilated value goes to red
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The array is written back only at the end, so channels hold intermediate values:
                // each overwritten pixel keeps its original alpha in the alpha channel, which
                // later rows still read.
                int idx = y * w + x;
                int alphaValue = Color.alpha(pixels[idx]);
                int end = Math.min(y + reach, h - 1);
                int k = Math.max(y - reach, 0);
                int dilated = alphaValue;
                for (; k <= end; k++) {
                    dilated = Math.max(dilated, Color.alpha(pixels[k * w + x]));
                    if (dilated == 255) {
                        break;
                    }
                }
                pixels[idx] = Color.argb(alphaValue, dilated, 255, 255);
            }
        }
        // horizontal dilation of the red channel into green
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rowStart = y * w;
                int idx = rowStart + x;
                // The red channel keeps the vertical result for neighbors to the right, while the
                // horizontal result goes into green.
                int red = Color.red(pixels[idx]);
                int end = Math.min(x + reach, w - 1);
                int k = Math.max(x - reach, 0);
                int dilated = red;
                for (; k <= end; k++) {
                    dilated = Math.max(dilated, Color.red(pixels[rowStart + k]));
                    if (dilated == 255) {
                        break;
                    }
                }
                pixels[idx] = Color.argb(255, red, dilated, 255);
            }
        }
        // The combined dilation in green becomes the alpha of the stroke color.
        int red = Color.red(strokeColor);
        int green = Color.green(strokeColor);
        int blue = Color.blue(strokeColor);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int idx = y * w + x;
                pixels[idx] = Color.argb(Color.green(pixels[idx]), red, green, blue);
            }
        }
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Applies the camera about the center of the padded content box: for 300 × 200 the matrix is
     * moved by (-150, -100) before and (150, 100) after. The halves use integer division.
     */
    public void applyCameraTransform(Canvas canvas, Camera camera) {
        camera.getMatrix(transformMatrix);
        transformMatrix.preTranslate(-(getWidth() - getPaddingLeft() - getPaddingRight()) / 2,
                -(getHeight() - getPaddingTop() - getPaddingBottom()) / 2);
        transformMatrix.postTranslate((getWidth() - getPaddingLeft() - getPaddingRight()) / 2,
                (getHeight() - getPaddingTop() - getPaddingBottom()) / 2);
        canvas.concat(transformMatrix);
    }

    /**
     * Rejects null, recycled and empty bitmaps before any drawing uses them.
     */
    public boolean isBitmapValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }

    /**
     * Draws the blurred alpha of src, then draws src with SRC_IN so its colors appear only within
     * that blurred coverage; the paint keeps the blur filter for the second draw as well.
     */
    public Bitmap createBlurredBitmap(Bitmap src, int radius) {
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setDither(true);
        Canvas canvas = new Canvas();
        canvas.setBitmap(result);
        paint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
        canvas.drawBitmap(src.extractAlpha(), 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, 0, 0, paint);
        return result;
    }

    @Override
    public void invalidate() {
        // Blocked while restoreState is applying settings; the other invalidate and layout
        // overrides below follow the same rule.
        if (!layoutSuppressed) {
            super.invalidate();
        }
    }

    @Override
    public void invalidate(int l, int t, int r, int b) {
        if (!layoutSuppressed) {
            super.invalidate(l, t, r, b);
        }
    }

    @Override
    public void invalidate(Rect dirty) {
        if (!layoutSuppressed) {
            super.invalidate(dirty);
        }
    }

    @Override
    public void postInvalidate() {
        if (!layoutSuppressed) {
            super.postInvalidate();
        }
    }

    @Override
    public void postInvalidate(int left, int top, int right, int bottom) {
        if (!layoutSuppressed) {
            super.postInvalidate(left, top, right, bottom);
        }
    }

    @Override
    public void requestLayout() {
        if (!layoutSuppressed) {
            super.requestLayout();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs and reports the logical size, at least the minimum dimensions.
        setMeasuredDimension((int) Math.max(minWidth, shapeWidth), (int) Math.max(minHeight, shapeHeight));
    }

    public int getShadow_radius() {
        // Truncates the float radius.
        return (int) shadowRadius;
    }

    public int getShadow_dx() {
        return shadowDx;
    }

    public int getShadow_dy() {
        return shadowDy;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public int getInnerShadow_radius() {
        return innerShadowRadius;
    }

    public int getInnerShadow_dx() {
        return innerShadowDx;
    }

    public int getInnerShadow_dy() {
        return innerShadowDy;
    }

    public int getInnerShadowColor() {
        return innerShadowColor;
    }

    public int getStrokeColor() {
        return this.strokeColor;
    }

    public int getStrokeRadius() {
        return this.strokeWidth;
    }

    public boolean getStrokeEnabled() {
        return this.strokeEnabled;
    }

    public int getRemoveColorBlur() {
        return this.removeColorBlur;
    }

    /**
     * With copy false the live list is returned, and changes to it affect the next render; with
     * copy true each entry is duplicated.
     */
    public ArrayList<ColorTolerance> getRemoveColorPairs(boolean copy) {

        if (!copy) {
            return this.removeColorPairs;
        } else {
            ArrayList<ColorTolerance> newPairs = new ArrayList<>(this.removeColorPairs.size());
            for (ColorTolerance p : removeColorPairs) {
                newPairs.add(new ColorTolerance(p.color, p.tolerance));
            }
            return newPairs;
        }

    }

    public float getShapeHeight() {
        return shapeHeight;
    }

    public float getShapeWidth() {
        return shapeWidth;
    }

    public ImageSource getImageSource() {
        // Returns a copy so callers cannot change the stored source.
        return this.imageSource.copy();
    }

    public int getShapeOpacity() {
        return shapeOpacity;
    }

    public int getTextureScale() {
        return textureScale;
    }

    public ImageSource getTextureSrc() {
        return textureSource.copy();
    }

    public int getTextRotationX() {
        return textRotationX;
    }

    public int getTextRotationY() {
        return textRotationY;
    }


    public int getShapeType() {
        return shapeType;
    }

    public Gradient getColorOverlayGradient() {
        return colorOverlayGradient;
    }

    public int getColorOverlayFillType() {
        return colorOverlayFillType;
    }

    public int getColorOverlayColor() {
        return colorOverlayColor;
    }

    public Gradient getThreeDDepthGradientFill() {
        return threeDDepthGradient;
    }

    public int getThreeDDepthColorFill() {
        return threeDDepthColor;
    }

    public int getThreeDDepthFillType() {
        return threeDDepthFillType;
    }

    /**
     * The crop rotation of the source image, not the view's rotation.
     */
    public int getBitmapInRotation() {
        return cropRotation;
    }

    public boolean getShadowEnabled() {
        return shadowEnabled;
    }

    public boolean getInnerShadowEnabled() {
        return innerShadowEnabled;
    }

    public int getSaturation() {
        return saturation;
    }

    public int getBrightness() {
        return brightness;
    }

    public int getContrast() {
        return contrast;
    }

    public int getHue() {
        return hue;
    }

    public int getThreeDViewType() {
        return threeDViewType;
    }

    public int getThreeDDepthDarken() {
        return threeDDepthDarken;
    }

    public int getThreeDQuality() {
        return threeDQuality;
    }

    public int getThreeDObliqueAngle() {
        return threeDObliqueAngle;
    }

    public int getEmbossLightAngle() {
        return embossLightAngle;
    }

    public int getEmbossIntensity() {
        return embossIntensity;
    }

    public int getEmbossAmbient() {
        return embossAmbient;
    }

    public int getEmbossHardness() {
        return embossHardness;
    }

    public int getEmbossBevel() {
        return embossBevel;
    }

    public int getThreeDLightingIntensity() {
        return threeDLightingIntensity;
    }

    public int getThreeDLightingShadow() {
        return threeDLightingShadow;
    }

    public int getThreeDLightingSpecularHardness() {
        return threeDLightingSpecular;
    }

    public Bitmap getBitmapToDraw() {
        // Falls back to the plain render when emboss is off or has not been built yet.
        if (embossEnabled && embossBitmap != null) {
            return embossBitmap;
        } else {
            return renderBitmap;
        }
    }

    /**
     * Returns null when 3D lighting is off, which leaves depth layers unlit. Ambient is (100 −
     * shadow) / 100, so the default 10 gives 0.9; the blur radius is fixed at 10.
     */
    private EmbossMaskFilter getCurr3DEmbossEffect() {
        if (threeDLightingEnabled) {

            double LightingAngle = Math.toRadians(embossLightAngle);
            float ambient = (float) (100 - threeDLightingShadow) / 100;
            float lightingIntensity = (float) threeDLightingIntensity / 100;

            EmbossMaskFilter filter = new EmbossMaskFilter(
                    new float[]{(float) (-1.0 * Math.cos(LightingAngle)), (float) Math.sin(LightingAngle), lightingIntensity},
                    ambient,
                    (float) (threeDLightingSpecular * 6) / 100,
                    10
            );
            return filter;
        }
        return null;
    }

    public boolean isShapeOpacityShadowInclude() {
        return opacityShadowInclude;
    }

    public boolean isRemoveColorEnabled() {
        return this.removeColorEnabled;
    }

    public boolean isPerspectiveEnabled() {
        return this.perspectiveEnabled;
    }

    public boolean isThreeDEnabled() {
        return this.threeDEnabled;
    }

    public boolean isThreeDLightingEnabled() {
        return this.threeDLightingEnabled;
    }

    public int getThreeDDepth() {
        return this.threeDDepth;
    }

    /**
     * With a handle size of 30 px the width must reach 90 px before the bottom edge handle is
     * shown and can be hit.
     */
    public boolean isWideEnough() {
        return shapeWidth >= handleSize * 3;
    }

    public boolean isTallEnough() {
        return shapeHeight >= handleSize * 3;
    }

    public boolean isPlaceholderImage() {
        // Detects the asset-folder image at "misc/empty" used with shape type 1.
        return this.imageSource.hasSource() && this.imageSource.path.equals("misc/empty") && getShapeType() == 1;
    }

    /**
     * Hides the shape only if it is visible, and marks the hiding so unhideIfHiddenByLayer can
     * undo just this case.
     */
    public void hideTemporarily() {
        if (!this.hidden) {
            setHidden(true);
            this.hiddenByLayer = true;
        }
    }

    /**
     * Touch radius of the handles: handleSize for shapes whose longer side exceeds twice it,
     * otherwise 0.3 of the longer side. With a handle size of 30 px a 40 × 40 shape gets 12.
     */
    public float getBigRadius() {
        float maxSize = Math.max(shapeWidth, shapeHeight);

        if (maxSize > handleSize * 2) {
            return handleSize;
        } else {
            return maxSize * 0.3f;
        }
    }

    public void unhideIfHiddenByLayer() {
        if (this.hiddenByLayer) {
            setHidden(false);
            this.hiddenByLayer = false;
        }
    }

    /**
     * Schedules a full re-render on the next draw; during a gesture onDraw defers it until touch
     * up.
     */
    public void markDirty() {
        this.needsRedraw = true;
        invalidate();
    }

    public final void loadBezierMask() {
        // Decodes only when the bounds key "BcR2" exists; that key gives bezierBounds and every
        // other key in the bundle is read as one path.
        if (bezierMaskBundle != null && bezierMaskBundle.getStringArrayList("BcR2") != null) {
            bezierMaskPath = new ArrayList<>();
            for (String s : bezierMaskBundle.keySet()) {
                ArrayList<String> sList = bezierMaskBundle.getStringArrayList(s);
                if ("BcR2".equals(s)) {
                    bezierBounds = GraphicsUtils.rectFromStrings(sList);
                } else {
                    bezierMaskPath.add(BrushStroke.pathFromList(sList));
                }
            }
        }
    }

    public final void loadTextureBitmap() {
        // Only local-file textures are loaded; other source types leave textureBitmap null and
        // onDraw then draws no texture.
        if (textureSource.sourceType == ImageSource.SourceType.local_file) {
            try {
                int[] szArray = GraphicsUtils.getFileImageSize(textureSource.path);
                szArray[0] *= (renderScaled) ? textureCrop.width() / 100f : 1;
                szArray[1] *= (renderScaled) ? textureCrop.height() / 100f : 1;
                Bitmap bitmap = GraphicsUtils.loadBitmapFile(
                        textureSource.path,
                        GraphicsUtils.calculateInSampleSize(
                                szArray[0], szArray[1], (int) (shapeWidth * getRenderScaleF()), (int) (shapeHeight * getRenderScaleF())
                        )
                );

                // Applies the texture crop, crop type and flips to the decoded bitmap.
                bitmap = GraphicsUtils.transformBitmap(
                        bitmap,
                        textureCrop,
                        textureCropType,
                        textureFlipX,
                        textureFlipY
                );

                textureBitmap = bitmap;
            } catch (Exception e) {
                textureBitmap = null;
            }
        }
    }

    public boolean isBezierMaskEnabled() {
        return bezierMaskEnabled;
    }

    public boolean isBezierMaskIn() {
        return bezierMaskIn;
    }

    public boolean isEmbossEnabled() {
        return embossEnabled;
    }

    public boolean isColorOverlayEnabled() {
        return colorOverlayEnabled;
    }

    /**
     * Uses the decoded bitmap when present, otherwise reads the size from the file or asset
     * without keeping a bitmap, and returns 1 × 1 on any failure.
     */
    public int[] getCurrBitmapDimensions() {
        int[] resolution;
        if (currBitmap != null) {
            resolution = new int[]{
                    currBitmap.getWidth(),
                    currBitmap.getHeight()
            };
        } else {
            try {
                if (this.imageSource.sourceType != ImageSource.SourceType.assets) {
                    resolution = GraphicsUtils.getFileImageSize(imageSource.path);
                } else {
                    // For an asset folder the first listed entry is measured.
                    String imgPath = imageSource.assetFolder ? imageSource.path + "/" + getContext().getAssets().list(imageSource.path)[0] : imageSource.path;
                    resolution = GraphicsUtils.getAssetImageSize(imgPath, getContext());
                }
            } catch (Exception e) {
                resolution = new int[]{1, 1};
            }
        }
        return resolution;
    }

    public boolean isThreeDStrokeInclude() {
        return threeDStrokeInclude;
    }

    public boolean isTextureMaintainAspect() {
        return textureMaintainAspect;
    }

    public boolean isThreeDDepthColorAuto() {
        return threeDDepthColorAuto;
    }

    public Bitmap getCurrBitmap() {
        return currBitmap;
    }

    /**
     * Returns 0 when tilt is frozen, the angle unchanged when 3D is off, 0 in oblique mode and the
     * angle limited to ±80 in perspective mode, so 95 becomes 80.
     */
    public final int clampRotation(int degrees, boolean imposeLimits) {
        if ((imposeLimits && rotationFreezeX) || (!imposeLimits && rotationPending)) {
            return 0;
        }

        if (!threeDEnabled) {
            return degrees;
        }
        int result = degrees;
        if (threeDViewType == 3) {
            result = 0;
        } else if (threeDViewType == 1) {
            if (degrees > 80) {

                result = 80;
            } else if (degrees < -80) {
                result = -80;
            }
        }

        return result;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public float getRenderScaleF() {
        // 1 except during scaled rendering.
        return (renderScaled) ? renderScale : 1;
    }

    /**
     * The zoom factor is not allowed below 1, so zooming out does not enlarge drag steps.
     */
    public float getZoomFactor() {
        float factor = 1;
        TattooZoomWidget zoomWidget = TattooMainActivity.canvasInfo.zoomWidget;
        if (zoomWidget != null) {
            factor = zoomWidget.getZoomFactor();
            factor = Math.max(factor, 1);
        }
        return factor;
    }

    /**
     * Methodless marker types; the held objects are cast to LayerView for layersListener and to
     * EditorModel for both touch listeners.
     */
    public interface LayersListener {
    }

    public interface TouchListener {
    }

    public interface NewTouchListener {
    }

    /**
     * A color to remove and its tolerance; removeColorFromBitmap compares the squared tolerance
     * against a weighted squared color distance.
     */
    public static class ColorTolerance {
        public int color;
        public int tolerance;

        public ColorTolerance(int color, int tolerance) {
            this.color = color;
            this.tolerance = tolerance;
        }
    }
}
