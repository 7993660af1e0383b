/*
 * Touch callbacks for a sticker icon, called on down, move and up with the owning StickerView.
 */
package sticker.icon;

import android.view.MotionEvent;

import com.xiaopo.flying.sticker.StickerView;

public interface StickerIconEvent {

  void onActionDown(StickerView stickerView, MotionEvent event);

  void onActionMove(StickerView stickerView, MotionEvent event);

  void onActionUp(StickerView stickerView, MotionEvent event);
}
