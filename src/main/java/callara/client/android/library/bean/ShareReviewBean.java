/*
 * Serializable review of a share, with an addressed user and an isLocal flag.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class ShareReviewBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public UserBean user;
    public int type;
    public UserBean atUser;
    public String content;
    public long id;
    public boolean isLocal;
    public long createTime;
}
