/*
 * Plain holder sent back to the server; toString passes this object to GsonUtils.parseIfNull and
 * returns its text.
 */
package callara.client.android.library.socket.bean;

import yourpet.client.android.corelibrary.GsonUtils;

/**
 * Ack of received chat messages (81009): type 1 acks one msgid, type 2 all up to that msgid.
 */
public class ReceiveMessageResponseBody extends SocketMessageBody {
    public long msgid;
    public int type;

    @Override
    public String toString() {
        return GsonUtils.getInstance().parseIfNull(this);
    }
}
