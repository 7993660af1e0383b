package app.ideas;

import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import java.util.List;

import n.a0;
import n.d_2;
import n.f_2;

import jalteno.fonttattoo.tattoodesign.model.TattooIdeasModel;
import jalteno.tattoomaker.fonttattoodesign.R;

public class CategoryCallback implements f_2<List<TattooIdeasModel>> {

    public final CategoryFragment fragment;

    public CategoryCallback(CategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(d_2<List<TattooIdeasModel>> call, a0<List<TattooIdeasModel>> response) {
        if (response.a() && response.b != null) {
            fragment.ideas = response.b;
            if (fragment.ideas.size() > 0) {
                fragment.dirs.clear();
                fragment.names.clear();
                for (int i = 0; i < fragment.ideas.size(); i++) {
                    fragment.names.add(fragment.ideas.get(i).getName());
                    fragment.dirs.add(fragment.ideas.get(i).getDir().get(0));
                }
                try {
                    LayoutAnimationController controller;
                    controller = AnimationUtils.loadLayoutAnimation(fragment.context, R.anim.tattoo_layout_animation_full_up);
                    fragment.ideasList.setLayoutAnimation(controller);
                    fragment.adapter.names = fragment.names;
                    fragment.adapter.dirs = fragment.dirs;
                    fragment.adapter.a_4.b();
                    fragment.ideasList.scheduleLayoutAnimation();
                } catch (Exception e) {
                    fragment.adapter.names = fragment.names;
                    fragment.adapter.dirs = fragment.dirs;
                    fragment.adapter.a_4.b();
                }
            }else {
                if(fragment.noDataLayout.getVisibility() == View.GONE)
                {
                    fragment.noDataLayout.setVisibility(View.VISIBLE);
                }
            }
            fragment.shimmerLayout.animate().alpha(0f).setDuration(1000);
            fragment.shimmerLayout.c();
        }else {

            if(fragment.shimmerLayout.m)
            {
                fragment.shimmerLayout.setVisibility(View.GONE);
                fragment.shimmerLayout.c();
            }
            if(fragment.noInternetLayout.getVisibility() == View.VISIBLE)
            {
                fragment.noInternetLayout.setVisibility(View.GONE);
            }
            if(fragment.noDataLayout.getVisibility() == View.GONE)
            {
                fragment.noDataLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void b(d_2<List<TattooIdeasModel>> call, Throwable t) {
        if(fragment.shimmerLayout.m)
        {
            fragment.shimmerLayout.setVisibility(View.GONE);
            fragment.shimmerLayout.c();
        }
        if(fragment.noInternetLayout.getVisibility() == View.VISIBLE)
        {
            fragment.noInternetLayout.setVisibility(View.GONE);
        }
        if(fragment.noDataLayout.getVisibility() == View.GONE)
        {
            fragment.noDataLayout.setVisibility(View.VISIBLE);
        }
        call.cancel();
        Log.e("server"," t : " + t);
    }
}
