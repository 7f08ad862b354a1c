/*
 * Reply to an activity review, with author, addressed user and text.
 */
package callara.client.android.library.bean;

public class PartyReviewReplyBean {
    public long replyTime;
    public UserBean user;
    public UserBean atUser;
    public String content;
    public long id;
}
