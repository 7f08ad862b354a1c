/*
 * Plain data holder of two public fields, filled from the JSON body and never changed here.
 */
package callara.client.android.library.socket.bean;

/**
 * Body of the coin push (81016), handed on unchanged in ReceiveCoinEvent: what the coins were for
 * and how many (earned above 0, spent below 0).
 */
public class ReceiveCoinRequestBody extends SocketMessageBody {
    public String content;
    public int coinCount;
}
