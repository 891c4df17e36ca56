package accessibility.remote;

import android.os.Build;

/** The script service's view of this device. */
public class ScriptService {
    private static final ScriptService sInstance = new ScriptService();

    public static ScriptService getInstance() {
        return sInstance;
    }

    public String getSerial() {
        return Build.SERIAL;
    }
}
