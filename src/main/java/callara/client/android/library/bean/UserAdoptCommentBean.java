/*
 * A comment on an adoption post: time, url, text and review type.
 */
package callara.client.android.library.bean;

public class UserAdoptCommentBean {
    public long createTime;
    public String url;
    public String content;
    public int reviewType;
}
