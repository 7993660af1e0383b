/*
 * Mirrors the sticker held in stickerView.H left to right when the icon is released.
 */
package sticker.icon;

import android.view.MotionEvent;

import com.xiaopo.flying.sticker.StickerView;

public class FlipHorizontallyIconEvent implements StickerIconEvent {
  @Override public void onActionDown(StickerView stickerView, MotionEvent event) {

  }

  @Override public void onActionMove(StickerView stickerView, MotionEvent event) {

  }

  @Override public void onActionUp(StickerView stickerView, MotionEvent event) {
    Sticker sticker;
    if ((sticker = stickerView.H) != null) {
      sticker.getCenter(stickerView.z);
      // preScale works in sticker-local space, so the pivot is the local center written into
      // stickerView.z. For a 200 by 100 sticker the pivot is (100, 50), and x maps to 200 minus x.
      sticker.matrix.preScale(-1, 1, stickerView.z.x, stickerView.z.y);
      sticker.flippedHorizontally = !sticker.flippedHorizontally;
      if (stickerView.getOnStickerOperationListener() != null) {
        stickerView.getOnStickerOperationListener()
            .onStickerFlipped(sticker);
      }
      stickerView.invalidate();
    }
  }
}
