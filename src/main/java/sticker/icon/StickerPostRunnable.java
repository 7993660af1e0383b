/*
 * Holds a view, a sticker and an index so that a later run() passes the sticker and the index to
 * view.a.
 */
package sticker.icon;

import com.xiaopo.flying.sticker.StickerView;

public class StickerPostRunnable implements Runnable {
  public final StickerView view;
  public final Sticker sticker;
  public final int index;

  public StickerPostRunnable(StickerView view, Sticker sticker, int index) {
    this.view = view;
    this.sticker = sticker;
    this.index = index;
  }

  @Override
  public void run() {
    view.a(sticker, index);
  }
}
