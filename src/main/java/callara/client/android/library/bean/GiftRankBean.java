package callara.client.android.library.bean;

public class GiftRankBean {
    public UserBean user;
    public int charmValue;
    public int prideValue;
}
