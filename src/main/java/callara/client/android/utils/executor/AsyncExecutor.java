/*
 * Shared pools of daemon threads, each created on first use and backed by
 * ScheduledThreadPoolExecutor. The base instance has four threads, and the queue subclasses reuse
 * the protected constructor with one thread each. Tasks run at once or after a delay, and a
 * negative delay is treated as zero.
 */
package callara.client.android.utils.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Runs work on a pool of background threads; the queue executors below run theirs one by one. */
public class AsyncExecutor implements Executor {

    private static AsyncExecutor sInstance;

    private final ScheduledThreadPoolExecutor mExecutor;

    public static synchronized AsyncExecutor getInstance() {
        if (sInstance == null) {
            sInstance = new AsyncExecutor("async", 4);
        }
        return sInstance;
    }

    protected AsyncExecutor(final String name, int threads) {
        // Numbers the threads within each pool, giving names such as async-1 and async-2.
        final AtomicInteger count = new AtomicInteger();
        mExecutor = new ScheduledThreadPoolExecutor(threads, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
                // Daemon threads do not keep the VM from exiting.
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    @Override
    public void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }

    public void executeDelayed(Runnable runnable, long delayMillis) {
        mExecutor.schedule(runnable, Math.max(0, delayMillis), TimeUnit.MILLISECONDS);
    }
}
