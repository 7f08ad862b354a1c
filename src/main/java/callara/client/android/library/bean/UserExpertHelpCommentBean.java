/*
 * Expert help comment: review type, reply, title, text and time.
 */
package callara.client.android.library.bean;

public class UserExpertHelpCommentBean {
    public int reviewType;
    public String reply;
    public String title;
    public String content;
    public long createTime;
}
