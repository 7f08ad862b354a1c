/*
 * A user with one share, a source label and its colour.
 */
package callara.client.android.library.bean;

public class RecommendUserBean {
    public ShareBean share;
    public UserBean user;
    public String source;
    public String sourceColor;
}
