/*
 * Plain holder whose entries reuse the single-message body type, so each one has the same fields.
 */
package callara.client.android.library.socket.bean;

import java.util.List;

/**
 * Batch of chat messages pushed at once (81010), such as the ones kept while the user was offline.
 */
public class ReceiveMessageArrayRequestBody extends SocketMessageBody {
    public List<ReceiveMessageRequestBody> messages;
}
