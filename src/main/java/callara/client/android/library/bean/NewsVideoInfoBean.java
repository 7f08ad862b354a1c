/*
 * A video article's title, video, links and counts; isCollected is true only when the code is 1.
 */
package callara.client.android.library.bean;

/**
 * A video news article.
 */
public class NewsVideoInfoBean {
    public String title;
    public NewsVideoBean video;
    public long newsId;
    public String summary;
    public String icon;
    public String htmlUrl;
    public int reviewNum;
    public int isCollected;

    public boolean isCollected() {
        return isCollected == 1;
    }
}
