/*
 * Mating comment: time, url, text and review type.
 */
package callara.client.android.library.bean;

public class UserMateCommentBean {
    public long createTime;
    public String url;
    public String content;
    public int reviewType;
}
