/*
 * A span paired with an optional integer value, defaulting to 0, and an optional FontItem tag,
 * which stays null unless given to the constructor.
 */
package o.c.a.g3.segments;

import app.fontpicker.FontItem;

public class Marker {
    public Span span;
    public int value = 0;
    public FontItem tag;

    public Marker(int s, int e) {
        span = new Span(s, e);
    }

    public Marker(int s, int e, FontItem tag_) {
        span = new Span(s, e);
        tag = tag_;
    }

    public Marker(int s, int e, int v_) {
        span = new Span(s, e);
        value = v_;
    }

    public int getValue() {
        return value;
    }
}
