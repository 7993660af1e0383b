package app.editor;

import d.n.c.e0;
import d.n.c.m_2;
import d.n.c.z;

import java.util.List;

/**
 * Serves a fixed list of pages; the count and order are those of the list given at construction.
 */
public class ControlsPagerAdapter extends e0 {

    public List<m_2> fragments;

    public ControlsPagerAdapter(z fm, List<m_2> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int c() {
        return fragments.size();
    }

    @Override
    public m_2 f(int position) {
        // position must lie within the list, or get throws.
        return fragments.get(position);
    }
}
