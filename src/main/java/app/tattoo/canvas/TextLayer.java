/*
 * Draws and edits one text layer of the tattoo canvas. Every setter stores its value and then
 * calls rebuild, which derives the padding, the wrap width, the StaticLayout, the view size, the
 * fill shader, the pivot and the shown rotation from the fields. onDraw and renderBitmap both
 * paint through drawText, which applies the mask clip, the opacity and the depth, outline and fill
 * passes in that order. accept turns touches into move, scale and rotate gestures; on release it
 * records the starting geometry in the history under text_action. The static
 * TattooMainActivity.canvasInfo supplies the container size, zoom and snapping, and when it is
 * null each of these falls back to 1 or no effect.
 */
package app.tattoo.canvas;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import app.common.main.fontpicker.FontSpan;
import app.editor.core.history.HistoryActionType;
import app.fontpicker.FontItem;
import app.shape.BrushStroke;
import app.tattoo.ui.EditorModel;
import app.tattoo.ui.GradientDialog;
import app.tattoo.ui.GraphicsUtils;
import app.tattoo.ui.SnapRotationView;
import app.tattoo.ui.TouchData;
import app.ui.crop.ImageSource;
import app.ui.crop.ZoomController;
import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;
import jalteno.tattoomaker.fonttattoodesign.TattooZoomWidget;
import o.c.a.g3.segments.Marker;
import o.c.a.g3.segments.SpanSet;

/**
 * A text layer on the canvas: the text, wrapped at max px when max > 0, in its size (sp), colour
 * and alignment, with a font per character range (fonts), optionally filled with an image
 * (texture) and clipped by bezier mask paths. Selected, it shows a frame, a corner handle that
 * scales the text and a handle beyond the bottom-left corner that turns it. Its state goes to and
 * from a Bundle (toBundle / applyState) for projects, text styles and undo.
 */
public class TextLayer extends SnapRotationView {

    /** The canvas that selects this layer when it is touched. */
    public interface TouchListener {
    }

    public interface NewTouchListener {
    }

    /** A row of the layers panel, redrawn when this layer changes. */
    public interface TextLayerListener {
    }

    /**
     * Passed to EditorModel.onTextTouch when an unselected layer is tapped.
     */
    public int layerId;
    /**
     * Written into every saved bundle and used as the key for history records of this layer.
     */
    public String textReference;
    public String text = "";
    /**
     * Scaled by density in rebuild: 30 on a density-2 screen gives a 60 px paint size.
     */
    public float textSize = 30f;
    public int textColor = Color.BLACK;
    public int textAlign = Gravity.CENTER;
    /**
     * Includes both paddings: with max 300 and pad 44, the text wraps at 212 px. When 0, no width
     * is given, so each paragraph is laid out on one line.
     */
    public int max;
    /**
     * Each Marker holds a character span and a FontItem. The tag's name is what gets saved, and
     * its typeface is what gets drawn.
     */
    public SpanSet fonts = new SpanSet();
    /**
     * Kept even while the view itself is shown unrotated, so the angle returns once the flags
     * below clear.
     */
    public int rotation;

    public boolean selected;
    public boolean hidden;
    public boolean locked;
    public TouchListener touchListener;
    public NewTouchListener touchListenerNew;
    public TextLayerListener layersListener;

    /** Rotation held back (shown as 0) while a tool edits the layer unrotated. */
    public boolean rotationPending;
    /**
     * Like rotationPending and pathMode, this forces the shown rotation to 0 in rebuild and
     * applyRotation while rotation keeps its value.
     */
    public boolean snapRotationFrozen;
    public boolean snapRotationEnabled = true;
    public boolean pathMode;
    /**
     * While true, drawText skips the mask clip, so the whole text shows during curve editing.
     */
    public boolean bezierEditing;
    public boolean bezierAttached;
    /** Saved bezier mask curves (BezierView's bundle), kept with the layer. */
    public Bundle savedState;
    /**
     * In the coordinates of bezierBounds. drawText maps them onto the layer's current size.
     */
    public ArrayList<Path> bezierMaskPaths = new ArrayList<>();

    public ImageSource textureSource;
    /**
     * Percent of the image on each axis; the default covers the whole image.
     */
    public RectF textureCrop = new RectF(0, 0, 100, 100);
    public int textureRotation;
    public boolean textureFlipX, textureFlipY;
    /**
     * Derived from the source, crop, rotation and flips by applySource. It is never saved:
     * toBundle stores those inputs instead.
     */
    public Bitmap textureBitmap;

    /**
     * While true, onDraw leaves out the frame and handles.
     */
    public boolean renderScaled;
    public float renderScale = 1;

    /** Look set by the text panels: opacity (percent), fill (1 solid colour, 2 gradient), outline
     * (width in dp, colour), shadow (blur, offsets in dp, colour), 3D depth (dp, colour), letter
     * spacing (hundredths of an em), line spacing (percent) and texture size (10 = the layer's
     * size) with or without the image's ratio. */
    public int opacity = 100;
    public int fillType = 1;
    public GradientDialog.Gradient gradient;
    public int strokeWidth;
    public int strokeColor = Color.WHITE;
    public int shadowRadius, shadowDx, shadowDy;
    public int shadowColor = 0x99000000;
    public int depth;
    public int depthColor = Color.DKGRAY;
    public int letterSpacing;
    public int lineSpacing = 100;
    public int textureSize = 10;
    public boolean textureKeepRatio = true;
    /** The layer's bounds the bezier mask paths were drawn for. */
    public RectF bezierBounds;
    /** padding plus the room the outline, shadow and 3D need. */
    public float pad;

