package callara.client.android.library.socket.bean;

/**
 * Body of the coin push (81016), handed on unchanged in ReceiveCoinEvent.
 */
public class ReceiveCoinRequestBody extends SocketMessageBody {
}
