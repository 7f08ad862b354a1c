/*
 * Serializable news article content and metadata; isCollected turns the int code into a boolean.
 */
package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A news article.
 */
public class NewsDetailInfoBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public List<WebImageBean> images;
    public String title;
    public String author;
    public long publishTime;
    public String body;
    public int reviewNum;
    public List<String> keywordList;
    public String summary;
    public String icon;
    public String htmlUrl;
    public int isCollected;

    /**
     * True only for 1; 0 or any other code means not collected.
     */
    public boolean isCollected() {
        return isCollected == 1;
    }
}