    /**
     * The view size in px, including pad on each side. Both start at 1 until the first rebuild.
     */
    public float layerWidth = 1, layerHeight = 1;
    /**
     * One paint serves the layout and every draw pass. drawPass changes its style and colour and
     * then puts them back, so the passes stay independent.
     */
    public final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Null until the first rebuild; onDraw draws nothing while it is null.
     */
    public StaticLayout layout;
    public final float density;
    public final float padding;

    public static final int MODE_NONE = -1, MODE_MOVE = 0, MODE_SCALE = 1, MODE_ROTATE = 2;
    public int touchMode = MODE_NONE;
    /**
     * Snapshot taken on ACTION_DOWN. Moves are measured from it, and on release the start values
     * become the undo target.
     */
    public float lastRawX, lastRawY, startX, startY, startSize, startDistance, startAngle;
    public int startRotation;
    public int startMax;

    /**
     * Calls rebuild so the layer has a size before it is first measured.
     */
    public TextLayer(Context context, int color, String reference) {
        super(context);
        // density is set before initPaints, which sizes the frame stroke and dashes in dp.
        density = context.getResources().getDisplayMetrics().density;
        padding = 6 * density;
        initPaints();
        textReference = reference;
        textColor = color;
        text = context.getString(R.string.text_layer_default);
        rebuild();
    }

