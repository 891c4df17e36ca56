/*
 * Tests the tab widgets in com.nx.baseui. SlidingTabLayout and ViewPagerEx keep the selected tab
 * and the current page in step, whichever side changes. Page-scroll positions outside the tab
 * strip are dropped before reaching the listener. When enabled, the pager's height follows the
 * height of its current page. A pager that may not scroll lets a swipe reach its page as a click.
 * SetLayout shows the scroll view of the checked radio button.
 */
package com.nx.baseui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.ui.page.PageAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TabWidgetsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each page holds one child of fixed height, so the measured page height is that height:
     * page(50 + 50 * i) gives 50, 100, 150.
     */
    private LinearLayout page(int height) {
        LinearLayout page = new LinearLayout(context);
        page.addView(new View(context), new LinearLayout.LayoutParams(10, height));
        return page;
    }

    private SlidingTabLayout tabs(ViewPagerEx pager, int pages) {
        SlidingTabLayout tabs = new SlidingTabLayout(context);
        // The adapter starts empty; each setAdapterTabView call then adds a page and its tab.
        pager.setAdapter(new PageAdapter(new ArrayList<LinearLayout>(), new ArrayList<String>()));
        tabs.setViewPager(pager);
        for (int i = 0; i < pages; i++) {
            tabs.setAdapterTabView(page(50 + 50 * i), "Tab " + i);
        }
        return tabs;
    }

    @Test
    public void tabsFollowPagesAndPagesFollowTabs() {
        ViewPagerEx pager = new ViewPagerEx(context);
        SlidingTabLayout tabs = tabs(pager, 3);
        final List<Integer> selected = new ArrayList<Integer>();
        tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });
        assertEquals(3, tabs.tabStrip.getChildCount());
        assertEquals("Tab 1", ((TextView) tabs.tabStrip.getChildAt(1)).getText().toString());
        // The first tab starts selected.
        assertTrue(tabs.tabStrip.getChildAt(0).isSelected());

        // Clicking a tab moves the pager, and selection moves to that tab.
        tabs.tabStrip.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(tabs.tabStrip.getChildAt(2).isSelected());
        assertFalse(tabs.tabStrip.getChildAt(0).isSelected());

        // A change from the pager side updates the strip as well.
        pager.setCurrentItem(1);
        assertTrue(tabs.tabStrip.getChildAt(1).isSelected());
        assertFalse(tabs.tabStrip.getChildAt(2).isSelected());
        // The tab click and setCurrentItem each reached the listener once.
        assertEquals(2, selected.size());

        // a scroll position outside the strip is dropped and not passed on
        final List<Integer> scrolled = new ArrayList<Integer>();
        tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int pixels) {
                scrolled.add(position);
            }
        });
        // A PageChangeListener created here is called directly and forwards to the listener set on
        // tabs.
        SlidingTabLayout.PageChangeListener listener = tabs.new PageChangeListener();
        // With three tabs, 3 is past the last one and -1 is before the first, so neither is
        // forwarded.
        listener.onPageScrolled(3, 0.5f, 10);
        listener.onPageScrolled(-1, 0.5f, 10);
        assertTrue(scrolled.isEmpty());
        // Position 2 is the last tab, so it is forwarded.
        listener.onPageScrolled(2, 0f, 0);
        assertEquals(1, scrolled.size());
    }

    @Test
    public void pagerTakesTheHeightOfItsPage() {
        ViewPagerEx pager = new ViewPagerEx(context);
        tabs(pager, 2);
        LinearLayout parent = new LinearLayout(context);
        parent.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(parent);
        int width = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        // Height updating is still off, so the parent's 400 stays.
        pager.updateHeight(0);
        assertEquals(400, pager.getLayoutParams().height);

        pager.setIsNeedSetHeight(true);
        pager.measure(width, View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        // Page 0's child is 50 high, so the pager measures 50 and not the 400 it was given.
        assertEquals(50, pager.getMeasuredHeight());
        // updateHeight(5) leaves the 400, while updateHeight(0) writes the measured 50 into the
        // layout params.
        pager.updateHeight(5);
        assertEquals(400, pager.getLayoutParams().height);
        pager.updateHeight(0);
        assertEquals(50, pager.getLayoutParams().height);
        pager.setCurrentItem(1);
        pager.measure(width, View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        // Page 1 is 100 high, so the height follows the new current page.
        assertEquals(100, pager.getMeasuredHeight());
    }

    @Test
    public void aPagerThatMayNotScrollLeavesTheSwipeToItsPage() {
        LinearLayout page = new LinearLayout(context);
        View button = new View(context);
        final List<View> clicked = new ArrayList<View>();
        button.setOnClickListener(clicked::add);
        page.addView(button, new LinearLayout.LayoutParams(-1, -1));
        List<LinearLayout> pages = new ArrayList<LinearLayout>();
        pages.add(page);
        pages.add(page(50));
        ViewPagerEx pager = new ViewPagerEx(context);
        pager.setAdapter(new PageAdapter(pages, new ArrayList<String>()));
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(pager);
        pager.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 300, 300);
        // Scrolling is turned off only after layout, so the pages are already placed.
        pager.setScrollble(false);

        long time = SystemClock.uptimeMillis();
        // x runs 250, 190, 130, 70 at y 100, ten milliseconds apart: a 180 px leftward swipe that
        // would normally turn to page 1.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(time, time + 10 * i, actions[i], 250 - 60 * i, 100, 0);
            pager.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The pager neither scrolled nor changed page, and the button that fills page 0 got down
        // and up, so it counted one click.
        assertEquals(0, pager.getScrollX());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(1, clicked.size());
    }

    @Test
    public void setLayoutShowsThePageOfTheCheckedTab() {
        SetLayout layout = new SetLayout(context);
        // Radio ids 0 and 1 pair each button with the scroll view added alongside it.
        for (int i = 0; i < 2; i++) {
            RadioButton button = new RadioButton(context);
            button.setId(i);
            layout.radioGroup.addView(button);
            layout.getScrollViewList().add(new ScrollView(context));
        }
        ((RadioButton) layout.radioGroup.getChildAt(1)).setChecked(true);
        // Checking the second button selects page 1, and the content frame holds only that page's
        // scroll view.
        assertEquals(1, layout.getCurrentItem());
        assertSame(layout.scrollViews.get(1), layout.contentFrame.getChildAt(0));
        assertEquals(1, layout.contentFrame.getChildCount());

        // 9 falls back to page 0, while 4 is used as an index and throws, because only two pages
        // exist.
        layout.setSelectTab(9);
        assertEquals(0, layout.getCurrentItem());
        assertSame(layout.scrollViews.get(0), layout.contentFrame.getChildAt(0));
        try {
            layout.setSelectTab(4);
            fail("an index in 0..6 past the pages throws");
        } catch (IndexOutOfBoundsException expected) {
        }
    }
}
