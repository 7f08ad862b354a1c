/*
 * Serializable news list item carrying its display type, text, images, counters, category, time
 * and an optional video. showType is meant to hold one of the TYPE_ values, and showMode is
 * compared against PIC_SHOW_MODE_BIG. Nothing in this class reads either field, so the rendering
 * choices are made by callers.
 */
package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

public class NewsBean implements Serializable {
    public static final int TYPE_HTML = 1;//h5资讯(只有标题摘要)
    public static final int TYPE_MULTI_IMAGE_TEXT = 2;//多图文(原生)
    public static final int TYPE_VIDEO_BANNER = 3;//视频(轮播图)
    public static final int TYPE_VIDEO = 4;//视频(单独一条)

    public static final int PIC_SHOW_MODE_BIG = 1;//强制大图显示

    private static final long serialVersionUID = 3886484901240777213L;
    public long newsId;
    public int showType;
    public String title;
    public String summary;
    public String bigImage;
    public String htmlUrl;
    public List<String> images;
    public int imagesNum;
    public int reviewNum;
    public int viewsNum;

    public String categoryName;
    public long createTime;

    public int showMode;

    public NewsVideoBean video;

    public boolean isRead = false;
}
