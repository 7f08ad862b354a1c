package callara.client.android.library.bean;

public class GiftReceiveBean {
    public GiftBean gift;
    public UserBean user;
    public long sendTime;
}
