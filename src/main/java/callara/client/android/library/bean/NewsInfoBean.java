/*
 * Serializable news detail with text, images, collect state, review count, an H5 link and a list
 * of picture-news entries. Its TYPE_ constants repeat NewsBean's values, so a showType code means
 * the same in either bean.
 */
package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 新闻详情
 */
public class NewsInfoBean implements Serializable {
    private static final long serialVersionUID = -7717941731612058531L;

    public static final int TYPE_HTML = 1;//h5资讯(只有标题摘要)
    public static final int TYPE_MULTI_IMAGE_TEXT = 2;//多图文(原生)
    public static final int TYPE_VIDEO_BANNER = 3;//视频(轮播图)
    public static final int TYPE_VIDEO = 4;//视频(单独一条)

    public long newsId;
    public String title;
    public String summary;
    public String icon;
    public String image;
    public int showType;//1，h5资讯(只有标题摘要)，2，多图文(原生)，3，视频(轮播图)，4,视频(单独一条)
    /**
     * This is a raw code with no helper here, so a default 0 is neither collected nor uncollected.
     */
    public int isCollect;//是否已收藏    1是  2否
    public int reviewNum;
    public String htmlUrl;//显示类型为1,3,4时需要用到的H5页面连接;
    public List<PictureNewBean> pictureNews;//连续图文集和
}
