package callara.client.android.library.bean;

/**
 * Share comment: time, text, share type, url, attachment and review type.
 */
public class UserShareReviewBean {
    public long createTime;
    public String content;
    public int shareType;
    public String url;
    public String attachment;
    public int reviewType;
}
