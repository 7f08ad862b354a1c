/*
 * Activity comment: review type, reply, text and time.
 */
package callara.client.android.library.bean;

public class UserPartyCommentBean {
    public int reviewType;
    public String reply;
    public String content;
    public long createTime;
}
