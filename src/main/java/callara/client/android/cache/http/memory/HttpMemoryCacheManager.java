package callara.client.android.cache.http.memory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Results kept in memory by key for the life of the process.
 */
public class HttpMemoryCacheManager {

    private final Map<String, Object> mCache = new ConcurrentHashMap<>();

    private static class SingletonHolder {
        public static final HttpMemoryCacheManager INSTANCE = new HttpMemoryCacheManager();
    }

    private HttpMemoryCacheManager() {
    }

    public static HttpMemoryCacheManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public Object get(String key) {
        return mCache.get(key);
    }

    /** A null value removes the key. */
    public void save(String key, Object value) {
        if (value == null) {
            mCache.remove(key);
        } else {
            mCache.put(key, value);
        }
    }

    public void remove(String key) {
        mCache.remove(key);
    }
}
