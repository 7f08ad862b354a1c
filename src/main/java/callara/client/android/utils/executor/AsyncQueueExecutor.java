/*
 * A shared single-thread instance whose thread is named queue-1, kept apart from the other queues
 * so its work never waits behind theirs.
 */
package callara.client.android.utils.executor;

/** One background thread: work runs in the order it was handed in. */
public class AsyncQueueExecutor extends AsyncExecutor {

    private static AsyncQueueExecutor sInstance;

    public static synchronized AsyncQueueExecutor getInstance() {
        if (sInstance == null) {
            sInstance = new AsyncQueueExecutor();
        }
        return sInstance;
    }

    private AsyncQueueExecutor() {
        super("queue", 1);
    }
}
