/*
 * On release, removes the sticker held in stickerView.H from the list stickerView.n and tells the
 * operation listener.
 */
package sticker.icon;

import android.util.Log;
import android.view.MotionEvent;

import com.xiaopo.flying.sticker.StickerView;

public class RemoveIconEvent implements StickerIconEvent {
  @Override public void onActionDown(StickerView stickerView, MotionEvent event) {

  }

  @Override public void onActionMove(StickerView stickerView, MotionEvent event) {

  }

  @Override public void onActionUp(StickerView stickerView, MotionEvent event) {
    Sticker current = stickerView.H;
    if (stickerView.n.contains(current)) {
      stickerView.n.remove(current);
      if (stickerView.getOnStickerOperationListener() != null) {
        stickerView.getOnStickerOperationListener().onStickerDeleted(current);
      }

      // The listener runs first and may have put another sticker into H, so H is cleared only if
      // it still holds the removed sticker.
      if (stickerView.H == current) {
        stickerView.H = null;
      }

      stickerView.invalidate();
    } else {
      Log.d("StickerView", "remove: the sticker is not in this StickerView");
    }
  }
}
