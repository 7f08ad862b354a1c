package callara.client.android.library.bean;

public class GiftSendBean {
    public long giftId;
    public int hadSendCount;
    public int charmValue;
}
