/*
 * Body of a hardware notice packet (pet id, type, content text and an electricity value), rendered
 * to a string by toJsonString through GsonUtils.
 */
package callara.client.android.library.socket.bean;

import yourpet.client.android.corelibrary.GsonUtils;

/**
 *  硬件通知包的消息体
 */
public class ReceiveHardwareNoticeRequestBody extends SocketMessageBody {

    public long petId;
    public int type;
    public String content;
    public int electricity;

    public String toJsonString() {
        return GsonUtils.getInstance().parseIfNull(this);
    }
}
