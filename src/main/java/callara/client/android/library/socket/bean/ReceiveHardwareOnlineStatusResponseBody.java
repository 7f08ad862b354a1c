/*
 * Body of the socket message sent when a pet's online status changes, pairing petId with an int
 * onlineStatus, rendered through GsonUtils.
 */
package callara.client.android.library.socket.bean;

import yourpet.client.android.corelibrary.GsonUtils;

/**
 *  宠物在线状态变化时发送给app的socket Body消息
 */
public class ReceiveHardwareOnlineStatusResponseBody extends SocketMessageBody {

    public long petId;
    public int onlineStatus;

    public String toJsonString() {
        return GsonUtils.getInstance().parseIfNull(this);
    }
}
