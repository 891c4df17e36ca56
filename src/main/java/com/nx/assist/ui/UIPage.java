/*
 * Page view that inflates ui_page into itself and puts added children into the inner container
 * view instead of directly into itself.
 */
package com.nx.assist.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.wk.xdxz.R;

public class UIPage extends LinearLayout {
    private LinearLayout mContainer;
    public UIPage(Context context) {
        super(context);
        View root = LinearLayout.inflate(context, R.layout.ui_page, this);
        // If the layout has no container view, this stays null and both addChildView overloads
        // silently drop the child.
        mContainer = (LinearLayout) root.findViewById(R.id.container);
    }

    public void addChildView(View child){
        if(mContainer != null)
            mContainer.addView(child);
    }

    public void addChildView(View child, ViewGroup.LayoutParams params){
        if(mContainer != null)
            mContainer.addView(child, params);
    }
}
