package callara.client.android.library.bean;

public class GiftFansRankBean {
    public UserBean user;
    public String charmValue;
}
