/*
 * A drawable sticker that is never blended and also acts as a StickerIconEvent, passing each down,
 * move and up event on to listener.
 */
package sticker.icon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.xiaopo.flying.sticker.StickerView;

/**
 * Icon sticker that forwards its touch events to the attached {@link StickerIconEvent}.
 */
public class ForwardingDrawableSticker extends DrawableSticker implements StickerIconEvent {

  public float x;
  public float y;
  /**
   * Not set by the constructor; it stays null until assigned.
   */
  public StickerIconEvent listener;
  public float stepSize = 30f;
  public int blendMode2=0;public ForwardingDrawableSticker(final Context context, final Drawable drawable,int  blendMode) {
    // keepOriginal true skips the blend path in draw, so the given blendMode is kept only in
    // blendMode2.
    super(context, drawable,true, -1);
    blendMode2=blendMode;
  }

  @Override public void onActionDown(StickerView stickerView, MotionEvent event) {
    // With no listener set, the event is dropped.
    if (listener != null) {
      listener.onActionDown(stickerView, event);
    }
  }

  @Override public void onActionMove(StickerView stickerView, MotionEvent event) {
    if (listener != null) {
      listener.onActionMove(stickerView, event);
    }
  }

  @Override public void onActionUp(StickerView stickerView, MotionEvent event) {
    if (listener != null) {
      listener.onActionUp(stickerView, event);
    }
  }
}
