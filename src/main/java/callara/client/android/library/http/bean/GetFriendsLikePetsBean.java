/*
 * Holds FriendLikePetBean entries under friendsLikes plus a separate count field.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.FriendLikePetBean;
import java.util.List;

public class GetFriendsLikePetsBean {
    public List<FriendLikePetBean> friendsLikes;
    public int count;
}
