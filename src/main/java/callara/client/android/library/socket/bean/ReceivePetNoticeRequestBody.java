/*
 * Body of a pet notice packet carrying petId, a type, a displayType and content text, with
 * toJsonString rendering it through GsonUtils.
 */
package callara.client.android.library.socket.bean;

import yourpet.client.android.corelibrary.GsonUtils;

/**
 *  pet_notice的消息体
 */
public class ReceivePetNoticeRequestBody extends SocketMessageBody {

    public long petId;
    public int type;
    public int displayType;
    public String content;

    public String toJsonString() {
        return GsonUtils.getInstance().parseIfNull(this);
    }
}
