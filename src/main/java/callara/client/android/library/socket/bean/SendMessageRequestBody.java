/*
 * Plain holder of public fields; content is typed Object, so any JSON value can go there, with
 * attachment as text beside it.
 */
package callara.client.android.library.socket.bean;

/**
 * Body of a chat message sent to the server (81002). flag is the sender's local key of the
 * message, echoed back in the send result.
 */
public class SendMessageRequestBody extends SocketMessageBody {
    public long flag;
    public int msgtype;
    public long touid;
    public int type;
    public Object content;
    public String attachment;
}
