/*
 * Holds StickerGroupBean entries under the field name categoryList.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.StickerGroupBean;
import java.util.List;

public class GetStickerGroupBean {
    public List<StickerGroupBean> categoryList;
}
