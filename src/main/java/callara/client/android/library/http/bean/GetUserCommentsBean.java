/*
 * count is a separate int beside comments; nothing here ties it to the list's size.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.UserCommentBean;
import java.util.List;

/** One page of the comments others left on the user's content (/user/getMyReviewList), newest first. */
public class GetUserCommentsBean {
    public List<UserCommentBean> comments;
    public int count;
}
