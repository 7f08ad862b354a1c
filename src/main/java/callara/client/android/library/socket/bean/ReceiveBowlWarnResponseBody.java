/*
 * Body of the socket message sent to the app on a bowl warning, holding one text content field
 * that toJsonString renders through GsonUtils.
 */
package callara.client.android.library.socket.bean;

import yourpet.client.android.corelibrary.GsonUtils;

/**
 * 狗粮告警时发送给app的socket Body
 */
public class ReceiveBowlWarnResponseBody extends SocketMessageBody {

    public String content;

    public String toJsonString() {
        return GsonUtils.getInstance().parseIfNull(this);
    }
}
