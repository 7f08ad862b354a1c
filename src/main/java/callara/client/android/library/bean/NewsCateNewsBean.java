/*
 * One page of a news category: articles, total count, banners, subcategories, recommended articles
 * and a time.
 */
package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

public class NewsCateNewsBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public List<NewsBean> newsList;
    public int count;
    public List<NewsCateBannerBean> banners;
    public List<NewsCatesBean> subCategory;
    public long time;
    public List<NewsBean> recommendList;
}
