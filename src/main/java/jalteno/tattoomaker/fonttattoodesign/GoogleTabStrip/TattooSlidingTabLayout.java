/*
 * Keeps a row of title tabs in step with a ViewPager. setViewPager rebuilds one TextView per
 * adapter page inside tabStrip, makes each tap switch the pager, and registers a page listener.
 * That listener writes selectedPosition and positionOffset into tabStrip, redraws it and scrolls
 * the row. distributeEvenly is read only while the tabs are being built, so it must be set before
 * setViewPager.
 */
package jalteno.tattoomaker.fonttattoodesign.GoogleTabStrip;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.tattoo.tabs.SlidingTabStrip;

/**
 * Scrollable row of page titles over a ViewPager; the SlidingTabStrip inside draws the indicator
 * under the current page and follows the pager while it scrolls.
 */
public class TattooSlidingTabLayout extends HorizontalScrollView {

    /**
     * Picks the indicator colours; SlidingTabStrip.SimpleTabColorizer holds them.
     */
    public interface TabColorizer {
    }

    public final SlidingTabStrip tabStrip;
    public boolean distributeEvenly;
    public ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public TattooSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Filling the viewport lets evenly weighted tabs stretch across the full width when they
        // are narrower than the screen.
        setFillViewport(true);
        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setViewPager(ViewPager pager) {
        tabStrip.removeAllViews();
        // The old pager's listener is removed so that a replaced pager no longer moves this strip.
        if (viewPager != null && pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = null;
        viewPager = pager;
        // With a null pager the strip stays empty and no listener is held.
        if (pager == null) {
            return;
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The pager can report pages with no tab, for example if its adapter grew after
                // setup. Those positions are ignored.
                if (position < tabStrip.getChildCount()) {
                    tabStrip.selectedPosition = position;
                    // positionOffset is the fraction of the way toward the next page. At 0.5 the
                    // indicator sits halfway between two tabs.
                    tabStrip.positionOffset = positionOffset;
                    tabStrip.invalidate();
                    scrollToTab(position, positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (position < tabStrip.getChildCount()) {
                    tabStrip.selectedPosition = position;
                    tabStrip.positionOffset = 0f;
                    tabStrip.invalidate();
                    scrollToTab(position, 0f);
                }
                // Every tab is updated so that only the current one shows as selected.
                for (int i = 0; i < tabStrip.getChildCount(); i++) {
                    tabStrip.getChildAt(i).setSelected(i == position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        pager.addOnPageChangeListener(pageChangeListener);
        PagerAdapter adapter = pager.getAdapter();
        // 12dp converted to pixels: at a density of 2.0 this gives 24px of padding on each side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setText(adapter.getPageTitle(i));
            tab.setSelected(i == pager.getCurrentItem());
            // A final copy is needed because the click listener captures the index.
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This reads the field, so a tab click goes to whichever pager is attached at
                    // click time.
                    viewPager.setCurrentItem(index);
                }
            });
            // Zero width with weight 1 gives every tab an equal share of the row; otherwise each
            // tab wraps its title.
            LinearLayout.LayoutParams lp = distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tabStrip.addView(tab, lp);
        }
        // Clamped to the tab range: current item 5 with 3 tabs gives 2, and no tabs gives max(0,
        // -1) = 0.
        tabStrip.selectedPosition = Math.max(0, Math.min(pager.getCurrentItem(), tabStrip.getChildCount() - 1));
    }

    public void scrollToTab(int position, float positionOffset) {
        View tab = tabStrip.getChildAt(position);
        // getChildAt returns null for a position with no tab, so nothing scrolls.
        if (tab != null) {
            // Scrolls to the tab's left edge plus the offset's share of its width: left 300, width
            // 200, offset 0.5 gives 400.
            scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()), 0);
        }
    }
}
