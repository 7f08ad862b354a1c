// Stand-in for AndroidVideoCache's CacheUtils (com.danikula.videocache, not served by any registry): maps a
// URL to its cache file under the proxy's config and opens a Cache on that file.
package com.danikula.videocache;

import java.io.File;

public class CacheUtils {
    public static File getCacheFile(String url, Config config) {
        return new File(config.cacheRoot, config.generateName(url));
    }

    /** A cache file is complete once it exists with content; this stand-in opens no file handle. */
    public static Cache getCache(final File file, Config config) {
        config.cacheRoot.mkdirs();
        return new Cache() {
            @Override
            public boolean isCompleted() {
                return file.isFile() && file.length() > 0;
            }

            @Override
            public void close() {
            }
        };
    }
}
