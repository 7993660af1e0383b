/*
 * Mutable start and end pair; nothing checks that start precedes end.
 */
package o.c.a.g3.segments;

public class Span {
    public int start;
    public int end;

    public Span(int s, int e) {
        start = s;
        end = e;
    }
}
