/*
 * Draws a Drawable as a sticker under the sticker's matrix, optionally painting its bitmap with a
 * blend mode first. Its size is the drawable's intrinsic size, captured into realBounds at
 * construction.
 */
package sticker.icon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public class DrawableSticker extends Sticker {

  public Drawable drawable;
  public Rect realBounds;
  public boolean keepOriginal;
  public Context context;
  public int blendMode = 0;

  public DrawableSticker(Context context, Drawable drawable, boolean keepOriginal, int blendMode) {
    this.context = context;
    this.drawable = drawable;
    this.keepOriginal = keepOriginal;
    this.blendMode = blendMode;
    // The drawable that replaces this one in draw keeps the same bitmap, so these bounds still fit
    // it.
    this.realBounds = new Rect(0, 0, getWidth(), getHeight());
  }

  @Override
  public int getWidth() {
    return drawable.getIntrinsicWidth();
  }

  @Override
  public int getHeight() {
    return drawable.getIntrinsicHeight();
  }

  @Override
  public void draw(Canvas canvas) {
    canvas.save();
    // Concatenating the matrix lets everything below draw in sticker-local coordinates, from (0,
    // 0) to width by height.
    canvas.concat(matrix);
    drawable.setBounds(realBounds);
    if (!keepOriginal) {
      // Requires a BitmapDrawable when keepOriginal is false. blendMode 0 selects DARKEN, 1
      // selects OVERLAY, and any other value selects SRC_ATOP.
      Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
      Paint paint_b = new Paint();
      if (blendMode == 0) {
        paint_b.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
      } else if (blendMode == 1) {
        paint_b.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
      } else {
        paint_b.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
      }
      canvas.drawBitmap(bitmap, 0, 0, paint_b);
      // Each such draw replaces the drawable field with a new BitmapDrawable of the same bitmap,
      // so getDrawable returns the latest one.
      drawable = new BitmapDrawable(context.getResources(), bitmap);
    }

    drawable.draw(canvas);
    canvas.restore();
  }

  @NonNull
  @Override
  public Drawable getDrawable() {
    return drawable;
  }
}
