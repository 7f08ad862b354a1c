/*
 * Immutable pair: both fields are final and set once. The cache manager fills time in
 * milliseconds, from either the save time or the file's modification time.
 */
package callara.client.android.library.store.local.cache;

/**
 * A result read from the HTTP cache, with the time it was saved.
 */
public class CacheResult<T> {
    public final T result;
    public final long time;

    public CacheResult(T result, long time) {
        this.result = result;
        this.time = time;
    }
}
