/*
 * Plain data holder with one numeric field and no logic.
 */
package callara.client.android.library.socket.bean;

/**
 * Body of the socket login answer (82001).
 */
public class LoginMessageResponseBody extends SocketMessageBody {
    public long loginSessionTime;
}
