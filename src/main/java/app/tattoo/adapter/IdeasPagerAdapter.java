/*
 * Supplies one PreviewFragment per idea image to a ViewPager2. Each page's position and image URL
 * travel through the fragment's arguments, while the context and the PreviewActivityCallback go
 * through the fragment's constructor.
 */
package app.tattoo.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import java.util.List;

import app.ideas.PreviewFragment;

import jalteno.fonttattoo.tattoodesign.activity.TattooIdeasPreviewActivity;
import jalteno.fonttattoo.tattoodesign.model.TattooIdeasModel;

public class IdeasPagerAdapter extends androidx.viewpager2.adapter.FragmentStateAdapter {
    public Context context;
    public TattooIdeasPreviewActivity.PreviewActivityCallback listener;
    public List<TattooIdeasModel.DirImg> items;

    public IdeasPagerAdapter(Context context, FragmentManager supportFragmentManager, List<TattooIdeasModel.DirImg> items, TattooIdeasPreviewActivity.PreviewActivityCallback listener, Lifecycle lifecycle) {
        super(supportFragmentManager, lifecycle);
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // items must be non-null, because size() is called without a check.
        return items.size();
    }

    @Override
    public Fragment createFragment(int position) {
        // Each call builds a new fragment. For example, position 3 gets pager_position 3 and path
        // set to the URL of items.get(3).
        PreviewFragment fragment = new PreviewFragment(context, listener);
        Bundle bundle = new Bundle();
        bundle.putInt("pager_position", position);
        bundle.putString("path", items.get(position).getUrl());
        fragment.setArguments(bundle);
        return fragment;
    }
}
