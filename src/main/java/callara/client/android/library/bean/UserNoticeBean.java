/*
 * A notice with id, type, time, text, an untyped common payload and a user.
 */
package callara.client.android.library.bean;

public class UserNoticeBean {
    public long id;
    public int type;
    public long createTime;
    public String content;
    public Object common;
    public UserBean user;
}
