/*
 * Builds a strip of square thumbnails: slot 0 is the current background (flat color, gradient or
 * bitmap), and each following slot is one shape of the overlay model in
 * TattooMainActivity.canvasInfo. The strip runs horizontally or vertically, depending on an XML
 * attribute. Tapping a thumbnail marks it selected and posts a PickCopyTask to the attached
 * TattooImageShowPick. Each inner ImageItem fits its source into a centered destRect inside its
 * slot; TattooImageShowPick also samples colors through that destRect.
 */
package jalteno.tattoomaker.fonttattoodesign.controls.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Map;

import app.tattoo.ui.EditorModel;
import app.tattoo.ui.GradientDialog;
import app.tattoo.ui.GraphicsUtils;
import app.tattoo.ui.ThemeAttrIds;
import app.ui.crop.CropState;
import app.editor.options.PickCopyTask;
import app.shape.ImageShapeView;

import jalteno.tattoomaker.fonttattoodesign.Image.TattooBackgroundImageHolder;
import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class TattooImportedImageList extends View
{

    /**
     * One drawable is shared by all items; each item sets its bounds just before drawing it.
     */
    public Drawable checkeredBackground = getResources().getDrawable(R.drawable.checkered_bg);

    public TattooImportedImageList(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, ThemeAttrIds.sizeAttrs);
        // Attribute index 0 picks the orientation and defaults to horizontal.
        horizontal = a.getBoolean(0, true);
        a.recycle();

        // Deferred to the UI thread queue so the view size used for the item length is read later
        // than in the constructor; if no overlay model exists, items stays null.
        post(new Runnable() {
            @Override
            public void run() {
                float itemLength = horizontal ? getHeight() : getWidth();
                EditorModel model = TattooMainActivity.canvasInfo.overlay;
                if( model == null ) return;

                // One extra slot for the background, ahead of the shapes.
                items = new ImageItem[ 1 +model.shapes.size() ];
                CropState searched = null;

                TattooBackgroundImageHolder backdrop = TattooMainActivity.canvasInfo.backgroundHolder;
                if( backdrop != null ){ searched = backdrop.getUsedImage(); }

                if( searched != null ){
                    // Modes 1, 2 and 4 build the color, gradient and bitmap items matching the
                    // fillType values 1, 2 and 4; any other mode leaves slot 0 unset.
                    switch (searched.mode){
                        case 1:
                            items[0] = new ImageItem(searched.ratioIndex, computeItemRect(0, itemLength));
                            break;
                        case 2:
                            items[0] = new ImageItem( searched.getTransform(), computeItemRect(0, itemLength) );
                            break;
                        case 4:
                            Bitmap current = null;
                            // The background holder is read again here to get its current bitmap,
                            // not the CropState.
                            backdrop = TattooMainActivity.canvasInfo.backgroundHolder;
                            if( backdrop != null ){
                                current = backdrop.getCurrentBitmap();
                            }
                            items[0] = new ImageItem(current, computeItemRect(0, itemLength) );
                            break;
                    }
                }
                items[0].selected = true;

                int i = 1;
                // Thumbnail order follows the iteration order of model.shapes.
                for( Map.Entry<Integer, ImageShapeView> e : model.shapes.entrySet() ){
                    // Each shape becomes a bitmap item in the next slot, from its current bitmap.
                    items[i] = new ImageItem( model.shapes.get(e.getKey()).getCurrBitmap(), computeItemRect(i, itemLength)  );
                    ++ i;
                }

                requestLayout();
                invalidate();
                // The first slot starts selected, which also hands it to the pick view.
                if( items != null && items.length != 0 )
                    selectItem( items[0] );
            }
        });
    }

    public boolean horizontal;

    public static final float itemPadding = GraphicsUtils.dpToPx(8);
    /**
     * Gives the square for slot i along the strip, shrunk by itemPadding on every side. Example:
     * horizontal, fullRectSize 100, i = 2 gives (200, 0, 300, 100) before the inset.
     */
    public RectF computeItemRect(int i, float fullRectSize) {
        RectF r = new RectF(0, 0, fullRectSize, fullRectSize);
        r.offset( horizontal ? i * fullRectSize : 0, horizontal ? 0 : i * fullRectSize);
        r.inset(itemPadding, itemPadding);
        return r;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(isInEditMode()) return;

        if(items != null){
            for( ImageItem item : items ){
                item.draw(canvas);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The extent along the strip scales with the item count and is 1 before the posted task
        // fills items; that task calls requestLayout to measure again.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if( horizontal )
            setMeasuredDimension( items != null ? items.length * heightMeasureSpec : 1, heightMeasureSpec);
        else
            setMeasuredDimension( widthMeasureSpec, items != null ? items.length * widthMeasureSpec : 1 );
    }


    public ImageItem[] items;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP selects, so a tap chooses the first item whose slot contains the lift
        // point.
        switch (event.getActionMasked()){
            case MotionEvent.ACTION_UP:
                float x = event.getX(), y = event.getY();
                for( ImageItem item : items ){
                    if(item.rect.contains(x, y)){
                        selectItem(item);
                        return true;
                    }
                }
                break;
        }
        // Every event is consumed; without taking ACTION_DOWN the view would never receive the
        // ACTION_UP it acts on.
        return true;
    }

    /**
     * Exactly one item ends up selected: every item is cleared, and then the given one is set.
     */
    public final void selectItem(ImageItem item){
        for( ImageItem i : items ){
            i.selected = false;
        }
        item.selected = true;
        if(selectListener != null ){
            // The listener is cast to TattooImageShowPick, so whatever is set as selectListener
            // must be that view; the copy task runs later on that view's queue.
            TattooImageShowPick pick = (TattooImageShowPick) selectListener;
            pick.post(new PickCopyTask( pick, item ));
        }
        invalidate();
    }

    public SelectListener selectListener;

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public interface SelectListener{
    }

    /**
     * One thumbnail. Its slot rect is fixed at construction, while destRect and fillPaint come
     * from updateLayout.
     */
    public class ImageItem{

        /** The list this item belongs to (new items for it are made through it). */
        public final TattooImportedImageList owner = TattooImportedImageList.this;

        /**
         * kind of fill: 1 = flat color, 2 = gradient, 4 = bitmap
         */
        public int fillType;

        /**
         * used if fillType is 1
         */
        public int color;
        /**
         * used if fillType is 2
         */
        public GradientDialog.Gradient source;
        /**
         * fill area, fitted and centered in rect
         */
        public Rect destRect;
        /**
         * sourceBitmap is the image of a bitmap item; bitmap is the 256x256 gradient render that
         * TattooImageShowPick caches for sampling.
         */
        public Bitmap sourceBitmap, bitmap;

        public final RectF rect;
        public Paint fillPaint;
        /**
         * selected switches the outline between the white selection ring and the faint frame; all
         * three typed constructors set outlined.
         */
        public boolean selected, outlined;

        /**
         * flat color item
         */
        public ImageItem(int color, RectF rect){
            this.color = color;
            this.fillType = 1;
            this.rect = rect;
            outlined = true;
            // rect must be assigned before updateLayout, which sizes destRect from it.
            updateLayout();
        }

        /**
         * gradient item
         */
        public ImageItem(GradientDialog.Gradient source, RectF rect) {
            this.source = source;
            this.rect = rect;
            this.fillType = 2;
            outlined = true;
            updateLayout();
        }


        /**
         * bitmap item
         */
        public ImageItem(Bitmap source, RectF rect) {
            this.sourceBitmap = source;
            this.rect = rect;
            this.fillType = 4;
            outlined = true;
            // A recycled or missing bitmap skips layout, so fillPaint stays null and draw skips
            // the item.
            if(GraphicsUtils.isValidBitmap(source) ) {
                updateLayout();
            }
        }



        /**
         * Field and instance initializers run before any constructor body, so these paints and
         * cornerRadius are ready when the constructors call updateLayout.
         */
        public final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        {
            selectionPaint.setColor(Color.WHITE);
            selectionPaint.setStyle(Paint.Style.STROKE);
            selectionPaint.setStrokeWidth( GraphicsUtils.dpToPx(6) );

            outlinePaint.set(selectionPaint);
            outlinePaint.setAlpha(100);

            // The faint frame is a copy of the selection paint at alpha 100 and a 2 px stroke.
            outlinePaint.setStrokeWidth(2);
        }
        public float cornerRadius = GraphicsUtils.dpToPx(2);

        /**
         * Sets only the slot; destRect and fillPaint stay null, so draw shows nothing for this
         * item.
         */
        public ImageItem(RectF rect) {
            this.rect = rect;
        }

        public final void updateLayout() {
            // Fit-inside scale. Example: a 400x200 bitmap in a 100x100 rect gives min(0.25, 0.5) =
            // 0.25, so destRect is 100x50; color and gradient sources count as 1x1, which makes
            // destRect the largest centered square.
            float s = Math.min( rect.width() / getSourceWidth(), rect.height() / getSourceHeight() );
            this.destRect = new Rect(0, 0, (int)(s* getSourceWidth()), (int)(s* getSourceHeight()));
            // Moves destRect so its center matches the slot's center, rounded down to whole
            // pixels.
            destRect.offset( (int)(rect.centerX() - destRect.centerX()), (int)(rect.centerY() - destRect.centerY()));
            fillPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
            fillPaint.setDither(true);
            fillPaint.setFilterBitmap(true);
            // The gradient shader spans the whole slot rect; bitmap items need no paint setup
            // because draw uses drawBitmap.
            switch (fillType){
                case 2:
                    if( source != null ){
                        fillPaint.setShader( source.createShaderForRect( rect )  );
                    }
                    break;
                case 4:
                    break;
                case 1:
                    fillPaint.setColor( color );
                    break;
            }
        }

        public void draw(Canvas canvas) {
            // Items without layout, bitmap items whose bitmap is no longer valid, and invalid
            // rects are skipped silently.
            if(fillPaint == null) return;
            if( fillType == 4 && !GraphicsUtils.isValidBitmap(sourceBitmap) ) return;
            if( !GraphicsUtils.isValidRect(rect) ) return;

            // The checkered pattern sits under destRect, so transparent parts of the fill show as
            // a checkerboard.
            checkeredBackground.setBounds(destRect);
            checkeredBackground.draw(canvas);

            // The selection ring is drawn before the fill, so the fill covers the part of the
            // stroke that lies inside destRect.
            if( outlined && selected )
                canvas.drawRoundRect( rect, cornerRadius, cornerRadius, selectionPaint);

            if(fillType == 4)
                canvas.drawBitmap( sourceBitmap, null, destRect, fillPaint);
            else
                canvas.drawRect( destRect, fillPaint );

            // Unselected items get a square-cornered frame drawn over the fill.
            if( outlined && !selected )
                canvas.drawRoundRect( rect, 0, 0, outlinePaint);
        }

        /**
         * Only bitmap items have real dimensions; other kinds report 1 so updateLayout treats them
         * as square.
         */
        public int getSourceHeight() {
            if( fillType == 4 && sourceBitmap != null )
                return sourceBitmap.getHeight();
            return 1;
        }

        public int getSourceWidth() {
            if( fillType == 4 && sourceBitmap != null )
                return sourceBitmap.getWidth();
            return 1;
        }

        /**
         * Maps a view point over destRect to a bitmap pixel. Example: destRect left 10 and width
         * 100, a 256-wide bitmap and x = 60 give 0.5, then column 128.
         */
        public final int pickPixel(Bitmap bitmap, float x, float y) {
            if( GraphicsUtils.isValidBitmap(bitmap) ){
                // map the view point into bitmap pixels, clamped to its edges
                x = (x - destRect.left)/ destRect.width();
                x = (int)(x * bitmap.getWidth());
                x = Math.max(0, Math.min( bitmap.getWidth()-1, x));

                y = (y - destRect.top)/ destRect.height();
                y = (int)(y * bitmap.getHeight());
                y = Math.max(0, Math.min( bitmap.getHeight()-1, y));

                return bitmap.getPixel( (int)x, (int)y);
            }
            // An invalid bitmap gives -1, which is opaque white.
            return -1;
        }
    }
}
