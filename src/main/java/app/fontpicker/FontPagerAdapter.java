/*
 * Supplies the picker's three tabs as FontListFragment pages, giving each its tab index as the
 * "section_number" argument and handing all of them the dialog's shared text selector. getItem
 * builds new pages, while instantiateItem also covers pages the fragment manager already holds, so
 * every page ends up with the selector. Titles come from string resources through the stored
 * context.
 */
package app.fontpicker;

import android.content.Context;
import android.os.Bundle;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.controls.widgets.TattooTextSelector;

public class FontPagerAdapter extends FragmentPagerAdapter {

    public Context context;
    public final TattooTextSelector textSelector;


    public FontPagerAdapter(FragmentManager fm, Context applicationContext, TattooTextSelector textSelector) {
        super(fm);
        this.context = applicationContext;
        this.textSelector = textSelector;
    }

    @Override
    public Fragment getItem(int position) {
        FontListFragment fragment = new FontListFragment();
        // The selector is set as a field, not put in the bundle; pages that the system
        // re-creates from their arguments get it again in instantiateItem.
        fragment.textSelector = textSelector;
        Bundle bundle = new Bundle();
        bundle.putInt("section_number", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // When the fragment manager already holds a page, for example after re-creation, this
        // returns it without calling getItem, so the selector must be assigned here as well.
        Object item = super.instantiateItem(container, position);
        if (item instanceof FontListFragment) {
            ((FontListFragment) item).textSelector = textSelector;
        }
        return item;
    }

    @Override
    public int getCount() {
        // Three pages, matching the section_number values 0 to 2 that FontListFragment handles.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.title_section1);
            case 1:
                return context.getString(R.string.title_section3);
            case 2:
                return context.getString(R.string.recent);
        }
        // Any position outside 0 to 2 gets the literal title "null".
        return "null";
    }
}
