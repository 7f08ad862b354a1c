/*
 * A separate shared single-thread instance with its thread named queue-db-1. Its tasks keep their
 * order among themselves and never wait behind the other queues.
 */
package callara.client.android.utils.executor;

/** One background thread: work runs in the order it was handed in. */
public class AsyncQueueExecutorWithDB extends AsyncExecutor {

    private static AsyncQueueExecutorWithDB sInstance;

    public static synchronized AsyncQueueExecutorWithDB getInstance() {
        if (sInstance == null) {
            sInstance = new AsyncQueueExecutorWithDB();
        }
        return sInstance;
    }

    private AsyncQueueExecutorWithDB() {
        super("queue-db", 1);
    }
}
