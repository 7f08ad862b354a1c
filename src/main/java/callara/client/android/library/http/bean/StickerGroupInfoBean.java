/*
 * Holds a sticker group's icon, name and text along with its list of StickerBean.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.StickerBean;
import java.util.List;

public class StickerGroupInfoBean {
    public List<StickerBean> stickers;
    public String icon;
    public String name;
    public String content;
}
