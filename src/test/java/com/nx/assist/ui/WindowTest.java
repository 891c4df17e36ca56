/*
 * Builds a script UI Window from a parsed window node with id 3, adds two tabs, and checks that
 * clicking a tab switches the pager. It then checks that the exit and next buttons and confirm
 * each deliver one event to the Lua onEvent handler registered by EngineEvents.listen. Each event
 * is recorded as "type,window,event,json".
 */
package com.nx.assist.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.util.Xml;
import android.widget.TextView;

import app.monitor.AppUtil;

import com.nx.assist.UIMgr;
import com.nx.baseui.SlidingTabLayout;
import com.nx.baseui.ViewPagerEx;
import com.wk.xdxz.EngineEvents;
import com.wk.xdxz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

@RunWith(RobolectricTestRunner.class)
public class WindowTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void windowShowsTabsAndSendsItsCloseEvents() throws Exception {
        // The app context, UIMgr and the Lua handler are set up before the window is built, so its
        // events have somewhere to go.
        AppUtil.init(context);
        UIMgr.getInstance().init(context);
        EngineEvents.listen();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<window title=\"Settings\"/>"));
        // next moves the parser onto the start tag, so UI can read its attributes.
        parser.next();
        // 3 is the window number carried in each event as the second field.
        UI node = new UI(parser, 3);
        Window window = new Window(context, node);
        assertSame(node, window.getUI());

        UIPage first = new UIPage(context);
        window.addTab("General", first);
        window.addTab("Advanced", new UIPage(context));
        SlidingTabLayout tabs = (SlidingTabLayout) window.findViewById(R.id.slidingTabLayout);
        ViewPagerEx pager = (ViewPagerEx) window.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Advanced", ((TextView) tabs.tabStrip.getChildAt(1)).getText().toString());
        // Clicking the second tab moves the pager to page 1.
        tabs.tabStrip.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());

        // the window's values are read under hidden names, so its result is empty and "{}" is sent
        assertNull(window.getResult());
        window.findViewById(R.id.exit).performClick();
        window.findViewById(R.id.next).performClick();
        window.confirm();
        // One event each for exit, next and confirm, and all three carry the same type 12, window
        // 3 and event 102.
        assertEquals(3, EngineEvents.received.size());
        for (String event : EngineEvents.received) {
            assertEquals("12,3,102,{\"\":\"{}\"}", event);
        }
    }
}
