/*
 * Holds one reply's author, atUser, text, id and long time; Serializable with a fixed
 * serialVersionUID, which needs UserBean serializable too.
 */
package callara.client.android.library.http.bean;

import java.io.Serializable;
import callara.client.android.library.bean.UserBean;

public class MomentsPostReviewReplyBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public long replyTime;
    public UserBean user;
    public UserBean atUser;
    public String content;
    public long id;
}
