/*
 * Stores results under a name built from the account uuid, the result class, a key and the params.
 * saveCache serializes the result with Gson into a shared LRU map and into a file named by the MD5
 * of that name. getCache tries memory first and then the file, and a file hit is put back into
 * memory. File access and saving are synchronized on the manager; read and parse failures count as
 * a miss and return null instead of throwing.
 */
package callara.client.android.library.store.local.cache.manager;

import android.util.LruCache;

import com.google.gson.Gson;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.store.local.cache.CacheResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Caches an account's HTTP results as JSON, in memory and in files under the cache dir, named by
 * a key and the request's parameters. Entries of one account are never read by another.
 */
public class HttpCacheStoreManager {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** Shared by all managers of all accounts; entry names start with the account's uuid. */
    private static final LruCache<String, Entry> sMemoryCache = new LruCache<>(64);

    /**
     * Keeps the JSON text and not the parsed object, so every read parses a new instance and
     * callers cannot change the cached one.
     */
    private static class Entry {
        final String json;
        final long time;

        Entry(String json, long time) {
            this.json = json;
            this.time = time;
        }
    }

    private final Account mAccount;
    private final Gson mGson = new Gson();

    public HttpCacheStoreManager(Account account) {
        mAccount = account;
    }

    /** The memory entry, else the file entry (which then also goes to memory). */
    public <T> CacheResult<T> getCache(Class<T> clazz, String key, Object... params) {
        CacheResult<T> result = getMemoryCache(clazz, key, params);
        return result != null ? result : getFileCache(clazz, key, params);
    }

    public <T> CacheResult<T> getMemoryCache(Class<T> clazz, String key, Object... params) {
        Entry entry = sMemoryCache.get(getName(clazz, key, params));
        return entry == null ? null : parse(clazz, entry);
    }

    public synchronized <T> CacheResult<T> getFileCache(Class<T> clazz, String key, Object... params) {
        File file = getFile(getName(clazz, key, params));
        if (!file.exists()) {
            return null;
        }
        try {
            // Reads in a loop because one read call may return fewer bytes than asked.
            byte[] bytes = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            try {
                int read = 0;
                while (read < bytes.length) {
                    int n = in.read(bytes, read, bytes.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
            } finally {
                in.close();
            }
            Entry entry = new Entry(new String(bytes, UTF8), file.lastModified());
            // The file entry goes to memory, so the next getCache skips the disk; its time stays
            // the file's modification time.
            sMemoryCache.put(getName(clazz, key, params), entry);
            return parse(clazz, entry);
        } catch (Exception e) {
            // Read and decode errors are treated as a miss and not passed on.
            return null;
        }
    }

    public synchronized void saveCache(Object result, String key, Object... params) {
        if (result == null) {
            return;
        }
        // The name uses the runtime class of result, so a later get must pass that same class to
        // find the entry.
        String name = getName(result.getClass(), key, params);
        Entry entry = new Entry(mGson.toJson(result), System.currentTimeMillis());
        // Memory is updated before the file, so a failed write still leaves the entry readable
        // from memory until eviction, while the partial file is deleted.
        sMemoryCache.put(name, entry);
        File file = getFile(name);
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(entry.json.getBytes(UTF8));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            file.delete();
        }
    }

    public synchronized void clearCache(Class<?> clazz, String key, Object... params) {
        String name = getName(clazz, key, params);
        sMemoryCache.remove(name);
        getFile(name).delete();
    }

    private <T> CacheResult<T> parse(Class<T> clazz, Entry entry) {
        try {
            T result = mGson.fromJson(entry.json, clazz);
            // A JSON text that Gson turns into null, or one that fails to parse, counts as a miss.
            return result == null ? null : new CacheResult<>(result, entry.time);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * For example uuid u1, class a.Foo, key list and params 2 and null give u1/a.Foo/list/2/null;
     * null params append as the text null.
     */
    private String getName(Class<?> clazz, String key, Object... params) {
        StringBuilder sb = new StringBuilder(String.valueOf(mAccount.getUuid()));
        sb.append('/').append(clazz.getName()).append('/').append(key);
        if (params != null) {
            for (Object param : params) {
                sb.append('/').append(param);
            }
        }
        return sb.toString();
    }

    private File getFile(String name) {
        File dir = new File(BaseApplication.app.getCacheDir(), "http");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            // MD5 of the name gives a 32 hex-digit file name; %032x pads with zeros because
            // BigInteger drops leading zeros.
            byte[] digest = MessageDigest.getInstance("MD5").digest(name.getBytes(UTF8));
            return new File(dir, String.format("%032x", new BigInteger(1, digest)));
        } catch (Exception e) {
            // If MD5 is unavailable, the name's hashCode becomes the file name.
            return new File(dir, String.valueOf(name.hashCode()));
        }
    }
}
