/*
 * Holds a list of news entries plus one image string for a message.
 */
package callara.client.android.library.entity;

import callara.client.android.library.bean.NewsInfoBean;
import java.util.List;

public class NewsMessage {
    public List<NewsInfoBean> newsList;
    public String image;
}
