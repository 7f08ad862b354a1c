/*
 * Body of an unread-message-count packet: content text, the count num and a createTime, rendered
 * to a string through GsonUtils.
 */
package callara.client.android.library.socket.bean;

import yourpet.client.android.corelibrary.GsonUtils;

public class ReceiveUnReadMessageCountRequestBody extends SocketMessageBody {

    public String content;
    public int num;
    public long createTime;

    public String toJsonString() {
        return GsonUtils.getInstance().parseIfNull(this);
    }
}
