/*
 * Holds a list of article entries, plus size and image strings, for one message.
 */
package callara.client.android.library.entity;

import callara.client.android.library.bean.PictureTextInfoBean;
import java.util.List;

public class PictureTextMessage {
    public List<PictureTextInfoBean> articles;
    public String size;
    public String image;
}
