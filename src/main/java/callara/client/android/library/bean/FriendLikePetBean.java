package callara.client.android.library.bean;

public class FriendLikePetBean {
    public ShareBean share;
    public UserBean user;
}
