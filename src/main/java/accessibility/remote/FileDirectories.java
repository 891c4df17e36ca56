package accessibility.remote;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import app.monitor.AppUtil;

import java.io.File;

/**
 * The script's folders: the work dir (the app's files dir, or without a context the current dir)
 * and its temp dir. A style value is a colour ("#RRGGBB", "#AARRGGBB" or a colour name) or an image
 * file under them.
 */
public class FileDirectories {
    private static final FileDirectories sInstance = new FileDirectories();

    public static FileDirectories getInstance() {
        return sInstance;
    }

    public File getWorkDir() {
        Context context = AppUtil.getAppContext();
        File dir = context != null ? context.getFilesDir() : new File(System.getProperty("user.dir"));
        dir.mkdirs();
        return dir;
    }

    public File getTempDir() {
        File dir = new File(getWorkDir(), "temp");
        dir.mkdirs();
        return dir;
    }

    public File getAssetFile(String name) {
        return new File(getWorkDir(), name);
    }

    /** The file at an absolute path, else under the work dir, else under the temp dir; null if none. */
    public File findFile(String name) {
        File file = new File(name);
        if (!file.isAbsolute()) {
            file = getAssetFile(name);
            if (!file.isFile()) {
                file = new File(getTempDir(), name);
            }
        }
        return file.isFile() ? file : null;
    }

    private static Integer parseColor(String value) {
        try {
            return Color.parseColor(value.trim());
        } catch (Exception e) {
            return null;
        }
    }

    public int getColor(String value) {
        Integer color = parseColor(value);
        return color != null ? color : Color.BLACK;
    }

    public Drawable loadDrawable(String value) {
        Integer color = parseColor(value);
        if (color != null) {
            return new ColorDrawable(color);
        }
        File file = findFile(value);
        Bitmap bitmap = file != null ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
        return bitmap != null ? new BitmapDrawable(AppUtil.getAppContext().getResources(), bitmap) : null;
    }

    public void applyBackground(View view, String value) {
        Drawable drawable = loadDrawable(value);
        if (drawable != null) {
            view.setBackground(drawable);
        }
    }

    public void applyTextColor(TextView view, String value) {
        Integer color = parseColor(value);
        if (color != null) {
            view.setTextColor(color);
        }
    }
}
