// Stand-in for AndroidVideoCache's Cache (com.danikula.videocache, not served by any registry): a handle on
// one URL's cache file that tells whether the file is complete.
package com.danikula.videocache;

public interface Cache {
    boolean isCompleted();

    void close();
}
