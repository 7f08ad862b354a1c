package callara.client.android.library.bean;

public class NewComerBean {
    public ShareBean share;
    public UserBean user;
}
