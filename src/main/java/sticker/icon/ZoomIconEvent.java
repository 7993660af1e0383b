/*
 * While dragging, rebuilds the matrix of the sticker in stickerView.H from stickerView.s; on
 * release, it reports the zoom.
 */
package sticker.icon;

import android.view.MotionEvent;

import com.xiaopo.flying.sticker.StickerView;

public class ZoomIconEvent implements StickerIconEvent {
  @Override public void onActionDown(StickerView stickerView, MotionEvent event) {

  }

  @Override public void onActionMove(StickerView stickerView, MotionEvent event) {
    if (stickerView.H != null) {
      float newDistance =
              stickerView.b(stickerView.z.x, stickerView.z.y, event.getX(), event.getY());
      float newRotation =
              stickerView.d(stickerView.z.x, stickerView.z.y, event.getX(), event.getY());

      stickerView.t.set(stickerView.s);
      // t restarts from s on every move, so scale and rotation are measured from s rather than
      // added up event by event. For example, newDistance 150 with E at 100 scales by 1.5, and
      // newRotation 40 with F at 10 turns by 30 degrees, both about z.
      stickerView.t.postScale(newDistance / stickerView.E, newDistance / stickerView.E,
              stickerView.z.x, stickerView.z.y);
      stickerView.t.postRotate(newRotation - stickerView.F, stickerView.z.x,
              stickerView.z.y);

      stickerView.H.matrix.set(stickerView.t);
    }
  }

  @Override public void onActionUp(StickerView stickerView, MotionEvent event) {
    // Reports on every release, even when H was null during the moves.
    if (stickerView.getOnStickerOperationListener() != null) {
      stickerView.getOnStickerOperationListener()
          .onStickerZoomed(stickerView.getCurrentSticker());
    }
  }
}
