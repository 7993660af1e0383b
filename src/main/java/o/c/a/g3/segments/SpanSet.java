/*
 * Keeps an ordered list of marked ranges that can be added, cut out and queried at the tail. The
 * scratch list is a shared buffer that insertMarker and cutOut fill, copy into a new segments list
 * and clear again.
 */
package o.c.a.g3.segments;

import java.util.ArrayList;
import java.util.List;

public class SpanSet {
    public List<Marker> segments = new ArrayList<Marker>();
    public List<Marker> scratch = new ArrayList<Marker>();

    // Adds a non-empty marker, dropping every segment it fully covers.
    public void insertMarker(Marker marker) {
        // Empty or reversed markers are ignored. Only segments wholly inside the new range are
        // removed, and partial overlaps stay. Example: with [2,5] and [6,9], inserting [1,7]
        // leaves [6,9] then [1,7], so last returns the newest insert.
        if (marker.span.start < marker.span.end) {
            for (Marker I : segments) {
                if (!(marker.span.start <= I.span.start && marker.span.end >= I.span.end)) {
                    scratch.add(I);
                }
            }

            segments = new ArrayList<Marker>(scratch);
            scratch.clear();
            segments.add(marker);
        }
    }

    public SpanSet copy() {
        List<Marker> segments_ = new ArrayList<Marker>();
        for (Marker t : segments) {
            // Spans are copied, while the tag is shared by reference.
            Marker marker = new Marker(t.span.start, t.span.end);
            marker.value = t.value;
            marker.tag = t.tag;
            segments_.add(marker);
        }

        SpanSet set_ = new SpanSet();
        set_.segments = segments_;
        return set_;
    }


    public boolean lastLengthIs(int len) {
        if ((segments.size() <= 0) || segments.get(segments.size() - 1).span == null) {
            return false;
        }

        Span p = segments.get(segments.size() - 1).span;
        // A reversed span counts as length zero.
        return (Math.max(p.end - p.start, 0) == len);
    }

    // Removes the range [start, end], splitting overlapping segments into the parts left over.
    public void cutOut(int start, int end) {
        for (Marker segment : segments) {
            Span p = segment.span;
            // Bounds are inclusive, so a segment that only touches the cut is rebuilt too.
            // Example: cutting [4,6] from [2,10] yields [2,4] and [6,10].
            if (!(end >= p.start && start <= p.end)) {
                scratch.add(segment);

            } else {
                List<Span> slist = new ArrayList<Span>();
                slist.add(new Span(p.start, start));
                slist.add(new Span(end, p.end));
                for (Span q : slist) {
                    if (q.start < q.end) {
                        // Rebuilt pieces are new markers, so their value and tag reset to 0 and
                        // null.
                        scratch.add(new Marker(q.start, q.end));
                    }
                }
            }
        }
        segments = new ArrayList<Marker>(scratch);
        scratch.clear();
    }

    public void replaceEnd(int v, int with) {
        for (Marker segment : segments) {
            Span p = segment.span;
            if (p.end == v) {
                p.end = with;
            }
        }
    }

    public Marker last() {
        if (segments.size() <= 0) {
            return null;
        }
        return segments.get(segments.size() - 1);
    }
}
