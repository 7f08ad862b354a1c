/*
 * Plain data holder; flag lets the sender match this result to the message it sent.
 */
package callara.client.android.library.socket.bean;

/**
 * Send result of a chat message (82002 success, 83002 failure): the flag of the sent message, the
 * server's msgid, a code and the error text.
 */
public class SendMessageResponseBody extends SocketMessageBody {
    public long flag;
    public long msgid;
    public int code;
    public String error;
}
