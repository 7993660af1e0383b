package app.editor.core;

/**
 * The longest background side, in pixels, that the canvas size dialog offers when the size was
 * never set by hand.
 */
public class ImageLimits {
    public static int maxSide = 1920;
}
