/*
 * Holds a constant array of five int values named attrs.
 */
package sticker.icon;

public final class StickerAttrs {
  public static final int[] attrs =
      { 2130968686, 2130968687, 2130968709, 2130969535,
          2130969538 };
}
