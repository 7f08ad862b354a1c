/*
 * A user with one share and a time.
 */
package callara.client.android.library.bean;

public class NewComerBean {
    public ShareBean share;
    public UserBean user;
    /** When the author first shared: the list's next page starts below the last newcomer shown. */
    public long time;
}
