/*
 * Serves a fixed list of already created fragments to a ViewPager, one per page, with the page
 * count equal to the list size.
 */
package app.editor;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class ControlsPagerAdapter extends FragmentPagerAdapter {

    public List<Fragment> fragments;

    public ControlsPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
