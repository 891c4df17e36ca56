/*
 * Builds a two-pane view in code. The left pane is a vertical RadioGroup inside a ScrollView,
 * followed by a 1dp black divider. The right pane is a FrameLayout that shows one ScrollView from
 * scrollViews at a time. Both radioGroup and scrollViews start empty. Checking a button reaches
 * setSelectTab through onCheckedChanged, which treats each button id as an index into scrollViews.
 */
package com.nx.baseui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;

import java.util.ArrayList;
import java.util.List;

public class SetLayout extends LinearLayout implements RadioGroup.OnCheckedChangeListener {

    public int currentItem;
    public List<ScrollView> scrollViews;
    public RadioGroup radioGroup;
    public FrameLayout contentFrame;

    /**
     * Ten dp in pixels, e.g. 20 at density 2.0; field initializers run after the super
     * constructor, so resources are available and the value is ready before the constructor body
     * reads it.
     */
    public int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

    public SetLayout(Context context) {
        this(context, null);
    }


    public int getCurrentItem() {
        return currentItem;
    }


    public List<ScrollView> getScrollViewList() {
        return scrollViews;
    }


    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
        // The checked button's id is used directly as the tab index, so button ids have to match
        // positions in scrollViews.
        setSelectTab(checkId);
    }

    public void setSelectTab(int tabIndex) {
        // With no pages registered the call does nothing and currentItem keeps its old value.
        if (scrollViews.size() == 0) ;
        else {
            // Indexes outside 0..6 fall back to tab 0, e.g. 9 shows the first page; the list still
            // needs an entry at the resulting index or get throws.
            if (tabIndex < 0 || tabIndex > 6) {
                tabIndex = 0;
            }
            currentItem = tabIndex;
            // Checking fires onCheckedChanged, which re-enters this method once; RadioGroup
            // ignores a check of the id that is already checked, so the nesting stops there.
            radioGroup.check(tabIndex);
            // Clearing first keeps exactly one page in the frame before the selected ScrollView is
            // added.
            contentFrame.removeAllViews();
            contentFrame.addView(scrollViews.get(tabIndex));
        }
    }


    public SetLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public SetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOrientation(HORIZONTAL);
        LinearLayout linearLayout = new LinearLayout(context);
        // Zero width with weights splits whatever width remains after the 1dp divider 7.5 to 2.5,
        // e.g. 398px leaves roughly 298 for the tab column and 100 for the content frame.
        TableLayout.LayoutParams linearLayoutParams = new TableLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayoutParams.weight = 7.5f;
        linearLayout.setLayoutParams(linearLayoutParams);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setOrientation(VERTICAL);

        ScrollView scrollView = new ScrollView(context);
        radioGroup = new RadioGroup(context);
        radioGroup.setOrientation(RadioGroup.VERTICAL);


        radioGroup.setPadding(padding, 0, 0, -padding);
        scrollView.addView(radioGroup);
        linearLayout.addView(scrollView);
        this.addView(linearLayout);
        View view = new View(context);
        LayoutParams layoutParams = new LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics()), ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        view.setBackgroundColor(Color.BLACK);
        addView(view);
        contentFrame = new FrameLayout(context);
        TableLayout.LayoutParams frameLayoutParams = new TableLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayoutParams.weight = 2.5f;
        contentFrame.setLayoutParams(frameLayoutParams);

        contentFrame.setPadding(padding, 0, padding, 0);
        this.addView(contentFrame);
        // Capacity seven matches the indexes 0 to 6 that setSelectTab accepts.
        scrollViews = new ArrayList<>(7);
        // Registered last, after every child exists, so a check can only reach a fully built
        // layout.
        radioGroup.setOnCheckedChangeListener(this);
    }


}
