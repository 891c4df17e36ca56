/*
 * Hosts a dialog described by a UI object. The constructor inflates the window layout, applies
 * that object's attributes to the title, title bar, bottom bar and tab mode, and connects the tab
 * strip to a ViewPagerEx. Pages arrive through addTab, either as tabs or stacked in a plain
 * container. The exit and next buttons, confirm and saveCfg all use the JSON from checkResult or
 * an empty object.
 */
package com.nx.assist.ui;

import accessibility.remote.FileDirectories;
import app.monitor.AppUtil;
import app.text.StringDecoder;
import app.ui.page.PageAdapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.nx.assist.UIMgr;
import com.nx.baseui.SlidingTabLayout;
import com.nx.baseui.ViewPagerEx;
import com.wk.xdxz.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class Window extends LinearLayout {
    /**
     * Supplies the attributes, the handle used in every sendEvent call, and the JSON result
     * returned by checkResult.
     */
    private UI mWindow;
    private LinearLayout mViewContainer;
    private FrameLayout mViewContainerPage;
    /**
     * Fixed in the constructor from the tab attribute; it decides where addTab places pages.
     */
    private boolean isHideTagHeader = false;

    private SlidingTabLayout mSlidingTabLayout;
    private ViewPagerEx mViewPager;
    private View mRootView;

    public Window(Context context, UI window) {
        super(context);

        mWindow = window;


        mRootView = LinearLayout.inflate(context, R.layout.window, this);
        TextView textTitle = mRootView.findViewById(R.id.title);

        // An empty or missing value leaves the layout's own title text in place.
        String title = window.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
        if(!TextUtils.isEmpty(title))
            textTitle.setText(title);

        mViewContainer = mRootView.findViewById(R.id.uicontain_tab);
        mViewContainerPage = mRootView.findViewById(R.id.uicontain_page);

        // Both bars default to shown, so only an explicit false hides them.
        boolean bShowTitlebar = mWindow.getAttribBoolean(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))), true);
        boolean bShowBottombar = mWindow.getAttribBoolean(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))), true);
        if(!bShowTitlebar)
            findViewById(R.id.titlebar).setVisibility(View.GONE);
        if(!bShowBottombar)
            findViewById(R.id.laybottom).setVisibility(View.GONE);
        // Only 0 matters: it hides the tab container and shows the plain page container. Any other
        // value, including the default 70, keeps tabs.
        int tabSetting = mWindow.getAttribInt(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))), 70);

        mSlidingTabLayout = mRootView.findViewById(R.id.slidingTabLayout);
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setSelectedIndicatorColors(context.getResources().getColor(com.wk.xdxz.R.color.ui_show_blue));
        // On each tab selection the strip becomes focusable and focus moves to its pager.
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mSlidingTabLayout.setFocusable(true);
                mSlidingTabLayout.setFocusableInTouchMode(true);
                mSlidingTabLayout.getViewPager().requestFocus();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });



        mViewPager = mRootView.findViewById(R.id.viewPager);
        mViewPager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Each selected page makes ViewPagerEx recompute its height for that position; the
        // constructor does the same once for page 0.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mViewPager.updateHeight(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // The adapter starts with empty page and title lists; pages arrive later through addTab.
        PageAdapter pagerAdapter = new PageAdapter(new ArrayList<LinearLayout>(), new ArrayList<String>());
        mViewPager.setAdapter(pagerAdapter);
        mSlidingTabLayout.setViewPager(mViewPager);
        mViewPager.updateHeight(0);

        if(0 == tabSetting) {
            isHideTagHeader = true;
            mViewContainer.setVisibility(GONE);
            mViewContainerPage.setVisibility(VISIBLE);
        }else {
            isHideTagHeader = false;
            mViewContainer.setVisibility(VISIBLE);
            mViewContainerPage.setVisibility(GONE);
        }


        // Exit reports close with 0 as the first value and an empty JSON object, without reading
        // any page values.
        mRootView.findViewById(R.id.exit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject emptyResult = new JSONObject();
                UIMgr.getInstance().sendEvent(mWindow.getHandle(), UIConst.UI_EVENT_CLOSE, 0, 0, 0, emptyResult.toString());
            }
        });


        // Next reports close with 1 and the collected result, using "{}" when checkResult gives
        // null or an empty string; confirm does the same when called from code.
        mRootView.findViewById(R.id.next).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String result = getResult();
                if(TextUtils.isEmpty(result)) {
                    JSONObject emptyResult = new JSONObject();
                    result = emptyResult.toString();
                }
                UIMgr.getInstance().sendEvent(mWindow.getHandle(), UIConst.UI_EVENT_CLOSE, 1, 0, 0, result);
            }
        });



    }

    /**
     * In tab mode the page goes to the tab strip under title; otherwise title is ignored and the
     * page is appended to the frame container. Always returns true.
     */
    public boolean addTab(String title, UIPage uiPage) {
        if(!isHideTagHeader) {
            mSlidingTabLayout.setAdapterTabView(uiPage, title);
        }else {
            mViewContainerPage.addView(uiPage);
        }
        return true;
    }

    public UI getUI() {
        return mWindow;
    }


    public void confirm() {
        String result = getResult();
        if(TextUtils.isEmpty(result)) {
            JSONObject emptyResult = new JSONObject();
            result = emptyResult.toString();
        }
        UIMgr.getInstance().sendEvent(mWindow.getHandle(), UIConst.UI_EVENT_CLOSE, 1, 0, 0, result);
    }

    public String getResult() {
        return mWindow.checkResult();
    }

    public String getConfigName() {
        return mWindow.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
    }

    /**
     * Writes the same JSON that confirm would send, falling back to "{}". The asset file is named
     * by the config attribute, or by the fixed name held in time when that attribute is empty.
     */
    public void saveCfg() {
        String result = getResult();
        if(TextUtils.isEmpty(result)) {
            JSONObject emptyResult = new JSONObject();
            result = emptyResult.toString();
        }
        String data = result;
        String time = StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, "")));
        if (data != null) {
            String config_name = getConfigName();
            String strPrefName = !TextUtils.isEmpty(config_name) ? config_name : time;

            String configPrefFile = FileDirectories.getInstance()
                    .getAssetFile(strPrefName).getAbsolutePath();

            AppUtil.writeFile(data, configPrefFile);
        }
    }

    public void setValOnFlate(){
        mWindow.setValOnFlate();
    }

    /**
     * These hide the same views as the false bar attributes, for callers that act after
     * construction.
     */
    public void hideTitle(){
        findViewById(R.id.titlebar).setVisibility(View.GONE);
    }

    public void hideBottom(){
        findViewById(R.id.laybottom).setVisibility(View.GONE);
    }
}
