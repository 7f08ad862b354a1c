/*
 * Plain holder sent back to the server; toString passes this object to GsonUtils.parseIfNull and
 * returns its text.
 */
package callara.client.android.library.socket.bean;

import yourpet.client.android.corelibrary.GsonUtils;

/**
 * Ack of received user notices (81018) with the last notice id and its type.
 */
public class ReceiveNoticeMessageResponseBody extends SocketMessageBody {
    public long msgid;
    public int type;

    @Override
    public String toString() {
        return GsonUtils.getInstance().parseIfNull(this);
    }
}
