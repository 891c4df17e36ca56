package com.nx.assist.log.standout.constants;

/** The flag bits of a floating window, as ConsoleWindow.getFlags combines them. */
public final class StandOutFlags {
    /** A title bar, with the app's icon and title, that moves the window, and a corner that resizes it. */
    public static final int FLAG_DECORATION_SYSTEM = 1;
    /** Dragging the body moves the window. */
    public static final int FLAG_BODY_MOVE_ENABLE = 1 << 1;
    /** Hiding removes the window but keeps it; without this flag hiding closes it. */
    public static final int FLAG_WINDOW_HIDE_ENABLE = 1 << 2;
    /** A tap brings the window in front of the others. */
    public static final int FLAG_WINDOW_BRING_TO_FRONT_ON_TAP = 1 << 3;
    /** Moves keep the window on the screen. */
    public static final int FLAG_WINDOW_EDGE_LIMITS_ENABLE = 1 << 4;
    /** Asks for resizing by a two-finger pinch; the window here resizes by its corner only. */
    public static final int FLAG_WINDOW_PINCH_RESIZE_ENABLE = 1 << 5;
    /** The window never takes focus. */
    public static final int FLAG_WINDOW_FOCUSABLE_DISABLE = 1 << 6;
}
