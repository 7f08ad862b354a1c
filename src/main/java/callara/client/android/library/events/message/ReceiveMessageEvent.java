/*
 * Carries one received MessageModel; ReceiveMessagesEvent carries a list instead.
 */
package callara.client.android.library.events.message;

import callara.client.android.library.db.dao.MessageModel;

/**
 * A chat message was received.
 */
public class ReceiveMessageEvent {
    public final MessageModel messageModel;

    public ReceiveMessageEvent(MessageModel messageModel) {
        this.messageModel = messageModel;
    }
}
