/*
 * Tests ViewFactory's controls, the DisplayWindow built by createCustomView, PageConfig's parsers
 * and the web page JsBridge. AppUtil.init runs before each test, as it does at app start. In size
 * arguments, -1 and -2 are MATCH_PARENT and WRAP_CONTENT. Sizes given in dp go through the
 * factory, so the expected values follow the sandbox's screen density.
 */
package app.ui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import accessibility.remote.FileDirectories;
import app.monitor.AppUtil;

import com.nx.baseui.FlowRadioGroup;
import com.nx.baseui.SlidingTabLayout;
import com.nx.baseui.X5WebView;
import com.wk.xdxz.EngineEvents;
import com.wk.xdxz.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewFactoryTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ViewFactory factory = ViewFactory.create(context);

    @Before
    public void init() {
        AppUtil.init(context);
    }

    private int dp(int dp) {
        return factory.dpToPx(dp);
    }

    @Test
    public void buildsTheScriptsControls() {
        // Controls take an id, a tag, their text, then width and height.
        assertEquals("Go", factory.createButton(1, "go", "Go", -2, -2).getText().toString());
        // The text argument becomes the edit's actual text, not only a hint.
        assertEquals("hint", factory.createEditText(2, "edit", "hint", -1, -2).getText().toString());
        assertTrue(factory.createCheckBox(3, "check", "On", -2, -2, true).isChecked());
        // a given size on one axis stays when the other one wraps
        assertEquals(-1, factory.createCheckBox(3, "check", "On", -1, -2, true).getLayoutParams().width);
        // A height of 40 dp stays while the width wraps.
        assertEquals(dp(40), factory.createTextView(4, "text", "hello", -2, dp(40)).getLayoutParams().height);
        assertEquals("hello", factory.createTextView(4, "text", "hello", -2, -2).getText().toString());
        assertEquals(LinearLayout.VERTICAL, factory.createColumn(5, "col", -1, -2).getOrientation());
        assertEquals("row", factory.createRow(6, "row", -1, -2).getTag());
        assertEquals(7, factory.createTabLayout(7, "tab").getId());
        assertEquals("img", factory.createImageView(8, "img", 10, 10, "/none.png").getTag());

        // a default past the items falls back to the first one
        RadioGroup radios = factory.createRadioGroup(9, "r", Arrays.asList("a", "b", "c"), 5, -2, -2, false);
        // The checked id is 0, so each radio button's id is its item index.
        assertEquals(0, radios.getCheckedRadioButtonId());
        assertEquals(2, factory.createRadioGroup(9, "r", Arrays.asList("a", "b", "c"), 2, -2, -2, false)
                .getCheckedRadioButtonId());
        List<ViewFactory.SpinnerItem> items = new ArrayList<ViewFactory.SpinnerItem>();
        items.add(new ViewFactory.SpinnerItem());
        items.get(0).text = "one";
        // A default of 3 with one item falls back to 0, and the fallback is stored in the
        // spinner's tagSpinner tag.
        Spinner spinner = factory.createSpinner(10, "s", items, 3, -2, -2);
        assertEquals(0, spinner.getTag(R.id.tagSpinner));
        // The adapter's row view shows the SpinnerItem's text.
        assertEquals("one", ((TextView) spinner.getAdapter().getView(0, null, spinner)).getText().toString());

        // a flow group wraps its buttons onto the next line where the row is full
        RadioGroup flow = factory.createRadioGroup(11, "f", Arrays.asList("first", "second", "third"), 0, -2, -2, true);
        assertTrue(flow instanceof FlowRadioGroup);
        // A very wide limit puts all three buttons on one row, and oneRow is that height.
        flow.measure(View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST), 0);
        int oneRow = flow.getMeasuredHeight();
        // Allowing only the first button's width plus 8 dp leaves no room for a second button.
        // Each button takes its own row, and the height triples.
        flow.measure(View.MeasureSpec.makeMeasureSpec(flow.getChildAt(0).getMeasuredWidth() + dp(8), View.MeasureSpec.AT_MOST), 0);
        assertEquals(3 * oneRow, flow.getMeasuredHeight());
    }

    @Test
    public void displayWindowHoldsTabsItemsAndGroups() {
        // The tag "main" names the window's root page, used as a parent tag below.
        DisplayWindow window = factory.createCustomView("main", 400, 500);
        window.addTabLayout("tabs", 0, -2);
        assertTrue(window.addTab(20, "page1", "tabs", "Page 1"));
        // addTab returns false when no tab layout has the given tag.
        assertFalse(window.addTab(21, "page2", "unknown", "Page 2"));
        SlidingTabLayout tabs = (SlidingTabLayout) window.findViewByTag("tabs");
        assertEquals(1, tabs.getViewPager().getAdapter().getCount());

        // addItem takes a parent tag and a group name. Rows in a group can later be shown or
        // hidden together through setGroupVisibility.
        window.addItem(0, "main row", "main", -1, -2, "g1");
        window.addItem(0, "tab row", "page1", 2, 0xff000000, "g2");
        TextView label = new TextView(context);
        label.setTag("label");
        window.addView(label, "page1");
        assertTrue(window.findViewByTag("label") != null);

        window.setGroupVisibility("main", "g1", View.GONE);
        assertEquals(View.GONE, window.findViewByTag("main row").getVisibility());
        // 12345 is not VISIBLE, INVISIBLE or GONE, so it is ignored and the row stays visible.
        window.setGroupVisibility("page1", "g2", 12345);
        // Rows added inside a tab page are held in that page adapter's groupRows.
        PageAdapter pages = (PageAdapter) tabs.getViewPager().getAdapter();
        assertEquals(View.VISIBLE, pages.groupRows.get(0).getVisibility());
        window.setGroupVisibility("page1", "g2", View.INVISIBLE);
        assertEquals(View.INVISIBLE, pages.groupRows.get(0).getVisibility());

        window.setTitle("Report");
        // With these arguments the control bar is hidden, and the window is placed at x 10, y 20.
        window.show(false, true, 10, 20);
        assertTrue(window.isShown());
        assertEquals(View.GONE, window.displayLayout.findViewById(R.id.control_bar).getVisibility());
        assertEquals("Report", ((TextView) window.rootLayout.findViewById(R.id.title)).getText().toString());
        assertEquals(10, window.windowParams.x);
        window.hide();
        assertFalse(window.isShown());
        // hide detaches the root layout from its window parent.
        assertNull(window.rootLayout.getParent());
    }

    @Test
    public void windowSizeIsClampedToTheScreen() {
        DisplayMetrics screen = context.getResources().getDisplayMetrics();
        // A window as big as the screen becomes MATCH_PARENT wide and WRAP_CONTENT high.
        DisplayWindow window = factory.createCustomView("main", screen.widthPixels, screen.heightPixels);
        assertEquals(-1, window.windowParams.width);
        assertEquals(-2, window.windowParams.height);
        // 10 px and -7 both come out as 200 dp, while -2 and -1 below pass through unchanged.
        window.setWindowSize(10, -7);
        assertEquals(dp(200), window.windowParams.width);
        assertEquals(dp(200), window.windowParams.height);
        window.setWindowSize(-2, -1);
        assertEquals(-2, window.windowParams.width);
        assertEquals(-1, window.windowParams.height);
    }

    @Test
    public void pageConfigRejectsBrokenJsonAndBase64() {
        // Broken JSON gives null, and invalid Base64 gives an empty string rather than an
        // exception.
        assertNull(PageConfig.parseJson("{broken"));
        assertEquals("label", PageConfig.decodeBase64("bGFiZWw="));
        assertEquals("", PageConfig.decodeBase64("@@@"));
    }

    @Test
    public void webPageBridgeStaysInTheWorkDirAndCallsLua() throws Exception {
        EngineEvents.listen();
        // The web view keeps the given URL, and its inner WebView never allows mixed content.
        X5WebView web = ViewFactory.createWebView(context, 1, "page", -1, 300, "index.html");
        assertEquals("index.html", web.getUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW,
                ((WebView) web.getChildAt(0)).getSettings().getMixedContentMode());
        ViewFactory.JsBridge bridge = new ViewFactory.JsBridge(null, web, context);

        File inside = new File(FileDirectories.getInstance().getWorkDir(), "notes/a.txt");
        // A path inside the work directory is written, with its missing subfolder created.
        assertTrue(bridge.writeStringToFile(inside.getPath(), "text"));
        assertEquals("text", AppUtil.readFile(inside));
        File outside = new File(FileDirectories.getInstance().getWorkDir(), "../b.txt");
        // A path that leaves the work directory through .. is refused, and no file is created.
        assertFalse(bridge.writeStringToFile(outside.getPath(), "text"));
        assertFalse(outside.exists());
        // Reads outside the work directory give null.
        assertNull(bridge.readStringFromFile("/etc/hostname"));

        assertTrue(bridge.callLua("{\"x\":1}"));
        // The bridge's JSON reaches the engine as event 106 with window -1. The JSON is wrapped as
        // a string value, so its quotes are escaped once more.
        assertEquals("12,-1,106,{\"\":\"{\\\"\\\":2}\"}", EngineEvents.received.get(0));
        assertFalse(bridge.sendToLua("{}"));
        assertFalse(bridge.confirm());
        assertEquals("com.wk.xdxz", bridge.getPackageName());
        assertEquals(FileDirectories.getInstance().getWorkDir().getAbsolutePath(), bridge.getWorkPath());

        bridge.toast("saved", 1000);
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // The toast window is the one added most recently.
        View toast = windows.get(windows.size() - 1);
        assertEquals("saved", ((TextView) toast).getText().toString());
        bridge.hidetoast();
        // Idling the main looper runs any work that hidetoast posted before the removal is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(WindowManagerGlobal.getInstance().getWindowViews().contains(toast));
    }
}
