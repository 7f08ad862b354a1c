package callara.client.android.library.bean;

public class GiftSendBean {
    public int giftId;
    public int hadSendCount;
    public int charmValue;
}
