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

/**
 * Tab i in tabStrip stands for page i of viewPager. Clicks move the pager, and pager events move
 * the indicator, the scroll and the selection.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public boolean distributeEvenly;
    public ViewPager.OnPageChangeListener pageChangeListener;
    public final TabIndicatorView tabStrip;
    public int tabTextViewId;
    public int tabViewResId;
    public int titleOffset;
    public ViewPager viewPager;
    public SparseArray<String> tabDescriptions = new SparseArray<>();

    public interface TabColorizer {

        int getIndicatorColor(int i);
    }

    public class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Finds the tab by identity. A view not in the strip does nothing.
            for (int i = 0; i < SlidingTabLayout.this.tabStrip.getChildCount(); i++) {
                if (view == SlidingTabLayout.this.tabStrip.getChildAt(i)) {
                    SlidingTabLayout.this.viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    public final void populateTabStrip() {
        TabPagerAdapter tabPageAdapter = (TabPagerAdapter) viewPager.getAdapter();
        TabClickListener tabClickListener = new TabClickListener();
        View tabView;
        TextView tabTextView;
        for (int i = 0; i < tabPageAdapter.getCount(); i++) {
            tabView = null;
            tabTextView = null;
            if (tabViewResId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(tabViewResId, tabStrip, false);
                tabTextView = (TextView) tabView.findViewById(tabTextViewId);
            }
            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }
            if (tabTextView == null && TextView.class.isInstance(tabView)) {
                tabTextView = (TextView) tabView;
            }
            if (distributeEvenly) {
                // The cast holds for the default tab view. An inflated layout must also carry
                // LinearLayout params.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                layoutParams.width = 0;
                layoutParams.weight = 1;
            }


            tabTextView.setTextColor(getResources().getColorStateList(R.color.selector_tab));
            tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tabTextView.setText(tabPageAdapter.getPageTitle(i));

            // Overrides the setAllCaps(true) from createDefaultTabView, so titles keep their
            // adapter case.
            tabTextView.setAllCaps(false);

            tabView.setOnClickListener(tabClickListener);
            String str = tabDescriptions.get(i, null);
            if (str != null) {
                tabView.setContentDescription(str);
            }

            tabStrip.addView(tabView);
            // Only the initial selection. Later changes come from onPageSelected.
            if (i == viewPager.getCurrentItem()) {
                tabView.setSelected(true);
            }
        }
    }

    public SlidingTabLayout(Context context) {
        this(context, (AttributeSet) null);
    }

    public SlidingTabLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet set, int i) {
        super(context, set, i);
        setHorizontalScrollBarEnabled(false);
        /*
        HorizontalScrollView: This method lets you disable the horizontal scroll bar.
         */
        setFillViewport(true);
        // 24dp in pixels, e.g. 48px at density 2.0.
        titleOffset = (int) (24.0f * getResources().getDisplayMetrics().density);
        tabStrip = new TabIndicatorView(context);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. With fill viewport the strip stretches when
        // the tabs are narrower than this view.
        addView(tabStrip, -1, -2);
        /*
        If you are implementing a custom view group, you will call this as you create child views
        to add them in to the group. Note that this method will request a layout

         */
    }

    /**
     * The adapter must be a PageAdapter. It is reassigned after addPage so the pager picks up the
     * new page, then the tabs are rebuilt.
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

        int padding = (int) (4.0f * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setSingleLine(true);
        return textView;
    }

    /**
     * i is the tab index and i2 an extra pixel offset. Out-of-range indexes are ignored. The first
     * tab at rest stays flush left. Otherwise titleOffset is subtracted, e.g. left 300 + 0 - 48
     * gives scroll 252.
     */
    public void scrollToTab(int i, int i2) {
        int childCount = this.tabStrip.getChildCount();
        if (childCount != 0 && i >= 0 && i < childCount) {
            View childAt = this.tabStrip.getChildAt(i);
            if (childAt != null) {
                int left = childAt.getLeft() + i2;
                if (i > 0 || i2 > 0) {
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
        ViewPager viewPager2 = this.viewPager;
        if (viewPager2 != null) {
            scrollToTab(viewPager2.getCurrentItem(), 0);
        }
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        this.tabStrip.setCustomColorizer(tabColorizer);
    }

    public void setDistributeEvenly(boolean z) {
        this.distributeEvenly = z;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        this.pageChangeListener = onPageChangeListener;
    }

    public void setSelectedIndicatorColors(int... iArr) {
        this.tabStrip.setIndicatorColors(iArr);
    }

    /**
     * Clears first so that repopulating never duplicates tabs. It replaces the pager's listener,
     * so outside listeners must go through setOnPageChangeListener, which is forwarded.
     */
    public void setViewPager(ViewPager viewPager2) {
        this.tabStrip.removeAllViews();
        this.viewPager = viewPager2;
        if (this.viewPager != null) {
            this.viewPager.setOnPageChangeListener(new PageChangeListener());
            populateTabStrip();
        }
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        public int scrollState;

        public PageChangeListener() {
        }

        @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
        public void onPageScrollStateChanged(int i) {
            this.scrollState = i;
            if (SlidingTabLayout.this.pageChangeListener != null) {
                SlidingTabLayout.this.pageChangeListener.onPageScrollStateChanged(i);
            }
        }

        @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
        public void onPageScrolled(int i, float f, int i2) {
            int childCount = SlidingTabLayout.this.tabStrip.getChildCount();
            // Positions outside the strip are dropped, and the outside listener is not called for
            // them.
            if (childCount != 0 && i >= 0 && i < childCount) {
                SlidingTabLayout.this.tabStrip.setScrollPosition(i, f);
                View childAt = SlidingTabLayout.this.tabStrip.getChildAt(i);
                // The offset is the tab width times the fraction, e.g. 200px * 0.25 = 50px.
                SlidingTabLayout.this.scrollToTab(i, childAt != null ? (int) (((float) childAt.getWidth()) * f) : 0);
                if (SlidingTabLayout.this.pageChangeListener != null) {
                    SlidingTabLayout.this.pageChangeListener.onPageScrolled(i, f, i2);
                }
            }
        }

        @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
        public void onPageSelected(int i) {
            // 0 is the idle state. While dragging, onPageScrolled already moved the indicator.
            if (this.scrollState == 0) {
                SlidingTabLayout.this.tabStrip.setScrollPosition(i, 0.0f);
                SlidingTabLayout.this.scrollToTab(i, 0);
            }
            for (int i2 = 0; i2 < SlidingTabLayout.this.tabStrip.getChildCount(); i2++) {
                SlidingTabLayout.this.tabStrip.getChildAt(i2).setSelected(i == i2);
            }
            if (SlidingTabLayout.this.pageChangeListener != null) {
                SlidingTabLayout.this.pageChangeListener.onPageSelected(i);
            }
        }
    }
}
