/*
 * Wraps the pushed unread-count body. ReceiveLikeEvent carries the same body type, so only the
 * event class tells listeners whether the counts are for comments or for likes.
 */
package callara.client.android.library.events.message;

import callara.client.android.library.socket.bean.ReceiveUnReadMessageCountRequestBody;

/**
 * Unread comment counts were pushed.
 */
public class ReceiveCommentEvent {
    public final ReceiveUnReadMessageCountRequestBody receiveUnReadMessageCountRequestBody;

    public ReceiveCommentEvent(ReceiveUnReadMessageCountRequestBody receiveUnReadMessageCountRequestBody) {
        this.receiveUnReadMessageCountRequestBody = receiveUnReadMessageCountRequestBody;
    }
}
