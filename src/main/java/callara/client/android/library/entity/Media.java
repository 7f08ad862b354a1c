/*
 * Describes one gallery image or video with public fields; equals and hashCode use only path, so
 * two instances with the same path collapse to one in a HashSet even when name, time or thumb
 * differ.
 */
package callara.client.android.library.entity;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * One image or video of the device's gallery; two Media are the same file when their paths match.
 */
public class Media implements Serializable {
    public int duration;
    public String path;
    public String thumb;
    public String name;
    public long time;
    public boolean video;

    public Media() {
    }

    public Media(String path, String thumb, String name, long time) {
        this.path = path;
        this.thumb = thumb;
        this.name = name;
        this.time = time;
    }

    public boolean isVideo() {
        return video;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Media && TextUtils.equals(path, ((Media) o).path);
    }

    @Override
    public int hashCode() {
        // A null path hashes to 0, which matches equals, where TextUtils.equals treats two null
        // paths as equal.
        return path == null ? 0 : path.hashCode();
    }
}
