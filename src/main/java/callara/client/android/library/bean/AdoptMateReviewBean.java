/*
 * Plain data holder for one review: its text, time and author, the user and review id it answers,
 * and an isLocal flag; it has no behavior.
 */
package callara.client.android.library.bean;

public class AdoptMateReviewBean {
    public long reviewId;
    public String content;
    public boolean isLocal;
    public long reviewTime;
    public long toReviewId;
    public UserBean user;
    public UserBean atUser;
}
