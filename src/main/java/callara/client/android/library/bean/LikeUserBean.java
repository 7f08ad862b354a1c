/*
 * Pairs a user with a creation time and that user's shares.
 */
package callara.client.android.library.bean;

import java.util.List;

public class LikeUserBean {
    public UserBean user;
    public long createTime;
    public List<ShareBean> shares;
}
