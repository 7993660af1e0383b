/*
 * Base for stickers whose placement lives entirely in matrix. Subclasses supply a size, drawing
 * and drawable, while the shared helpers give the center and the corner points in local
 * coordinates, flips included.
 */
package sticker.icon;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Base class of a sticker drawn through its transform matrix.
 */
public abstract class Sticker {
  public final float[] matrixValues = new float[9];
  public final float[] boundPoints = new float[8];
  public final float[] tempPoint = new float[2];
  public final float[] mappedPoints = new float[8];
  public final float[] cornerPoints = new float[8];
  public final RectF dstRect = new RectF();
  /**
   * Maps sticker-local coordinates to view coordinates; DrawableSticker concatenates it before
   * drawing.
   */
  public final Matrix matrix = new Matrix();
  public boolean flippedHorizontally;
  public boolean flippedVertically;

  /**
   * Maps the sticker's center through the matrix and stores the result in dst.
   */
  public void mapPoints(PointF dst, float[] src, float[] dstValues) {
    // dstValues is the input buffer and src receives the mapped point, because Matrix.mapPoints
    // takes the output first; both need two slots. Example: a 200 by 100 sticker translated by
    // (50, 20) gives (150, 70).
    getCenter(dst);
    dstValues[0] = dst.x;
    dstValues[1] = dst.y;
    matrix.mapPoints(src, dstValues);
    dst.set(src[0], src[1]);
  }

  public abstract int getWidth();

  public abstract int getHeight();

  public abstract void draw(@NonNull Canvas canvas);

  /**
   * get the corner points of the sticker, taking the flips into account
   *
   * @param dst dst bound point
   */
  public void getBoundPoints(float[] dst) {
    // dst needs eight slots. Before flipping, the pairs are top-left, top-right, bottom-left and
    // bottom-right; a flip swaps x or y, so each slot follows its corner after mirroring. For
    // example, 200 by 100 flipped horizontally gives (200,0), (0,0), (200,100), (0,100).
    if (!flippedHorizontally) {
      if (!flippedVertically) {
        dst[0] = 0;
        dst[1] = 0;

        dst[2] = getWidth();
        dst[3] = 0;

        dst[4] = 0;
        dst[5] = getHeight();

        dst[6] = getWidth();
        dst[7] = getHeight();
      } else {
        dst[0] = 0;
        dst[1] = getHeight();

        dst[2] = getWidth();
        dst[3] = getHeight();

        dst[4] = 0;
        dst[5] = 0;

        dst[6] = getWidth();
        dst[7] = 0;
      }
    } else {
      if (!flippedVertically) {
        dst[0] = getWidth();
        dst[1] = 0;

        dst[2] = 0;
        dst[3] = 0;

        dst[4] = getWidth();
        dst[5] = getHeight();

        dst[6] = 0;
        dst[7] = getHeight();
      } else {
        dst[0] = getWidth();
        dst[1] = getHeight();

        dst[2] = 0;
        dst[3] = getHeight();

        dst[4] = getWidth();
        dst[5] = 0;

        dst[6] = 0;
        dst[7] = 0;
      }
    }
  }

  public void getCenter(PointF center) {
    // Float division keeps half pixels: a width of 101 gives 50.5.
    center.set(getWidth() * 1.0f / 2, getHeight() * 1.0f / 2);
  }

  @Nullable
  public abstract Drawable getDrawable();
}
