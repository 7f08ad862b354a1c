package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

/***
 * APP自定义皮肤信息实体
 */

public class ThemeBean implements Serializable {
    /**
     * Skin theme; the download fields are kept locally and use the DOWNLOAD_STATUS_ values.
     */
    private static final long serialVersionUID = -7341452225181846516L;
    public static final int STATUS_BUY = 1;//是否已购买
    public static final int CONSUME_TYPE_FREE = 1;//免费
    public static final int DOWNLOAD_STATUS_RUNNING = 1;
    public static final int DOWNLOAD_STATUS_COMPLETE = 3;
    public static final int DOWNLOAD_STATUS_NONE = 0;
    public long themeId;        //主题ID
    public String themeName;    //主题名称
    public String packageName;  //主题本地包名
    public int isNew;           //是否最新数据：0否，1是

    public int isHot;           //是否热点数据（热门、推荐）：0否，1是
    public int isDefault;       //是否默认　1是　2否
    public int consumeType;     //消耗类型：1免费，2PD，3PP$
    public int consumeCount;    //消耗数量　0表示免费
    public int lessVersion;     //若不是切换皮肤,则不返 最小适用版本号
    public int status;          //若不是切换皮肤,则不返、  1：已购买，其他为未购买

    public String downloadUrl;  //若不是切换皮肤,则不返  下载地址
    public String coverImage;   //封面图片
    public long size;           //若不是切换皮肤,则不返  文件大小byte
    public List<String> imageUrls;   //预览图数组　有效结构如：["url1","url2","url3"]

    /**
     * No constant exists for value 2.
     */
    public int downloadStatus;
    public int downloadProgress;
}
