/*
 * Describes a sendable gift with its cost, charm value and a daily send quota.
 */
package callara.client.android.library.bean;

/**
 * 礼物
 */
public class GiftBean {
    public int consumeType;
    public int charmValue;
    public long giftId;
    public int consumeCount;
    public String icon;
    public int giftCount;

    public int sendDailyCount;//1天可发送次数
    public String giftName;
    public int hadSendCount;//已经发送次数

    public boolean isUnLimitSend() {
        // A daily count of zero or less means sending is unlimited.
        return sendDailyCount <= 0;
    }

    public int getSendCount() {
        // Gives the sends left today: for example, 5 allowed and 3 sent gives 2. The result can be
        // zero or negative for unlimited gifts.
        return sendDailyCount - hadSendCount;
    }
}
