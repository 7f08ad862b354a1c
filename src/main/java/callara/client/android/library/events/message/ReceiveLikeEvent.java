/*
 * Wraps the pushed unread-count body, the same type ReceiveCommentEvent carries, so the event
 * class alone marks these counts as likes.
 */
package callara.client.android.library.events.message;

import callara.client.android.library.socket.bean.ReceiveUnReadMessageCountRequestBody;

/**
 * Unread like counts were pushed.
 */
public class ReceiveLikeEvent {
    public final ReceiveUnReadMessageCountRequestBody receiveUnReadMessageCountRequestBody;

    public ReceiveLikeEvent(ReceiveUnReadMessageCountRequestBody receiveUnReadMessageCountRequestBody) {
        this.receiveUnReadMessageCountRequestBody = receiveUnReadMessageCountRequestBody;
    }
}
