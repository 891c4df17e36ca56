/*
 * Integer event codes from 100 to 107 sent to UIMgr.sendEvent. Window uses UI_EVENT_CLOSE when its
 * exit or next button is pressed.
 */
package com.nx.assist.ui;

public class UIConst {
    public static final int UI_EVENT_LOAD = 100;
    public static final int UI_EVENT_CLICK = 101;
    public static final int UI_EVENT_CLOSE = 102;
    public static final int UI_EVENT_CHECKED = 103;

    public static final int UI_EVENT_SELECTED = 104;

    public static final int UI_EVENT_WINDESOORY = 105;

    public static final int UI_EVENT_CALLLUA = 106; //lua ↔ ui
    public static final int UI_EVENT_WEBVIEWEVENT = 107; //web ↔ ui

}
