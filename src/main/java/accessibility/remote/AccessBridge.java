package accessibility.remote;

/** The way from the app's UI to the native script engine. */
public class AccessBridge {
    private static final AccessBridge sInstance = new AccessBridge();

    public static AccessBridge getInstance() {
        return sInstance;
    }

    /** Hands a UI event to the script engine and returns its answer. */
    public native String postEvent(int type, int windowId, int event, String json);
}
