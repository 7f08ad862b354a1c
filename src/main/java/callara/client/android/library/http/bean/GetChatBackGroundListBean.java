/*
 * Holds ChatBackgroundBean entries under backgrounds plus a separate count field.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ChatBackgroundBean;
import java.util.List;

public class GetChatBackGroundListBean {
    public List<ChatBackgroundBean> backgrounds;
    public int count;
}
