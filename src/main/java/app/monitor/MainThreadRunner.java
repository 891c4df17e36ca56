package app.monitor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/** Runs a call on the main thread and hands its value back to the calling thread. */
public class MainThreadRunner {

    public String runOnMain(Callable<String> callable) {
        FutureTask<String> task = new FutureTask<String>(callable);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
        try {
            return task.get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