    /**
     * From a saved layer. With isState the bundle is a state of a layer being copied or kept: the
     * given reference is used and the position is left to the caller; otherwise the saved
     * reference, when there is one, is kept.
     */
    public TextLayer(Context context, Bundle state, boolean isState, String reference) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        padding = 6 * density;
        initPaints();
        // With isState, or when the saved reference is missing, the given reference is used;
        // otherwise the saved one is used.
        textReference = isState || state.getString("textReference") == null ? reference : state.getString("textReference");
        applyState(state, isState, false);
    }

    /**
     * setWillNotDraw(false) makes sure onDraw is called. The frame is a 1.5 dp dashed stroke, 6 dp
     * on and 4 dp off.
     */
    public void initPaints() {
        setWillNotDraw(false);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(1.5f * density);
        framePaint.setColor(0xFF4CB9F6);
        framePaint.setPathEffect(new DashPathEffect(new float[]{6 * density, 4 * density}, 0));
        handlePaint.setColor(0xFF4CB9F6);
    }

    // ---- state ----

    public Bundle toBundle() {
        // The size and rotation are stored as strings and read back with parseFloat. The position
        // is truncated to whole px. The container size is stored so applyState can rescale for
        // another canvas size.
        Bundle bundle = new Bundle();
        bundle.putString("textReference", textReference);
        bundle.putString("textValue", text);
        bundle.putString("textSize", String.valueOf(textSize));
        bundle.putInt("textColor", textColor);
        bundle.putInt("textAlign", textAlign);
        bundle.putInt("textMax", max);
        bundle.putInt("textX", (int) getX());
        bundle.putInt("textY", (int) getY());
        bundle.putString("textRotation", String.valueOf(rotation));
        bundle.putInt("textOldContainerWidth", containerWidth());
        bundle.putInt("textOldContainerHeight", containerHeight());
        bundle.putBoolean("objectHidden", hidden);
        bundle.putBoolean("objectLocked", locked);
        Bundle intervals = new Bundle();
        int i = 0;
        for (Marker marker : fonts.segments) {
            // Markers without a font name are left out, so those ranges come back with no font.
            if (marker.tag == null || marker.tag.name == null) {
                continue;
            }
            Bundle interval = new Bundle();
            interval.putInt("textsIntervalsStart", marker.span.start);
            interval.putInt("textsIntervalsEnd", marker.span.end);
            interval.putString("textsIntervalsFont", marker.tag.name);
            // The keys are i0, i1 and so on; readFonts walks the key set without relying on the
            // names.
            intervals.putBundle("i" + (i++), interval);
        }
        bundle.putBundle("textsIntervals", intervals);
        // Texture keys are written only with a usable source. When they are missing, applyState
        // clears the texture.
        if (textureSource != null && textureSource.hasSource()) {
            bundle.putBundle("textTexture", textureSource.toBundle());
            bundle.putStringArrayList("textTextureCrop", GraphicsUtils.rectToStringList(textureCrop));
            bundle.putInt("textTextureRotation", textureRotation);
            bundle.putBoolean("textTextureFlipX", textureFlipX);
            bundle.putBoolean("textTextureFlipY", textureFlipY);
        }
        if (savedState != null) {
            bundle.putBundle("textBezierMask", savedState);
        }
        bundle.putInt("textOpacity", opacity);
        bundle.putInt("textFillType", fillType);
        // Without a gradient no key is written, and a reload sets gradient to null.
        if (gradient != null) {
            bundle.putString("textGradient", gradient.serialize());
        }
        bundle.putInt("textStrokeWidth", strokeWidth);
        bundle.putInt("textStrokeColor", strokeColor);
        bundle.putInt("textShadowRadius", shadowRadius);
        bundle.putInt("textShadowDx", shadowDx);
        bundle.putInt("textShadowDy", shadowDy);
        bundle.putInt("textShadowColor", shadowColor);
        bundle.putInt("textDepth", depth);
        bundle.putInt("textDepthColor", depthColor);
        bundle.putInt("textLetterSpacing", letterSpacing);
        bundle.putInt("textLineSpacing", lineSpacing);
        bundle.putInt("textTextureSize", textureSize);
        bundle.putBoolean("textTextureRatio", textureKeepRatio);
        return bundle;
    }

    /**
     * Restores a saved state. Positions are scaled from the saved container size to the current
     * one. isState leaves the position as it is; styleOnly (a text style applied to this layer)
     * keeps the text and the place and takes everything else. A geometry-only record ("8PDnq")
     * restores just place, size and rotation.
     */
    public void applyState(Bundle state, boolean isState, boolean styleOnly) {
        // A null state changes nothing and skips rebuild.
        if (state == null) {
            return;
        }
        // Missing container keys read as 0, which gives a scale of 1 below.
        int oldWidth = state.getInt("textOldContainerWidth");
        int oldHeight = state.getInt("textOldContainerHeight");
        boolean known = TattooMainActivity.canvasInfo != null;
        // Example: saved at 1000×800 and shown at 500×800 gives scaleX 0.5 and scaleY 1, so x 200
        // becomes 100 and scale is 0.5; textSize 30 becomes 15 and max is scaled by scaleX.
        float scaleX = known && oldWidth > 0 ? (float) containerWidth() / oldWidth : 1f;
        float scaleY = known && oldHeight > 0 ? (float) containerHeight() / oldHeight : 1f;
        float scale = Math.min(scaleX, scaleY);
        // Only a full restore moves and turns the layer; copies and styles keep the place the
        // caller gives them.
        if (!isState && !styleOnly) {
            setX(state.getInt("textX") * scaleX);
            setY(state.getInt("textY") * scaleY);
            applyRotation((int) parseFloat(state.getString("textRotation"), 0));
        }
        // Size and wrap width are rescaled on every path, including geometry-only records and
        // styles.
        textSize = parseFloat(state.getString("textSize"), textSize) * scale;
        max = (int) (state.getInt("textMax", max) * scaleX);
        // A geometry-only record holds just the start values that accept recorded, so all of the
        // look is skipped.
        if (!state.getBoolean("8PDnq")) {
            if (!styleOnly) {
                text = state.getString("textValue", text);
                // With isState both flags become false, so a copied layer starts visible and
                // unlocked.
                hidden = !isState && state.getBoolean("objectHidden");
                locked = !isState && state.getBoolean("objectLocked");
            }
            textColor = state.getInt("textColor", textColor);
            textAlign = state.getInt("textAlign", textAlign);
            // text is set first because readFonts uses its length. With styleOnly, every saved
            // font is stretched over the whole text.
            fonts = readFonts(state.getBundle("textsIntervals"), styleOnly);
            Bundle texture = state.getBundle("textTexture");
            if (texture != null) {
                ArrayList<String> crop = state.getStringArrayList("textTextureCrop");
                // applySource reloads the bitmap and rebuilds. A missing crop means the full
                // image.
                applySource(new ImageSource(texture), state.getInt("textTextureRotation"),
                        crop != null ? GraphicsUtils.rectFromStrings(crop) : new RectF(0, 0, 100, 100),
                        state.getBoolean("textTextureFlipX"), state.getBoolean("textTextureFlipY"));
            } else {
                textureSource = null;
                textureBitmap = null;
            }
            // Replaced even when absent, so a state without a mask drops the current one once
            // loadBezierMask runs.
            savedState = state.getBundle("textBezierMask");
            // Unlike colour and alignment, which keep their current values, missing look keys
            // reset to the field defaults.
            opacity = state.getInt("textOpacity", 100);
            fillType = state.getInt("textFillType", 1);
            String serialized = state.getString("textGradient");
            gradient = serialized != null ? new GradientDialog.Gradient(serialized) : null;
            strokeWidth = state.getInt("textStrokeWidth", 0);
            strokeColor = state.getInt("textStrokeColor", Color.WHITE);
            shadowRadius = state.getInt("textShadowRadius", 0);
            shadowDx = state.getInt("textShadowDx", 0);
            shadowDy = state.getInt("textShadowDy", 0);
            shadowColor = state.getInt("textShadowColor", 0x99000000);
            depth = state.getInt("textDepth", 0);
            depthColor = state.getInt("textDepthColor", Color.DKGRAY);
            letterSpacing = state.getInt("textLetterSpacing", 0);
            lineSpacing = state.getInt("textLineSpacing", 100);
            textureSize = state.getInt("textTextureSize", 10);
            textureKeepRatio = state.getBoolean("textTextureRatio", true);
        }
        // Runs after all fields are read, since the layout, size and shader depend on them.
        rebuild();
        // A geometry-only record keeps the current mask paths.
        if (!state.getBoolean("8PDnq")) {
            loadBezierMask();
        }
    }

    /** Mask paths from savedState: "BcR2" holds the bounds they were drawn in, the other keys
     * (but the "st" style entries) one curve each. Without it the text is not masked. */
    public void loadBezierMask() {
        // A new list is made instead of clearing the old one, so a list handed in through
        // setBezierMaskPath is left untouched.
        bezierMaskPaths = new ArrayList<>();
        bezierBounds = null;
        // Without the BcR2 bounds, no paths are loaded even if curves are stored.
        if (savedState != null && savedState.getStringArrayList("BcR2") != null) {
            bezierBounds = GraphicsUtils.rectFromStrings(savedState.getStringArrayList("BcR2"));
            for (String key : savedState.keySet()) {
                // Keys ending in st are skipped, and every other key holding a string list becomes
                // one path. Their order does not matter because all paths join into one clip.
                if (!"BcR2".equals(key) && !key.endsWith("st") && savedState.getStringArrayList(key) != null) {
                    bezierMaskPaths.add(BrushStroke.pathFromList(savedState.getStringArrayList(key)));
                }
            }
        }
        // Only a redraw is needed, since the mask does not change the layer size.
        invalidate();
    }

    public SpanSet readFonts(Bundle intervals, boolean wholeText) {
        SpanSet set = new SpanSet();
        if (intervals == null) {
            return set;
        }
        for (String key : intervals.keySet()) {
            Bundle interval = intervals.getBundle(key);
            if (interval == null) {
                continue;
            }
            String font = interval.getString("textsIntervalsFont");
            // A missing start or end reads as 0, giving an empty range that styledText skips.
            int start = wholeText ? 0 : interval.getInt("textsIntervalsStart");
            int end = wholeText ? text.length() : interval.getInt("textsIntervalsEnd");
            // A typeface is loaded for each interval, even when several intervals use the same
            // font.
            set.insertMarker(new Marker(start, end, new FontItem(font, loadTypeface(getContext(), font))));
        }
        return set;
    }

    /**
     * Tries the name as an asset path, then as a file path, and falls back to the default
     * typeface. A null name goes straight to the default.
     */
    public static Typeface loadTypeface(Context context, String name) {
        if (name == null) {
            return Typeface.DEFAULT;
        }
        try {
            return Typeface.createFromAsset(context.getAssets(), name);
        } catch (Exception e) {
            try {
                return Typeface.createFromFile(name);
            } catch (Exception ex) {
                return Typeface.DEFAULT;
            }
        }
    }

    /**
     * A null or unparsable value, such as "abc", yields the fallback.
     */
    public static float parseFloat(String value, float fallback) {
        try {
            return value == null ? fallback : Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** A picture of the saved text, drawn with text size sizePx (for style thumbnails). */
    public static Bitmap renderBitmap(Bundle state, Activity activity, int sizePx) {
        // isState leaves the position unset and clears hidden and locked, so the picture always
        // shows the text.
        TextLayer layer = new TextLayer(activity, state, true, state.getString("textReference"));
        // Divided by density so that rebuild's textSize * density gives exactly sizePx. For
        // example, 90 px at density 3 is stored as 30.
        layer.textSize = sizePx / layer.density;
        // With no wrap width, the bitmap takes the text's natural width.
        layer.max = 0;
        layer.rebuild();
        // At least 1×1, since Bitmap.createBitmap rejects a zero size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) layer.layerWidth), Math.max(1, (int) layer.layerHeight),
                Bitmap.Config.ARGB_8888);
        // drawText is used instead of onDraw, so no frame or handles appear.
        layer.drawText(new Canvas(bitmap));
        return bitmap;
    }

    // ---- content ----

    /** New text; keepFonts keeps the font ranges (cut to the new length), else the first font
     * covers the whole text. A max of -1 keeps the wrap width. */
    public void setText(String value, boolean keepFonts, int max) {
        // The old length must be read before text is replaced, because replaceEnd needs it.
        int oldLength = text.length();
        text = value == null ? "" : value;
        if (keepFonts) {
            // Fonts keep their characters: ranges past the new end are cut back (keeping their
            // font), and a range that reached the old end grows with the text.
            fonts.replaceEnd(oldLength, Math.max(oldLength, text.length()));
            // Example: "Hello world" with fonts on 0–5 and 5–11, replaced by "Hi", keeps 0–2 and
            // drops the range starting at 5.
            SpanSet kept = new SpanSet();
            for (Marker marker : fonts.segments) {
                if (marker.span.start < text.length()) {
                    Marker clamped = new Marker(marker.span.start, Math.min(marker.span.end, text.length()), marker.tag);
                    kept.segments.add(clamped);
                }
            }
            fonts = kept;
        } else {
            // A missing first range or tag leaves no font ranges, so the text draws in the paint's
            // typeface.
            Marker first = fonts.segments.isEmpty() ? null : fonts.segments.get(0);
            fonts = new SpanSet();
            if (first != null && first.tag != null) {
                fonts.insertMarker(new Marker(0, text.length(), first.tag));
            }
        }
        // The sentinel -1 leaves the wrap width as it is; other values, including negatives, are
        // stored unchanged.
        if (max != -1) {
            this.max = max;
        }
        rebuild();
    }

    public void setTextAlign(int gravity) {
        textAlign = gravity;
        rebuild();
    }

    public void setTextSize(float size) {
        textSize = size;
        rebuild();
    }

    public void setTextColor(int color) {
        textColor = color;
        rebuild();
    }

    /** Wrap width in px; 0 = one line per paragraph. */
    public void setMax(int max) {
        // Negative widths become 0, meaning no wrapping.
        this.max = Math.max(0, max);
        rebuild();
    }

    /** A copy of the font ranges, so a font picker that is cancelled leaves the layer as it is. */
    public SpanSet getFonts() {
        return fonts.copy();
    }

    public void setTextFont(SpanSet set) {
        // Copied so later edits to the caller's set don't reach the layer.
        fonts = set == null ? new SpanSet() : set.copy();
        rebuild();
    }

    /** Fills the text with the image, cropped (percent rect), turned and mirrored. */
    public void applySource(ImageSource source, int rotation, RectF crop, boolean flipX, boolean flipY) {
        textureSource = source;
        textureCrop = crop == null ? new RectF(0, 0, 100, 100) : new RectF(crop);
        textureRotation = rotation;
        textureFlipX = flipX;
        textureFlipY = flipY;
        // Cleared first so a failed or missing load leaves no stale texture.
        textureBitmap = null;
        if (source != null && source.hasSource()) {
            try {
                Bitmap bitmap = source.sourceType == ImageSource.SourceType.assets
                        ? GraphicsUtils.loadAssetBitmap(getContext(), source.path, 1)
                        : GraphicsUtils.loadBitmapFile(source.path, 1);
                if (bitmap != null) {
                    // transformBitmap applies the crop, rotation and flips to the loaded image.
                    textureBitmap = GraphicsUtils.transformBitmap(bitmap, textureCrop, rotation, flipX, flipY);
                }
            } catch (Exception e) {
                textureBitmap = null;
            }
        }
        rebuild();
    }

    public void setBezierMaskPath(ArrayList<Path> paths) {
        // The caller's list is kept as given. The bounds are the current ones, so the paths map
        // one to one until the layer is resized.
        bezierMaskPaths = paths == null ? new ArrayList<Path>() : paths;
        bezierBounds = getBoundsRect();
        markDirty();
    }

    /** Keeps the mask curves (BezierView's bundle) with the bounds they fit; null drops the mask. */
    public void setBezierMask(Bundle curves) {
        if (curves != null) {
            // The current bounds are written into the given bundle itself, under BcR2, which
            // loadBezierMask requires.
            curves.putStringArrayList("BcR2", GraphicsUtils.rectToStringList(getBoundsRect()));
        }
        savedState = curves;
        loadBezierMask();
    }

    public void setOpacity(int percent) {
        // Clamped to 0–100. Only a redraw is needed, since opacity is applied while drawing.
        opacity = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    /** fillType 1 fills with the colour, 2 with the gradient. */
    public void setFill(int fillType, int color, GradientDialog.Gradient gradient) {
        this.fillType = fillType;
        textColor = color;
        // A null gradient keeps the previous one; a given one is copied.
        if (gradient != null) {
            this.gradient = gradient.copy();
        }
        rebuild();
    }

    public void setStroke(int width, int color) {
        // Clamped at 0. rebuild is needed because the outline widens pad.
        strokeWidth = Math.max(0, width);
        strokeColor = color;
        rebuild();
    }

    public void setShadow(int radius, int dx, int dy, int color) {
        shadowRadius = Math.max(0, radius);
        shadowDx = dx;
        shadowDy = dy;
        shadowColor = color;
        rebuild();
    }

    public void set3D(int depth, int color) {
        this.depth = Math.max(0, depth);
        depthColor = color;
        rebuild();
    }

    public void setLetterSpacing(int hundredthsOfEm) {
        // Stored in hundredths: 10 becomes a letter spacing of 0.1 em in rebuild.
        letterSpacing = hundredthsOfEm;
        rebuild();
    }

    public void setLineSpacing(int percent) {
        // At least 10 percent, which is a line spacing multiplier of 0.1.
        lineSpacing = Math.max(10, percent);
        rebuild();
    }

    public void setTextureScale(int size, boolean keepRatio) {
        // At least 1, which makes a tile one tenth of the layer's size.
        textureSize = Math.max(1, size);
        textureKeepRatio = keepRatio;
        rebuild();
    }

    /** Rebuilds the layout with this text (tools call it when pathMode changes). */
    public void refreshLayout(String value) {
        // Sets the text without adjusting the font ranges; styledText clamps them to the new
        // length.
        text = value == null ? "" : value;
        rebuild();
    }

    public void scaleBy(float factor) {
        // max is truncated, and 0 stays 0, so unwrapped text stays unwrapped.
        textSize *= factor;
        max = (int) (max * factor);
        rebuild();
    }

    public void markDirty() {
        // rebuild calls requestLayout, so it runs only on the main thread; other threads get just
        // a redraw with the old layout.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            rebuild();
        } else {
            postInvalidate();
        }
    }

    public CharSequence styledText() {
        SpannableString spannable = new SpannableString(text);
        for (Marker marker : fonts.segments) {
            if (marker.tag == null) {
                continue;
            }
            // Ranges are clamped to the text, and empty or inverted ones are skipped.
            int start = Math.max(0, Math.min(marker.span.start, text.length()));
            int end = Math.max(0, Math.min(marker.span.end, text.length()));
            if (start < end) {
                spannable.setSpan(new FontSpan(marker.tag.typeface), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    public Layout.Alignment alignment() {
        // Only the horizontal bits count. START and END are treated as LEFT and RIGHT, and any
        // other value, CENTER included, centres the text.
        int horizontal = textAlign & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (horizontal == Gravity.LEFT || horizontal == Gravity.START) {
            return Layout.Alignment.ALIGN_NORMAL;
        }
        if (horizontal == Gravity.RIGHT || horizontal == Gravity.END) {
            return Layout.Alignment.ALIGN_OPPOSITE;
        }
        return Layout.Alignment.ALIGN_CENTER;
    }

    /** Lays the text out again and resizes the view to it. */
    public void rebuild() {
        paint.setColor(textColor);
        paint.setTextSize(Math.max(1f, textSize * density));
        paint.setLetterSpacing(letterSpacing / 100f);
        // Example: density 2, outline 4, depth 3, shadow radius 5, dx 2, dy -6 gives 12 + 2 × (2 +
        // 3 + 5 + 6) = 44 px.
        pad = padding + density * (strokeWidth / 2f + depth
                + Math.max(shadowRadius + Math.max(Math.abs(shadowDx), Math.abs(shadowDy)), 0));
        CharSequence styled = styledText();
        // A wrap width loses both pads and never drops below 1 px; without one, the widest line's
        // width is rounded up.
        int width = max > 0 ? (int) Math.max(1, max - 2 * pad)
                : (int) Math.ceil(Math.max(1, Layout.getDesiredWidth(styled, paint)));
        layout = StaticLayout.Builder.obtain(styled, 0, styled.length(), paint, width)
                .setAlignment(alignment()).setLineSpacing(0, lineSpacing / 100f).build();
        layerWidth = width + 2 * pad;
        layerHeight = layout.getHeight() + 2 * pad;
        // Built after the size is known, because the texture and gradient are sized to the layer.
        paint.setShader(fillShader());
        // The pivot is the centre, so turning keeps the middle in place.
        setPivotX(layerWidth / 2f);
        setPivotY(layerHeight / 2f);
        setRotation(rotationPending || snapRotationFrozen || pathMode ? 0 : rotation);
        // Lets onMeasure report the new size.
        requestLayout();
        invalidate();
        if (layersListener instanceof View) {
            ((View) layersListener).postInvalidate();
        }
    }

    // ---- selection, visibility, listeners ----

    public void setSelectedState(boolean selected) {
        // Unchanged values skip the redraws.
        if (this.selected != selected) {
            this.selected = selected;
            if (layersListener instanceof View) {
                ((View) layersListener).postInvalidate();
            }
            invalidate();
        }
    }

    public void setHidden(boolean hidden) {
        if (this.hidden != hidden) {
            this.hidden = hidden;
            invalidate();
        }
    }

    public void setLocked(boolean locked) {
        if (this.locked != locked) {
            this.locked = locked;
            invalidate();
        }
    }

    public void setTouchEventListener(TouchListener listener) {
        touchListener = listener;
    }

    public void setTouchEventListenerNew(NewTouchListener listener) {
        touchListenerNew = listener;
    }

    public void setLayersListener(TextLayerListener listener) {
        layersListener = listener;
    }

    public RectF getBoundsRect() {
        // In the parent's coordinates, ignoring rotation.
        return new RectF(getX(), getY(), getX() + layerWidth, getY() + layerHeight);
    }

    /** Sets the rotation; it shows only while no tool holds the layer unrotated. */
    public void applyRotation(int degrees) {
        rotation = degrees;
        setRotation(rotationPending || snapRotationFrozen || pathMode ? 0 : degrees);
    }

    // ---- drawing ----

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The layout specs are ignored; the size always comes from rebuild.
        setMeasuredDimension((int) Math.ceil(layerWidth), (int) Math.ceil(layerHeight));
    }

    public float handleRadius() {
        // Divided by the zoom so the handles keep the same size on screen. For example, 12 dp at
        // zoom 2 is drawn half as large in layer units.
        return 12 * density / zoomFactor();
    }

    public static float zoomFactor() {
        ZoomController info = TattooMainActivity.canvasInfo;
        TattooZoomWidget zoom = info != null ? info.zoomWidget : null;
        // Zoom below 1 counts as 1, so handles don't grow when zoomed out.
        return zoom != null ? Math.max(1f, zoom.getZoomFactor()) : 1f;
    }

    public void drawText(Canvas canvas) {
        // Restoring to this count at the end undoes the clip, the translation and any alpha layer
        // together.
        int saved = canvas.save();
        if (!bezierMaskPaths.isEmpty() && !bezierEditing) {
            Path clip = new Path();
            RectF from = bezierBounds != null ? bezierBounds : getBoundsRect();
            Matrix map = new Matrix();
            // Example: paths drawn in 100,100–300,200 on a layer now 400×200 move by -100,-100 and
            // then scale by 2.
            map.setRectToRect(from, new RectF(0, 0, layerWidth, layerHeight), Matrix.ScaleToFit.FILL);
            for (Path path : bezierMaskPaths) {
                clip.addPath(path, map);
            }
            canvas.clipPath(clip);
        }
        canvas.translate(pad, pad);
        if (opacity < 100) {
            // The rectangle is in translated coordinates and covers the whole layer; opacity 50
            // gives alpha 127.
            canvas.saveLayerAlpha(-pad, -pad, layerWidth, layerHeight, opacity * 255 / 100);
        }
        boolean shadowDrawn = false;
        // The shader is held back so the depth and outline draw in plain colours.
        Shader fill = paint.getShader();
        paint.setShader(null);
        // The 3D body: copies stepping down-right, one per dp of depth, farthest first.
        for (int i = depth; i > 0; i--) {
            // Example: depth 3 at density 2 draws at 6, 4 and then 2 px.
            shadowDrawn = drawPass(canvas, Paint.Style.FILL, depthColor, i * density, !shadowDrawn);
        }
        if (strokeWidth > 0) {
            paint.setStrokeWidth(strokeWidth * density);
            paint.setStrokeJoin(Paint.Join.ROUND);
            shadowDrawn = drawPass(canvas, Paint.Style.STROKE, strokeColor, 0, !shadowDrawn);
        }
        paint.setShader(fill);
        // Under a shader the paint draws with an opaque colour; without one it draws in textColor.
        drawPass(canvas, Paint.Style.FILL, fill != null ? Color.BLACK : textColor, 0, !shadowDrawn);
        canvas.restoreToCount(saved);
    }

    /** Draws the text once in this style and colour, offset by offset px; the shadow goes under
     * the first pass only. Returns true. */
    public boolean drawPass(Canvas canvas, Paint.Style style, int color, float offset, boolean withShadow) {
        paint.setStyle(style);
        paint.setColor(color);
        // Drawn only when some shadow value is set. The blur is at least 0.5 px, because a radius
        // of 0 removes the shadow layer.
        if (withShadow && (shadowRadius > 0 || shadowDx != 0 || shadowDy != 0)) {
            paint.setShadowLayer(Math.max(0.5f, shadowRadius * density), shadowDx * density, shadowDy * density, shadowColor);
        } else {
            paint.clearShadowLayer();
        }
        canvas.save();
        canvas.translate(offset, offset);
        layout.draw(canvas);
        canvas.restore();
        // Puts the paint back to a plain fill in textColor; the shader is left as it is.
        paint.clearShadowLayer();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        return true;
    }

    /** The texture (tiled at textureSize, 10 = the layer's size) or, with fill type 2, the
     * gradient over the text; null fills with the colour. */
    public Shader fillShader() {
        // A texture takes precedence over a gradient.
        if (textureBitmap != null) {
            BitmapShader shader = new BitmapShader(textureBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            // Example: a 400×200 layer and a 100×100 image give scales of 4 and 2. Keeping the
            // ratio makes both 4, and textureSize 20 doubles that.
            float scaleX = layerWidth / textureBitmap.getWidth();
            float scaleY = layerHeight / textureBitmap.getHeight();
            if (textureKeepRatio) {
                scaleX = scaleY = Math.max(scaleX, scaleY);
            }
            Matrix matrix = new Matrix();
            matrix.setScale(scaleX * textureSize / 10f, scaleY * textureSize / 10f);
            // Moves the shader back by pad, because drawText has already translated the canvas by
            // pad.
            matrix.postTranslate(-pad, -pad);
            shader.setLocalMatrix(matrix);
            return shader;
        }
        if (fillType == 2 && gradient != null && gradient.colors != null && gradient.colors.length >= 2) {
            // The gradient covers the text area only, starting where the layout is drawn.
            return gradient.createShaderForRect(new RectF(0, 0, layerWidth - 2 * pad, layerHeight - 2 * pad));
        }
        return null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Hidden layers show only while selected, faded to alpha 90 out of 255.
        if (hidden && !selected || layout == null) {
            return;
        }
        if (hidden) {
            canvas.saveLayerAlpha(0, 0, layerWidth, layerHeight, 90);
            drawText(canvas);
            canvas.restore();
        } else {
            drawText(canvas);
        }
        if (selected && !renderScaled) {
            float r = handleRadius();
            canvas.drawRect(0, 0, layerWidth, layerHeight, framePaint);
            // The scale handle sits on the bottom-right corner, and the rotate handle sits just
            // outside the bottom-left.
            canvas.drawCircle(layerWidth, layerHeight, r * 0.6f, handlePaint);
            canvas.drawCircle(-r * 0.3f, layerHeight + r * 0.3f, r * 0.6f, handlePaint);
        }
    }

    // ---- touch ----

    @Override
    public boolean accept(TouchData d) {
        // Returning false lets the touch pass on to other layers.
        if (locked || (hidden && !selected)) {
            return false;
        }
        float relX = d.localX, relY = d.localY;
        float cx = layerWidth / 2f, cy = layerHeight / 2f;
        switch (d.action) {
            case MotionEvent.ACTION_DOWN: {
                boolean inside = relX >= 0 && relY >= 0 && relX <= layerWidth && relY <= layerHeight;
                // The hit area is twice the drawn handle radius.
                float r = handleRadius() * 2;
                touchMode = MODE_NONE;
                // An unselected layer takes only touches inside it, selects itself through the
                // model and opens the Text panel. Handles count only once selected.
                if (!selected) {
                    if (!inside) {
                        return false;
                    }
                    touchMode = MODE_MOVE;
                    if (touchListener instanceof EditorModel) {
                        EditorModel model = (EditorModel) touchListener;
                        model.onTextTouch(layerId);
                        if (model.activityCallbacks instanceof TattooMainActivity) {
                            ((TattooMainActivity) model.activityCallbacks).openToolPanel("Text");
                        }
                    }
                } else if (Math.hypot(relX - layerWidth, relY - layerHeight) <= r) {
                    touchMode = MODE_SCALE;
                } else if (Math.hypot(relX + r * 0.15f, relY - layerHeight - r * 0.15f) <= r) {
                    touchMode = MODE_ROTATE;
                } else if (inside) {
                    touchMode = MODE_MOVE;
                } else {
                    return false;
                }
                lastRawX = d.x;
                lastRawY = d.y;
                startX = getX();
                startY = getY();
                startSize = textSize;
                startMax = max;
                startRotation = rotation;
                // At least 1, so the scale factor never divides by zero.
                startDistance = (float) Math.max(1, Math.hypot(relX - cx, relY - cy));
                startAngle = (float) Math.toDegrees(Math.atan2(relY - cy, relX - cx)) + rotation;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                ZoomController info = TattooMainActivity.canvasInfo;
                if (touchMode == MODE_MOVE) {
                    // Divided by the zoom so the layer follows the finger at any zoom. The last
                    // position is updated each time, so each move is a small step.
                    float dx = (d.x - lastRawX) / zoomFactor();
                    float dy = (d.y - lastRawY) / zoomFactor();
                    lastRawX = d.x;
                    lastRawY = d.y;
                    float newX = getX() + dx, newY = getY() + dy;
                    if (info != null) {
                        // Snaps using the layer's centre offsets; the snapping state is reset on
                        // release.
                        newX = info.snapLeft(newX, layerWidth * 0.5f, true);
                        newY = info.snapTop(newY, layerHeight * 0.5f, true);
                    }
                    setX(newX);
                    setY(newY);
                } else if (touchMode == MODE_SCALE) {
                    // The centre is taken before rebuild changes the size, and restored after it,
                    // so scaling happens about the middle.
                    float centerX = getX() + cx, centerY = getY() + cy;
                    // Example: a start distance of 100 and a current one of 150 give 1.5, so size
                    // 30 becomes 45 and max 300 becomes 450. Size never drops below 4.
                    float factor = (float) Math.hypot(relX - cx, relY - cy) / startDistance;
                    textSize = Math.max(4f, startSize * factor);
                    if (startMax > 0) {
                        max = (int) (startMax * factor);
                    }
                    rebuild();
                    setX(centerX - layerWidth / 2f);
                    setY(centerY - layerHeight / 2f);
                } else if (touchMode == MODE_ROTATE) {
                    float angle = (float) Math.toDegrees(Math.atan2(relY - cy, relX - cx)) + rotation;
                    // The angle is the start rotation plus how far the finger has turned,
                    // normalised and then optionally snapped.
                    int degrees = GraphicsUtils.normalizeAngle(startRotation + angle - startAngle);
                    if (snapRotationEnabled) {
                        degrees = snapAngle(degrees);
                    }
                    applyRotation(degrees);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (TattooMainActivity.canvasInfo != null) {
                    TattooMainActivity.canvasInfo.reset();
                }
                // max is not compared; a scale gesture changes textSize anyway.
                boolean changed = getX() != startX || getY() != startY || textSize != startSize || rotation != startRotation;
                if (touchMode != MODE_NONE && changed) {
                    // A rotate gesture is reported to rotationListener instead of being recorded
                    // here.
                    if (touchMode == MODE_ROTATE && rotationListener != null) {
                        rotationListener.onRotationChanged(rotation);
                    } else if (touchListener instanceof EditorModel
                            && ((EditorModel) touchListener).activityCallbacks instanceof TattooMainActivity) {
                        // Stores the values from before the gesture under the 8PDnq flag, so
                        // undoing through applyState restores only place, size and rotation,
                        // rescaled by the container size.
                        Bundle geometry = new Bundle();
                        geometry.putBoolean("8PDnq", true);
                        geometry.putString("textReference", textReference);
                        geometry.putInt("textX", (int) startX);
                        geometry.putInt("textY", (int) startY);
                        geometry.putString("textSize", String.valueOf(startSize));
                        geometry.putInt("textMax", startMax);
                        geometry.putString("textRotation", String.valueOf(startRotation));
                        geometry.putInt("textOldContainerWidth", containerWidth());
                        geometry.putInt("textOldContainerHeight", containerHeight());
                        ((TattooMainActivity) ((EditorModel) touchListener).activityCallbacks).historyManager
                                .record(geometry, HistoryActionType.text_action, textReference);
                    }
                }
                touchMode = MODE_NONE;
                break;
            }
        }
        // Every accepted event redraws and returns true, keeping the rest of the gesture on this
        // layer.
        invalidate();
        return true;
    }

    public static int containerWidth() {
        // A width of 1 without canvasInfo is harmless, since applyState then uses a scale of 1.
        return TattooMainActivity.canvasInfo != null ? TattooMainActivity.canvasInfo.getContainerWidth() : 1;
    }

    public static int containerHeight() {
        return TattooMainActivity.canvasInfo != null ? TattooMainActivity.canvasInfo.getContainerHeight() : 1;
    }
}
