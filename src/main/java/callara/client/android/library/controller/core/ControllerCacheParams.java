/*
 * Immutable settings given to runDataController; passing null there instead means the cache is not
 * used at all.
 */
package callara.client.android.library.controller.core;

/**
 * How a data controller uses the account's HTTP cache: whether it reads the cached result
 * before the request, whether it saves the fresh result, and the key and parameters that name the
 * cache entry.
 */
public class ControllerCacheParams {
    public final boolean isNeedReadCache;
    public final boolean isNeedSaveCache;
    public final String key;
    public final Object[] params;

    public ControllerCacheParams(boolean isNeedReadCache, boolean isNeedSaveCache, String key, Object... params) {
        this.isNeedReadCache = isNeedReadCache;
        this.isNeedSaveCache = isNeedSaveCache;
        this.key = key;
        // A null array becomes empty, so params is never null for the cache calls.
        this.params = params == null ? new Object[0] : params;
    }
}
