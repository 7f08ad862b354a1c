// Stand-in for AndroidVideoCache's HttpProxyCacheServer (com.danikula.videocache, not served by any
// registry). Plain stand-in: no local proxy is run, so getProxyUrl hands back the URL itself (the player
// streams it directly) and nothing is written to the cache; the config still names each URL's cache file.
package com.danikula.videocache;

import android.content.Context;

import java.io.File;

public class HttpProxyCacheServer {
    private final Config mConfig;

    public HttpProxyCacheServer(Context context) {
        mConfig = new Config(new File(context.getCacheDir(), "video-cache"));
    }

    public Config getConfig() {
        return mConfig;
    }

    public String getProxyUrl(String url) {
        return url;
    }
}
