/*
 * A shared Executor that hands tasks to a Handler on the main looper, so any thread may call it.
 * Tasks are always posted and never run inline, even when the caller is already on the main
 * thread.
 */
package callara.client.android.utils.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/** Posts work to the main looper. */
public class MainThreadExecutor implements Executor {

    private static MainThreadExecutor sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized MainThreadExecutor getInstance() {
        if (sInstance == null) {
            sInstance = new MainThreadExecutor();
        }
        return sInstance;
    }

    @Override
    public void execute(Runnable runnable) {
        mHandler.post(runnable);
    }

    public void executeDelayed(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }
}
