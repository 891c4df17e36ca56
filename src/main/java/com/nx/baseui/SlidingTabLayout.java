/*
 * Shows a ViewPager's page titles as a horizontally scrolling row of tabs inside a
 * TabIndicatorView strip. setViewPager clears the strip, installs a PageChangeListener on the
 * pager and calls populateTabStrip, which creates one tab per adapter page; tabViewResId,
 * distributeEvenly and tabDescriptions are read only then, so they must be set first. Tab clicks
 * move the pager through TabClickListener, while pager callbacks move the strip's indicator,
 * scroll the row through scrollToTab and update each tab's selected state. Pager callbacks are
 * passed on to the optional pageChangeListener, except scroll updates for positions outside the
 * strip.
 */
package com.nx.baseui;

import app.ui.page.PageAdapter;

import widget.pager.base.TabPagerAdapter;

import app.ui.page.TabIndicatorView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.wk.xdxz.R;

public class SlidingTabLayout extends HorizontalScrollView {

    public boolean distributeEvenly;
    public ViewPager.OnPageChangeListener pageChangeListener;
    public final TabIndicatorView tabStrip;
    public int tabTextViewId;
    public int tabViewResId;
    public int titleOffset;
    public ViewPager viewPager;
    /**
     * Content descriptions keyed by tab index, applied only in populateTabStrip, so entries added
     * after setViewPager take effect on the next rebuild.
     */
    public SparseArray<String> tabDescriptions = new SparseArray<>();

    public interface TabColorizer {

        int getIndicatorColor(int position);
    }

    /**
     * Maps a clicked tab back to its position by identity search over the strip's children and
     * pages there; a view not in the strip is ignored.
     */
    public class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            for (int i = 0; i < SlidingTabLayout.this.tabStrip.getChildCount(); i++) {
                if (view == SlidingTabLayout.this.tabStrip.getChildAt(i)) {
                    SlidingTabLayout.this.viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    /**
     * The adapter must be a TabPagerAdapter, and each tab must yield a TextView, either through
     * tabTextViewId or by being one, because its text is set without a null check.
     */
    public final void populateTabStrip() {
        TabPagerAdapter tabPageAdapter = (TabPagerAdapter) viewPager.getAdapter();
        TabClickListener tabClickListener = new TabClickListener();
        View tabView;
        TextView tabTextView;
        for (int i = 0; i < tabPageAdapter.getCount(); i++) {
            tabView = null;
            tabTextView = null;
            if (tabViewResId != 0) {
                // Inflated against tabStrip without attaching, so it gets layout params from the
                // strip; it is added further down.
                tabView = LayoutInflater.from(getContext()).inflate(tabViewResId, tabStrip, false);
                tabTextView = tabView.findViewById(tabTextViewId);
            }
            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }
            if (tabTextView == null && TextView.class.isInstance(tabView)) {
                tabTextView = (TextView) tabView;
            }
            // Zero width with equal weight 1 gives every tab the same share, e.g. three tabs in a
            // 600px strip get 200px each.
            if (distributeEvenly) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                layoutParams.width = 0;
                layoutParams.weight = 1;
            }


            // These settings override the default view's 12sp size and all-caps text.
            tabTextView.setTextColor(getResources().getColorStateList(R.color.selector_tab));
            tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tabTextView.setText(tabPageAdapter.getPageTitle(i));

            tabTextView.setAllCaps(false);

            tabView.setOnClickListener(tabClickListener);
            String description = tabDescriptions.get(i, null);
            if (description != null) {
                tabView.setContentDescription(description);
            }

            tabStrip.addView(tabView);
            // Only the current page's tab starts selected so the color selector marks it; later
            // changes come from onPageSelected.
            if (i == viewPager.getCurrentItem()) {
                tabView.setSelected(true);
            }
        }
    }

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        setHorizontalScrollBarEnabled(false);
        /*
        HorizontalScrollView: This method lets you disable the horizontal scroll bar.
         */
        setFillViewport(true);
        // 24dp in pixels, e.g. 72 at density 3.0, left visible before a tab that scrollToTab moves
        // to.
        titleOffset = (int) (24.0f * getResources().getDisplayMetrics().density);
        tabStrip = new TabIndicatorView(context);
        // With fill viewport the strip stretches when the tabs are narrower than this view.
        addView(tabStrip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        /*
        If you are implementing a custom view group, you will call this as you create child views
        to add them in to the group. Note that this method will request a layout

         */
    }

