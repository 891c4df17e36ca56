package app.ui.page;

import app.monitor.AppUtil;
import app.text.StringDecoder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.nx.baseui.SlidingTabLayout;
import com.nx.baseui.ViewPagerEx;
import com.wk.xdxz.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DisplayWindow {
    public static int idCounter = 0;
    public LinearLayout contentLayout;
    public Context context;
    public LinearLayout displayLayout;
    public List<LinearLayout> groupLayouts;
    public String info;
    public String mainTag;
    public LinearLayout tabContainer;
    public HashMap<String, String> tabGroups;
    public HashMap<String, String> tabIds;
    public Set<String> tabNames;
    public ArrayList<SlidingTabLayout> tabLayouts;
    public Set<String> registeredTabs;
    public TextView titleView;
    public WindowManager.LayoutParams windowParams;
    public WindowManager windowManager;

    static {
        StringDecoder.decodeXor(new byte[0], StringDecoder.decodeXor(new byte[0], StringDecoder.decodeXor(new byte[0], "")));
        StringDecoder.decodeXor(new byte[0], StringDecoder.decodeXor(new byte[0], StringDecoder.decodeXor(new byte[0], "")));
    }

    public static String nextUniqueKey() {
        int i = idCounter;
        idCounter = i + 1;
        return StringDecoder.decodeXor(new byte[0], StringDecoder.decodeXor(new byte[0], StringDecoder.decodeXor(new byte[0], ""))) + i;
    }

    public DisplayWindow(Context context, String str, int i, int i2) {
        new Handler() {
            @Override // android.os.Handler
            public void handleMessage(Message message) {
                if (message.what == 256) {
                    DisplayWindow.this.tabContainer.invalidate();
                }
            }
        };
        this.info = "";
        this.shown = false;
        this.displayLayout = null;
        this.tabIds = new HashMap<>();
        this.tabNames = new HashSet();
        this.tabLayouts = new ArrayList<>();
        this.registeredTabs = new HashSet();
        this.tabGroups = new HashMap<>();
        this.mainTag = null;
        // Drags the overlay window by following the raw touch position
        this.dragListener = new View.OnTouchListener() {
            public float lastX;
            public float lastY;

            @Override // android.view.View.OnTouchListener
            public boolean onTouch(View view, MotionEvent motionEvent) {
                float rawX = motionEvent.getRawX();
                float rawY = motionEvent.getRawY();
                int action = motionEvent.getAction();
                if (action != 0) {
                    if (action == 2) {
                        WindowManager.LayoutParams windowParams = DisplayWindow.getWindowParams(DisplayWindow.this);
                        windowParams.x = (int) (windowParams.x + rawX - this.lastX);
                        windowParams.y = (int) (DisplayWindow.getWindowParams(DisplayWindow.this).y + rawY - this.lastY);
                        DisplayWindow.this.updatePosition(windowParams.x, windowParams.y);
                        this.lastX = rawX;
                        this.lastY = rawY;
                        return false;
                    }
                } else {
                    this.lastX = rawX;
                    this.lastY = rawY;
                }
                return false;
            }
        };
        this.context = context;
        this.viewFactory = ViewFactory.create(context);
        this.groupLayouts = new ArrayList();
        initWindow();
        setWindowSize(i, i2);
        setMainTag(str);
        addItem(4096, StringDecoder.decodeXor(new byte[0], StringDecoder.decodeXor(new byte[0], StringDecoder.decodeXor(new byte[0], ""))), str, -1, -2, "");
    }

    public void setGroupVisibility(String str, String str2, int i) {
        if (i != 8 && i != 0 && i != 4) {
            i = 0;
        }
        if (str.equals(getMainTag())) {
            for (LinearLayout linearLayout : this.groupLayouts) {
                String str3 = (String) linearLayout.getTag(R.id.tagGroupId);
                if (!TextUtils.isEmpty(str3) && str3.compareTo(str2) == 0) {
                    linearLayout.setVisibility(i);
                }
            }
        } else if (this.tabNames.contains(str)) {
            ((PageAdapter) ((SlidingTabLayout) this.tabContainer.findViewWithTag(this.tabGroups.get(str))).getViewPager().getAdapter()).setGroupVisibility(str2, i);
        }
    }

    public void setTitle(String str) {
        this.titleView.setText(str);
    }

    public void addView(View view, String str) {
        if (str.equals(this.mainTag)) {
            this.contentLayout.addView(view);
        } else if (this.tabNames.contains(str)) {
            ((PageAdapter) ((SlidingTabLayout) this.tabContainer.findViewWithTag(this.tabGroups.get(str))).getViewPager().getAdapter()).addViewToTaggedPage(view, str, this.tabIds.get(str));
        }
    }

    public boolean isShown() {
        return this.shown;
    }

    public boolean addTab(int i, String str, String str2, String str3) {
        if (!this.registeredTabs.contains(str2)) {
            return false;
        }
        String nextUniqueKey = nextUniqueKey();
        this.tabNames.add(str);
        this.tabIds.put(str, nextUniqueKey);
        this.tabGroups.put(str, str2);
        LinearLayout linearLayoutCreateTabLayout = this.viewFactory.createTabLayout(i, str);
        linearLayoutCreateTabLayout.setId(i);
        linearLayoutCreateTabLayout.addView(this.viewFactory.createRow(0, nextUniqueKey, -1, -2));
        ((SlidingTabLayout) this.tabContainer.findViewWithTag(str2)).setAdapterTabView(linearLayoutCreateTabLayout, str3);
        return true;
    }

    public final int dpToPx(int i) {
        return (int) (i * (this.context.getResources().getDisplayMetrics().densityDpi / 160.0f));
    }

    public ViewFactory viewFactory;

    public View findViewByTag(String str) {
        View viewFindViewWithTag = this.tabContainer.findViewWithTag(str);
        if (viewFindViewWithTag != null) {
            return viewFindViewWithTag;
        }
        Iterator<SlidingTabLayout> it = this.tabLayouts.iterator();
        while (it.hasNext()) {
            viewFindViewWithTag = ((PageAdapter) it.next().getViewPager().getAdapter()).findViewByTag(str);
            if (viewFindViewWithTag != null) {
                return viewFindViewWithTag;
            }
        }
        return viewFindViewWithTag;
    }

    public void hide() {
        this.shown = false;
        this.windowManager.removeView(this.rootLayout);
    }

    public static WindowManager.LayoutParams getWindowParams(DisplayWindow displayWindow) {
        return displayWindow.windowParams;
    }

    public String getMainTag() {
        return this.mainTag;
    }

    public void setBackgroundColor(int i) {
        try {
            this.displayLayout.setBackgroundColor(i);
        } catch (Exception unused) {
        }
    }

    public void setInfo(String str) {
        this.info = str;
    }

    public void addItem(int i, String str, String str2, int i2, int i3, String str3) {
        if (str2.equals(getMainTag())) {
            LinearLayout linearLayoutCreateRow = this.viewFactory.createRow(i, str, i2, i3);
            this.contentLayout = linearLayoutCreateRow;
            if (!TextUtils.isEmpty(str3)) {
                this.contentLayout.setTag(R.id.tagGroupId, str3);
                if (!TextUtils.isEmpty(str3)) {
                    this.contentLayout.setTag(R.id.tagGroupId, str3);
                    this.groupLayouts.add(this.contentLayout);
                }
            }
            this.tabContainer.addView(this.contentLayout);
            this.tabIds.put(str2, str);
            return;
        }
        if (this.tabNames.contains(str2)) {
            ((PageAdapter) ((SlidingTabLayout) this.tabContainer.findViewWithTag(this.tabGroups.get(str2))).getViewPager().getAdapter()).addTextItemToTaggedPage(str, str2, i2, i3, str3);
            this.tabIds.put(str2, str);
        }
    }

    public final void setWindowSize(int i, int i2) {
        DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
        if (i != -1 && i != -2) {
            if (i >= displayMetrics.widthPixels) {
                i = -1;
            } else if (i < -2 || (i >= 0 && i < dpToPx(200))) {
                i = dpToPx(200);
            }
        }
        if (i2 != -1 && i2 != -2) {
            if (i2 >= displayMetrics.heightPixels) {
                i2 = -2;
            } else if (i2 < -2 || (i2 >= 0 && i2 < dpToPx(200))) {
                i2 = dpToPx(200);
            }
        }
        Log.i(StringDecoder.decodeXor(new byte[0], StringDecoder.decodeXor(new byte[0], StringDecoder.decodeXor(new byte[0], ""))), StringDecoder.decodeXor(new byte[0], StringDecoder.decodeXor(new byte[0], StringDecoder.decodeXor(new byte[0], ""))) + i + StringDecoder.decodeXor(new byte[0], StringDecoder.decodeXor(new byte[0], StringDecoder.decodeXor(new byte[0], ""))) + i2);
        LayoutInflater layoutInflaterFrom = LayoutInflater.from(this.context);
        LinearLayout linearLayout = (LinearLayout) layoutInflaterFrom.inflate(R.layout.layout_ui_show, (ViewGroup) null);
        this.rootLayout = linearLayout;
        LinearLayout linearLayout2 = (LinearLayout) layoutInflaterFrom.inflate(R.layout.layout_display, (ViewGroup) null);
        linearLayout2.setLayoutParams(new RelativeLayout.LayoutParams(i, i2));
        this.displayLayout = linearLayout2;
        linearLayout.setGravity(17);
        this.rootLayout.addView(linearLayout2);
        this.titleView = (TextView) this.rootLayout.findViewById(R.id.title);
        this.tabContainer = (LinearLayout) this.rootLayout.findViewById(R.id.layout_user);
        this.rootLayout.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                if (DisplayWindow.this.exitListener != null) {
                    DisplayWindow.this.exitListener.onClick(view);
                }
            }
        });
        this.rootLayout.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                if (DisplayWindow.this.nextListener != null) {
                    DisplayWindow.this.nextListener.onClick(view);
                }
            }
        });
        this.rootLayout.setOnTouchListener(this.dragListener);
        this.windowParams.width = i;
        this.windowParams.height = i2;
    }

    public final void setMainTag(String str) {
        this.mainTag = str;
        setTitle(str);
    }

    public void setTitleBackground(int i) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(i);
        this.titleView.setBackground(gradientDrawable);
    }

    public void addTabLayout(final String str, int i, final int i2) {
        this.registeredTabs.add(str);
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.ui_sliding_layout, (ViewGroup) null);
        final SlidingTabLayout slidingTabLayout = (SlidingTabLayout) linearLayout.findViewById(R.id.slidingTabLayout);
        slidingTabLayout.setTag(str);
        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setSelectedIndicatorColors(this.context.getResources().getColor(R.color.ui_show_blue));
        slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
            public void onPageScrollStateChanged(int i3) {
            }

            @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
            public void onPageScrolled(int i3, float f, int i4) {
            }

            @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
            public void onPageSelected(int i3) {
                slidingTabLayout.setFocusable(true);
                slidingTabLayout.setFocusableInTouchMode(true);
                slidingTabLayout.getViewPager().requestFocus();
            }
        });
        final ViewPagerEx viewPagerEx = (ViewPagerEx) linearLayout.findViewById(R.id.viewPager);
        Log.i(StringDecoder.decodeXor(new byte[0], StringDecoder.decodeXor(new byte[0], StringDecoder.decodeXor(new byte[0], ""))), StringDecoder.decodeXor(new byte[0], StringDecoder.decodeXor(new byte[0], StringDecoder.decodeXor(new byte[0], ""))) + i2);
        if (i2 == -2) {
            viewPagerEx.setIsNeedSetHeight(true);
        }
        viewPagerEx.setLayoutParams(new LinearLayout.LayoutParams(-1, i2));
        viewPagerEx.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
            public void onPageScrollStateChanged(int i3) {
            }

            @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
            public void onPageScrolled(int i3, float f, int i4) {
            }

            @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
            public void onPageSelected(int i3) {
                viewPagerEx.updateHeight(i3);
            }
        });
        viewPagerEx.setAdapter(new PageAdapter(new ArrayList(), new ArrayList()));
        slidingTabLayout.setViewPager(viewPagerEx);
        viewPagerEx.updateHeight(0);
        this.tabContainer.addView(linearLayout);
        this.tabLayouts.add(slidingTabLayout);
    }

    public View.OnClickListener nextListener;

    public void setNextListener(View.OnClickListener onClickListener) {
        this.nextListener = onClickListener;
    }

    public void show(boolean z, boolean z2, int i, int i2) {
        this.shown = true;
        LinearLayout linearLayout = (LinearLayout) this.displayLayout.findViewById(R.id.control_bar);
        TextView textView = (TextView) this.displayLayout.findViewById(R.id.title);
        if (z) {
            linearLayout.setVisibility(0);
        } else {
            linearLayout.setVisibility(8);
        }
        if (z2) {
            textView.setVisibility(0);
        } else {
            textView.setVisibility(8);
        }
        Point screenSize = AppUtil.getScreenSize(this.context);
        if (i > 0 && i > screenSize.x) {
            i = screenSize.x;
        }
        if (i2 > 0 && i2 > screenSize.y) {
            i2 = screenSize.y;
        }
        if (i >= 0 && i2 >= 0) {
            this.windowParams.x = i;
            this.windowParams.y = i2;
            this.windowParams.gravity = 51;
        }
        if (this.rootLayout.getParent() == null) {
            this.windowManager.addView(this.rootLayout, this.windowParams);
        } else {
            this.windowManager.updateViewLayout(this.rootLayout, this.windowParams);
        }
    }

    public View.OnClickListener exitListener;

    public void setExitListener(View.OnClickListener onClickListener) {
        this.exitListener = onClickListener;
    }

    public String getInfo() {
        return this.info;
    }

    public boolean shown;

    @SuppressLint({"WrongConstant"})
    public final void initWindow() {
        this.windowManager = (WindowManager) this.context.getSystemService(StringDecoder.decodeXor(new byte[0], StringDecoder.decodeXor(new byte[0], StringDecoder.decodeXor(new byte[0], ""))));
        this.windowParams = new WindowManager.LayoutParams();
        // Overlay window type depends on the platform version
        int i = Build.VERSION.SDK_INT;
        if (i >= 26) {
            this.windowParams.type = 2038;
        } else if (i >= 19 && i < 24) {
            this.windowParams.type = 2005;
        } else {
            this.windowParams.type = 2002;
        }
        this.windowParams.format = 1;
        this.windowParams.gravity = 16;
        this.windowParams.x = 0;
        this.windowParams.y = 0;
        this.windowParams.flags = 65824;
        this.windowParams.alpha = 1.0f;
        this.windowParams.width = -1;
        this.windowParams.height = -1;
    }

    public View.OnTouchListener dragListener;

    public void setTitleColor(int i) {
        this.titleView.setTextColor(i);
    }

    public LinearLayout rootLayout;

    public void updatePosition(int i, int i2) {
        this.windowParams.x = i;
        this.windowParams.y = i2;
        this.windowManager.updateViewLayout(this.rootLayout, this.windowParams);
    }
}
