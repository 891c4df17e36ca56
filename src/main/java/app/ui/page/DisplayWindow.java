/*
 * Builds and manages a floating overlay window that sits above other apps through WindowManager.
 * The window holds a main content area plus any number of swipeable tab groups, each a
 * SlidingTabLayout paired with a ViewPagerEx whose pages are held by a PageAdapter. Callers add
 * rows and views by tab name. Internal maps turn each tab name into the tag of its tab group and
 * the tag of its latest row, and calls are delegated to that group's PageAdapter. The constructor
 * runs the setup steps in the order they depend on: window params first, then the inflated views,
 * then the title, then the first main row.
 */
package app.ui.page;

import app.monitor.AppUtil;
import app.text.StringDecoder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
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
    /**
     * Static, so the suffix counter is shared by every DisplayWindow instance and keeps generated
     * keys distinct across them.
     */
    public static int idCounter = 0;
    public LinearLayout contentLayout;
    public Context context;
    public LinearLayout displayLayout;
    /**
     * Main-area rows that were given a non-empty group id, so setGroupVisibility can find them by
     * their R.id.tagGroupId tag.
     */
    public List<LinearLayout> groupLayouts;
    public String info;
    public String mainTag;
    public LinearLayout tabContainer;
    /**
     * Maps a tab name to the tag of the SlidingTabLayout that owns it, which is how tab-scoped
     * calls locate the right PageAdapter.
     */
    public HashMap<String, String> tabGroups;
    /**
     * Maps a tab name to the tag of the row most recently created for it, so a later addView lands
     * in that row.
     */
    public HashMap<String, String> tabIds;
    /**
     * Names registered through addTab; calls naming a tab outside this set and other than the main
     * tag do nothing.
     */
    public Set<String> tabNames;
    public ArrayList<SlidingTabLayout> tabLayouts;
    /**
     * Tags passed to addTabLayout; addTab refuses any layout tag not listed here.
     */
    public Set<String> registeredTabs;
    public TextView titleView;
    public WindowManager.LayoutParams windowParams;
    public WindowManager windowManager;

    static {
        StringDecoder.decodeXor(new byte[0], StringDecoder.decodeXor(new byte[0], StringDecoder.decodeXor(new byte[0], "")));
        StringDecoder.decodeXor(new byte[0], StringDecoder.decodeXor(new byte[0], StringDecoder.decodeXor(new byte[0], "")));
    }

    /**
     * Appends the post-incremented counter to a fixed prefix, so successive calls yield the prefix
     * followed by 0, 1, 2 and so on.
     */
    public static String nextUniqueKey() {
        return StringDecoder.decodeXor(new byte[0], StringDecoder.decodeXor(new byte[0], StringDecoder.decodeXor(new byte[0], ""))) + idCounter++;
    }

    /**
     * The order below matters. initWindow must create windowParams before setWindowSize writes the
     * size into it. setWindowSize inflates titleView and tabContainer, which setMainTag and
     * addItem need. viewFactory and dragListener are also assigned before setWindowSize attaches
     * the listener.
     */
    public DisplayWindow(Context context, String mainTag, int width, int height) {
        new Handler() {
            @Override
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
        this.tabNames = new HashSet<>();
        this.tabLayouts = new ArrayList<>();
        this.registeredTabs = new HashSet<>();
        this.tabGroups = new HashMap<>();
        this.mainTag = null;
        // Drags the overlay window by following the raw touch position
        this.dragListener = new View.OnTouchListener() {
            public float lastX;
            public float lastY;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Raw coordinates are screen-relative, so the deltas stay correct while the window
                // itself moves under the finger.
                float rawX = motionEvent.getRawX();
                float rawY = motionEvent.getRawY();
                int action = motionEvent.getAction();
                // ACTION_DOWN only records the start point. Each ACTION_MOVE shifts the window by
                // the finger's delta since the last event. For example, lastX 100 and rawX 130
                // move windowParams.x from 50 to 80.
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action == MotionEvent.ACTION_MOVE) {
                        WindowManager.LayoutParams windowParams = DisplayWindow.this.windowParams;
                        windowParams.x = (int) (windowParams.x + rawX - this.lastX);
                        windowParams.y = (int) (windowParams.y + rawY - this.lastY);
                        DisplayWindow.this.updatePosition(windowParams.x, windowParams.y);
                        this.lastX = rawX;
                        this.lastY = rawY;
                        return false;
                    }
                } else {
                    this.lastX = rawX;
                    this.lastY = rawY;
                }
                // Returning false leaves the event unconsumed, so clicks on child views still work
                // during a drag.
                return false;
            }
        };
        this.context = context;
        this.viewFactory = ViewFactory.create(context);
        this.groupLayouts = new ArrayList<>();
        initWindow();
        setWindowSize(width, height);
        setMainTag(mainTag);
        addItem(4096, StringDecoder.decodeXor(new byte[0], StringDecoder.decodeXor(new byte[0], StringDecoder.decodeXor(new byte[0], ""))), mainTag, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, "");
    }

    /**
     * tabName must be non-null, because equals is called on it.
     */
    public void setGroupVisibility(String tabName, String groupId, int visibility) {
        // Any value that is not GONE, VISIBLE or INVISIBLE is coerced to VISIBLE, so callers
        // cannot pass arbitrary flags.
        if (visibility != View.GONE && visibility != View.VISIBLE && visibility != View.INVISIBLE) {
            visibility = View.VISIBLE;
        }
        // For the main tab, every registered main row whose group tag equals groupId is toggled.
        // For other tabs, the work is passed to the PageAdapter of the tab group recorded in
        // tabGroups.
        if (tabName.equals(getMainTag())) {
            for (LinearLayout linearLayout : this.groupLayouts) {
                String tag = (String) linearLayout.getTag(R.id.tagGroupId);
                if (!TextUtils.isEmpty(tag) && tag.compareTo(groupId) == 0) {
                    linearLayout.setVisibility(visibility);
                }
            }
        } else if (this.tabNames.contains(tabName)) {
            ((PageAdapter) ((SlidingTabLayout) this.tabContainer.findViewWithTag(this.tabGroups.get(tabName))).getViewPager().getAdapter()).setGroupVisibility(groupId, visibility);
        }
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    public void addView(View view, String tabName) {
        // On the main tab, the view goes into contentLayout, which is the row created by the
        // latest main-tab addItem. On other tabs, it goes into the page row named in tabIds.
        if (tabName.equals(this.mainTag)) {
            this.contentLayout.addView(view);
        } else if (this.tabNames.contains(tabName)) {
            ((PageAdapter) ((SlidingTabLayout) this.tabContainer.findViewWithTag(this.tabGroups.get(tabName))).getViewPager().getAdapter()).addViewToTaggedPage(view, tabName, this.tabIds.get(tabName));
        }
    }

    public boolean isShown() {
        return this.shown;
    }

    /**
     * Returns false without changing state unless addTabLayout has already registered layoutTag.
     * Reusing a tabName overwrites both of its map entries.
     */
    public boolean addTab(int id, String tabName, String layoutTag, String title) {
        if (!this.registeredTabs.contains(layoutTag)) {
            return false;
        }
        // The page gets a fresh unique row tag, which is recorded as the tab's current row so that
        // addView has somewhere to put views before any addItem call.
        String rowTag = nextUniqueKey();
        this.tabNames.add(tabName);
        this.tabIds.put(tabName, rowTag);
        this.tabGroups.put(tabName, layoutTag);
        LinearLayout tabLayout = this.viewFactory.createTabLayout(id, tabName);
        tabLayout.setId(id);
        tabLayout.addView(this.viewFactory.createRow(0, rowTag, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((SlidingTabLayout) this.tabContainer.findViewWithTag(layoutTag)).setAdapterTabView(tabLayout, title);
        return true;
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline and truncates. At 480 dpi, 200 dp gives 200 *
     * 3.0 = 600 px.
     */
    public final int dpToPx(int dp) {
        return (int) (dp * (this.context.getResources().getDisplayMetrics().densityDpi / 160.0f));
    }

    public ViewFactory viewFactory;

    /**
     * Searches the attached view tree first. If nothing matches, it asks each tab group's adapter,
     * which can reach pages that are not currently attached. Returns null when nothing matches.
     */
    public View findViewByTag(String tag) {
        View view = this.tabContainer.findViewWithTag(tag);
        if (view != null) {
            return view;
        }
        Iterator<SlidingTabLayout> it = this.tabLayouts.iterator();
        while (it.hasNext()) {
            view = ((PageAdapter) it.next().getViewPager().getAdapter()).findViewByTag(tag);
            if (view != null) {
                return view;
            }
        }
        return view;
    }

    /**
     * Detaches the root view from the window manager. A later show re-adds it because its parent
     * is then null.
     */
    public void hide() {
        this.shown = false;
        this.windowManager.removeView(this.rootLayout);
    }

    public String getMainTag() {
        return this.mainTag;
    }

    /**
     * Any exception from setting the colour is swallowed, so the call has no effect on failure.
     */
    public void setBackgroundColor(int color) {
        try {
            this.displayLayout.setBackgroundColor(color);
        } catch (Exception e) {
        }
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * On the main tab, each call makes a new row that replaces contentLayout, so later addView
     * calls fill the newest row. On other tabs, the tab's adapter builds the row and tabIds
     * records its tag.
     */
    public void addItem(int id, String tag, String tabName, int width, int height, String groupId) {
        if (tabName.equals(getMainTag())) {
            this.contentLayout = this.viewFactory.createRow(id, tag, width, height);
            if (!TextUtils.isEmpty(groupId)) {
                this.contentLayout.setTag(R.id.tagGroupId, groupId);
                this.groupLayouts.add(this.contentLayout);
            }
            this.tabContainer.addView(this.contentLayout);
            // The row tag is recorded for the main tab too, which keeps tabIds consistent for
            // every tab name.
            this.tabIds.put(tabName, tag);
            return;
        }
        if (this.tabNames.contains(tabName)) {
            ((PageAdapter) ((SlidingTabLayout) this.tabContainer.findViewWithTag(this.tabGroups.get(tabName))).getViewPager().getAdapter()).addTextItemToTaggedPage(tag, tabName, width, height, groupId);
            this.tabIds.put(tabName, tag);
        }
    }

    /**
     * MATCH_PARENT (-1) and WRAP_CONTENT (-2) pass through unchanged. Other sizes are clamped.
     * With a 1080 px wide screen at 480 dpi, width 1200 becomes MATCH_PARENT, width 300 is raised
     * to 600 px, and width -5 also becomes 600 px.
     */
    public final void setWindowSize(int width, int height) {
        DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
        if (width != ViewGroup.LayoutParams.MATCH_PARENT && width != ViewGroup.LayoutParams.WRAP_CONTENT) {
            if (width >= displayMetrics.widthPixels) {
                width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else if (width < ViewGroup.LayoutParams.WRAP_CONTENT || (width >= 0 && width < dpToPx(200))) {
                width = dpToPx(200);
            }
        }
        // Height follows the same clamp, except that a height at or above the screen height
        // becomes WRAP_CONTENT rather than MATCH_PARENT.
        if (height != ViewGroup.LayoutParams.MATCH_PARENT && height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            if (height >= displayMetrics.heightPixels) {
                height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else if (height < ViewGroup.LayoutParams.WRAP_CONTENT || (height >= 0 && height < dpToPx(200))) {
                height = dpToPx(200);
            }
        }
        Log.i(StringDecoder.decodeXor(new byte[0], StringDecoder.decodeXor(new byte[0], StringDecoder.decodeXor(new byte[0], ""))), StringDecoder.decodeXor(new byte[0], StringDecoder.decodeXor(new byte[0], StringDecoder.decodeXor(new byte[0], ""))) + width + StringDecoder.decodeXor(new byte[0], StringDecoder.decodeXor(new byte[0], StringDecoder.decodeXor(new byte[0], ""))) + height);
        LayoutInflater inflater = LayoutInflater.from(this.context);
        // Each call inflates a fresh root and display layout and rewires the title, container and
        // buttons, replacing any views built earlier.
        this.rootLayout = (LinearLayout) inflater.inflate(R.layout.layout_ui_show, null);
        this.displayLayout = (LinearLayout) inflater.inflate(R.layout.layout_display, null);
        this.displayLayout.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        this.rootLayout.setGravity(Gravity.CENTER);
        this.rootLayout.addView(this.displayLayout);
        this.titleView = this.rootLayout.findViewById(R.id.title);
        this.tabContainer = this.rootLayout.findViewById(R.id.layout_user);
        // The buttons read exitListener and nextListener at click time, so listeners set after
        // construction still take effect, and null listeners are ignored.
        this.rootLayout.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DisplayWindow.this.exitListener != null) {
                    DisplayWindow.this.exitListener.onClick(view);
                }
            }
        });
        this.rootLayout.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DisplayWindow.this.nextListener != null) {
                    DisplayWindow.this.nextListener.onClick(view);
                }
            }
        });
        this.rootLayout.setOnTouchListener(this.dragListener);
        // The clamped size becomes the window size used by the next show or updatePosition.
        this.windowParams.width = width;
        this.windowParams.height = height;
    }

    public final void setMainTag(String tag) {
        this.mainTag = tag;
        setTitle(tag);
    }

    public void setTitleBackground(int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(color);
        this.titleView.setBackground(gradientDrawable);
    }

    /**
     * Registers the tag so that addTab can target it, then appends a new tab strip and pager below
     * the existing content of tabContainer.
     */
    public void addTabLayout(final String tag, int width, final int height) {
        this.registeredTabs.add(tag);
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.ui_sliding_layout, null);
        final SlidingTabLayout slidingTabLayout = linearLayout.findViewById(R.id.slidingTabLayout);
        slidingTabLayout.setTag(tag);
        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setSelectedIndicatorColors(this.context.getResources().getColor(R.color.ui_show_blue));
        slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Requesting focus on the pager after a tab switch makes the newly selected page take
            // input focus.
            @Override
            public void onPageSelected(int position) {
                slidingTabLayout.setFocusable(true);
                slidingTabLayout.setFocusableInTouchMode(true);
                slidingTabLayout.getViewPager().requestFocus();
            }
        });
        final ViewPagerEx viewPagerEx = linearLayout.findViewById(R.id.viewPager);
        Log.i(StringDecoder.decodeXor(new byte[0], StringDecoder.decodeXor(new byte[0], StringDecoder.decodeXor(new byte[0], ""))), StringDecoder.decodeXor(new byte[0], StringDecoder.decodeXor(new byte[0], StringDecoder.decodeXor(new byte[0], ""))) + height);
        // For WRAP_CONTENT, the pager is told to size itself to its pages, and updateHeight is
        // called for the first page now and for each newly selected page.
        if (height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            viewPagerEx.setIsNeedSetHeight(true);
        }
        viewPagerEx.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        viewPagerEx.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                viewPagerEx.updateHeight(position);
            }
        });
        // The adapter starts with no pages. addTab later supplies them through setAdapterTabView.
        viewPagerEx.setAdapter(new PageAdapter(new ArrayList<LinearLayout>(), new ArrayList<String>()));
        slidingTabLayout.setViewPager(viewPagerEx);
        viewPagerEx.updateHeight(0);
        this.tabContainer.addView(linearLayout);
        this.tabLayouts.add(slidingTabLayout);
    }

    public View.OnClickListener nextListener;

    public void setNextListener(View.OnClickListener onClickListener) {
        this.nextListener = onClickListener;
    }

    /**
     * x and y above the screen size are clamped to it. If either one is negative, the previous
     * position and gravity are kept. For example, x 5000 on a 1080 px screen becomes 1080.
     */
    public void show(boolean showControlBar, boolean showTitle, int x, int y) {
        this.shown = true;
        LinearLayout controlBar = this.displayLayout.findViewById(R.id.control_bar);
        TextView title = this.displayLayout.findViewById(R.id.title);
        if (showControlBar) {
            controlBar.setVisibility(View.VISIBLE);
        } else {
            controlBar.setVisibility(View.GONE);
        }
        if (showTitle) {
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }
        Point screenSize = AppUtil.getScreenSize(this.context);
        if (x > 0 && x > screenSize.x) {
            x = screenSize.x;
        }
        if (y > 0 && y > screenSize.y) {
            y = screenSize.y;
        }
        // Explicit coordinates switch gravity to top-left, so x and y are measured from the
        // screen's top-left corner rather than from the vertical centre set in initWindow.
        if (x >= 0 && y >= 0) {
            this.windowParams.x = x;
            this.windowParams.y = y;
            this.windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        }
        // A root view with no parent has not been added yet or has been removed by hide, so it is
        // added. Otherwise only its layout is updated, which makes repeated show calls safe.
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

    /**
     * Builds the window parameters once. The constructor must call this before setWindowSize and
     * show, both of which write into windowParams.
     */
    @SuppressLint({"WrongConstant"})
    public final void initWindow() {
        this.windowManager = (WindowManager) this.context.getSystemService(StringDecoder.decodeXor(new byte[0], StringDecoder.decodeXor(new byte[0], StringDecoder.decodeXor(new byte[0], ""))));
        this.windowParams = new WindowManager.LayoutParams();
        // Picks the overlay window type by API level: TYPE_APPLICATION_OVERLAY from O, TYPE_TOAST
        // from KitKat up to but not including N, and TYPE_PHONE for the rest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            this.windowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            this.windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        this.windowParams.format = PixelFormat.RGBA_8888;
        this.windowParams.gravity = Gravity.CENTER_VERTICAL;
        this.windowParams.x = 0;
        this.windowParams.y = 0;
        // FLAG_NOT_TOUCH_MODAL lets touches outside the window's bounds reach the windows behind
        // it.
        this.windowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        this.windowParams.alpha = 1.0f;
        this.windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        this.windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public View.OnTouchListener dragListener;

    public void setTitleColor(int color) {
        this.titleView.setTextColor(color);
    }

    public LinearLayout rootLayout;

    /**
     * Stores the new offsets in windowParams and applies them to the root view. The drag listener
     * calls this on each move event.
     */
    public void updatePosition(int x, int y) {
        this.windowParams.x = x;
        this.windowParams.y = y;
        this.windowManager.updateViewLayout(this.rootLayout, this.windowParams);
    }
}
