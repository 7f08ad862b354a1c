/*
 * Activity review with replies, an optional addressed user, and a like flag stored as an int.
 */
package callara.client.android.library.bean;

import java.util.List;

/**
 * A review of an activity.
 */
public class PartyReviewBean {
    public long id;
    public int likeCount;
    public UserBean user;
    public int cell;
    public long reviewTime;
    public UserBean atUser;
    public String content;
    public int type;
    public List<PartyReviewReplyBean> replyList;
    public int supported;
    public int replyCount;
    public int isLike;

    /**
     * Only 1 means liked; setLike writes 1 or 2, so an unset 0 reads as not liked.
     */
    public boolean isLike() {
        return isLike == 1;
    }

    public void setLike(boolean like) {
        isLike = like ? 1 : 2;
    }
}
