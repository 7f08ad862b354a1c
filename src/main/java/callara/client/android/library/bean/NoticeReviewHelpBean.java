/*
 * Help question notice with reply, title and content; isExpert reads the int flag and is true only
 * at 1.
 */
package callara.client.android.library.bean;

/**
 * A notice that a help question was reviewed.
 */
public class NoticeReviewHelpBean {
    public int type;
    public String reply;
    public String title;
    public String content;
    public long helpId;
    public long reviewId;
    public int isExpert;

    public boolean isExpert() {
        return isExpert == 1;
    }
}
