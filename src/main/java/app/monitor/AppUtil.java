package app.monitor;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import accessibility.remote.FileDirectories;
import app.zip.extract.ZipExtractor;
import lib.io.file.util.FileCopier;

import java.io.File;
import java.io.IOException;

/** The app's context and the small helpers the other parts share. */
public class AppUtil {
    private static Context sContext;
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return sContext;
    }

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sMainHandler.post(runnable);
        }
    }

    public static void post(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    public static String readFile(File file) throws IOException {
        return FileCopier.readFileToString(file, null);
    }

    public static boolean writeFile(String data, String path) {
        try {
            FileCopier.writeStringToFile(new File(path), data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getWorkPath() {
        return FileDirectories.getInstance().getWorkDir().getAbsolutePath();
    }

    /** The zip that holds the native libraries: the app's APK, or without a context the class path. */
    public static String getAssetPath() {
        return sContext != null ? sContext.getApplicationInfo().sourceDir : System.getProperty("java.class.path");
    }

    public static String getPackageName() {
        return sContext.getPackageName();
    }

    /**
     * Loads lib{libName}.so from workPath. Unless a local copy is to be used and exists, it is first
     * extracted from the zip at assetPath: from lib/{abi}/ when bZipPath is set, else from its root;
     * without bIsZIP, assetPath is the folder that holds it.
     */
    public static boolean loadNativeLibrary(String udid, File workPath, String libName, String assetPath,
                                            boolean bUserLocalPath, boolean bIsZIP, boolean bZipPath) {
        String fileName = System.mapLibraryName(libName);
        File libFile = new File(workPath, fileName);
        try {
            if (!bIsZIP) {
                libFile = new File(assetPath, fileName);
            } else if (!bUserLocalPath || !libFile.exists()) {
                String entry = bZipPath ? "lib/" + Build.SUPPORTED_ABIS[0] + "/" + fileName : fileName;
                libFile.delete();
                if (!ZipExtractor.extractEntry(assetPath, entry, libFile.getAbsolutePath())) {
                    return false;
                }
            }
            System.load(libFile.getAbsolutePath());
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }
}