    /**
     * Appends a page, reassigns the adapter so the pager rereads it, then rebuilds every tab; the
     * same adapter must cast to PageAdapter here and to TabPagerAdapter in populateTabStrip.
     */
    public void setAdapterTabView(LinearLayout layout, String pageTitle) {

        PageAdapter pagerAdapter = (PageAdapter) viewPager.getAdapter();
        pagerAdapter.addPage(layout, pageTitle);
        viewPager.setAdapter(pagerAdapter);
        setViewPager(viewPager);
    }

    public TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(
                android.R.attr.selectableItemBackground, outValue, true);
        textView.setBackgroundResource(outValue.resourceId);
        /*
        resolveAttribute(int resId, TypedValue, boolean resolveRefs):
        Retrieve the value of an attribute in the Theme. The contents of outValue are ultimately filled in by calling resolveAttribute() on the AssetManager
         */


        textView.setAllCaps(true);

        // 4dp in pixels on every side, e.g. 8 at density 2.0.
        int padding = (int) (4.0f * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setSingleLine(true);
        return textView;
    }

    /**
     * tabIndex is the tab index and offset an extra pixel offset. Out-of-range indexes are ignored. The first
     * tab at rest stays flush left. Otherwise titleOffset is subtracted, e.g. left 300 + 0 - 48
     * gives scroll 252.
     */
    public void scrollToTab(int tabIndex, int offset) {
        int childCount = this.tabStrip.getChildCount();
        if (childCount != 0 && tabIndex >= 0 && tabIndex < childCount) {
            View childAt = this.tabStrip.getChildAt(tabIndex);
            if (childAt != null) {
                int left = childAt.getLeft() + offset;
                if (tabIndex > 0 || offset > 0) {
                    left -= this.titleOffset;
                }
                scrollTo(left, 0);
            }
        }
    }

    public ViewPager getViewPager() {
        return this.viewPager;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Once attached, bring the current page's tab into view, e.g. when the pager already sits
        // on a later page.
        if (this.viewPager != null) {
            scrollToTab(this.viewPager.getCurrentItem(), 0);
        }
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        this.tabStrip.setCustomColorizer(tabColorizer);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        // Kept here instead of on the pager, because setViewPager installs its own listener there
        // and forwards callbacks to this one.
        this.pageChangeListener = onPageChangeListener;
    }

    public void setSelectedIndicatorColors(int... colors) {
        this.tabStrip.setIndicatorColors(colors);
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are removed first so repeated calls do not duplicate them; a null pager leaves
        // an empty strip.
        this.tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (this.viewPager != null) {
            // This replaces any listener previously set on the pager through the same setter.
            this.viewPager.setOnPageChangeListener(new PageChangeListener());
            populateTabStrip();
        }
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Last state from onPageScrollStateChanged; it starts at 0, which is
         * ViewPager.SCROLL_STATE_IDLE, so selections before any drag move the indicator directly.
         */
        public int scrollState;

        public PageChangeListener() {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            this.scrollState = state;
            if (SlidingTabLayout.this.pageChangeListener != null) {
                SlidingTabLayout.this.pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int childCount = SlidingTabLayout.this.tabStrip.getChildCount();
            // The extra offset is the swiped fraction of the current tab's width, e.g. position 2,
            // positionOffset 0.5 and a 200px tab give scrollToTab(2, 100).
            if (childCount != 0 && position >= 0 && position < childCount) {
                SlidingTabLayout.this.tabStrip.setScrollPosition(position, positionOffset);
                View childAt = SlidingTabLayout.this.tabStrip.getChildAt(position);
                SlidingTabLayout.this.scrollToTab(position, childAt != null ? (int) (childAt.getWidth() * positionOffset) : 0);
                if (SlidingTabLayout.this.pageChangeListener != null) {
                    SlidingTabLayout.this.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            // While dragging, onPageScrolled already moved the indicator.
            if (this.scrollState == ViewPager.SCROLL_STATE_IDLE) {
                SlidingTabLayout.this.tabStrip.setScrollPosition(position, 0.0f);
                SlidingTabLayout.this.scrollToTab(position, 0);
            }
            // Every tab's selected flag is rewritten, so only the new page's tab stays selected.
            for (int i = 0; i < SlidingTabLayout.this.tabStrip.getChildCount(); i++) {
                SlidingTabLayout.this.tabStrip.getChildAt(i).setSelected(position == i);
            }
            // Forwarded after the strip is updated, so the outside listener sees the new selection
            // already drawn.
            if (SlidingTabLayout.this.pageChangeListener != null) {
                SlidingTabLayout.this.pageChangeListener.onPageSelected(position);
            }
        }
    }
}
