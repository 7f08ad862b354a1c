/*
 * Serializable video part of a news item: play count text, length, thumbnail, type, url and text.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class NewsVideoBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String videoPlayTimes;
    public long videoTime;
    public String videoThumb;
    public int videoType;
    public String videoUrl;
    public String videoContent;
}
