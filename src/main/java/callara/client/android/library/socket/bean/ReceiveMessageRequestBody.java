/*
 * Plain holder of public fields matching the JSON keys of the pushed message; content is typed
 * Object, so it keeps whatever JSON value arrives.
 */
package callara.client.android.library.socket.bean;

import callara.client.android.library.bean.UserBean;

/**
 * A chat message pushed by the server (81003, and each entry of 81010).
 */
public class ReceiveMessageRequestBody extends SocketMessageBody {
    public long msgid;
    public String attachment;
    public int msgtype;
    public long datetime;
    public int type;
    public UserBean user;
    public Object content;
}
