package com.nx.baseui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.ui.page.PageAdapter;

/**
 * Can block touch paging, and can size itself to the current page's height.
 */
public class ViewPagerEx extends ViewPager {
    public boolean scrollable;
    public boolean needSetHeight;
    public int viewHeight;

    public ViewPagerEx(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        viewHeight = 0;
        needSetHeight = false;
        scrollable = true;
    }

    public ViewPagerEx(Context context) {
        super(context);
        viewHeight = 0;
        needSetHeight = false;
        scrollable = true;
    }

    /**
     * Does nothing unless needSetHeight is set and position is below the child count. It applies the
     * height from the last onMeasure. The cast requires a LinearLayout parent. Missing params get
     * a MATCH_PARENT width.
     */
    public void updateHeight(int position) {
        if (!needSetHeight) {
            return;
        }
        if (getChildCount() > position) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, viewHeight);
            } else {

                layoutParams.height = viewHeight;
            }
            setLayoutParams(layoutParams);
            /*
            setLayoutParams(LayoutParams params):
            Set the layout parameters associated with this view. These supply parameters to the parent of this view specifying how it should be arranged.
             */
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (needSetHeight && getAdapter() != null) {
            // The adapter must be a PageAdapter.
            View page = ((PageAdapter) getAdapter()).getPage(getCurrentItem());
            if (page != null) {
                // The page reports its natural height, and this pager is pinned to it.
                page.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                viewHeight = page.getMeasuredHeight();
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(viewHeight, View.MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // While scrolling is disabled, swipes stay with the page's own views
        return scrollable && super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (!scrollable) {
            // Consume the event without paging while scrolling is disabled
            return true;
        } else {
            return super.onTouchEvent(motionEvent);
        }
    }

    public void setIsNeedSetHeight(boolean needSetHeight) {
        this.needSetHeight = needSetHeight;
    }

    public void setScrollble(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
