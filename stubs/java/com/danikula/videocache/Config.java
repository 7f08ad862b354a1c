// Stand-in for AndroidVideoCache's Config (com.danikula.videocache, not served by any registry): where cache
// files live and how a URL is named there (MD5 of the URL plus the URL's file extension).
package com.danikula.videocache;

import android.net.Uri;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

public class Config {
    public final File cacheRoot;

    Config(File cacheRoot) {
        this.cacheRoot = cacheRoot;
    }

    String generateName(String url) {
        String name;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            name = String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            name = Integer.toHexString(url.hashCode());
        }
        String path = Uri.parse(url).getLastPathSegment();
        int dot = path == null ? -1 : path.lastIndexOf('.');
        if (dot >= 0 && path.length() - dot <= 5) {
            name += path.substring(dot);
        }
        return name;
    }
}
