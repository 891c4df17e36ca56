package app.ui.page;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import com.nx.baseui.SlidingTabLayout;

/**
 * The strip of tabs in a SlidingTabLayout: a horizontal row that draws a bar under the selected
 * tab, moved towards the next one by the scroll offset while the pager is dragged.
 */
public class TabIndicatorView extends LinearLayout {
    private final Paint paint = new Paint();
    private final int indicatorHeight;
    private int[] indicatorColors = {0xFF2196F3};
    private SlidingTabLayout.TabColorizer colorizer;
    private int selectedPosition;
    private float selectionOffset;

    public TabIndicatorView(Context context) {
        super(context);
        setWillNotDraw(false);
        indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
    }

    public void setCustomColorizer(SlidingTabLayout.TabColorizer colorizer) {
        this.colorizer = colorizer;
        invalidate();
    }

    public void setIndicatorColors(int... colors) {
        colorizer = null;
        indicatorColors = colors;
        invalidate();
    }

    public void setScrollPosition(int position, float offset) {
        selectedPosition = position;
        selectionOffset = offset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (selectedPosition >= getChildCount()) {
            return;
        }
        View tab = getChildAt(selectedPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        if (selectionOffset > 0f && selectedPosition + 1 < getChildCount()) {
            View next = getChildAt(selectedPosition + 1);
            left += selectionOffset * (next.getLeft() - left);
            right += selectionOffset * (next.getRight() - right);
        }
        paint.setColor(colorizer != null ? colorizer.getIndicatorColor(selectedPosition)
                : indicatorColors[selectedPosition % indicatorColors.length]);
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), paint);
    }
}
