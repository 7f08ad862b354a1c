/*
 * A separate shared single-thread instance with its thread named queue-io-1. Its tasks keep their
 * order without queuing behind database or general queue work.
 */
package callara.client.android.utils.executor;

/** One background thread: work runs in the order it was handed in. */
public class AsyncQueueExecutorWithIO extends AsyncExecutor {

    private static AsyncQueueExecutorWithIO sInstance;

    public static synchronized AsyncQueueExecutorWithIO getInstance() {
        if (sInstance == null) {
            sInstance = new AsyncQueueExecutorWithIO();
        }
        return sInstance;
    }

    private AsyncQueueExecutorWithIO() {
        super("queue-io", 1);
    }
}
