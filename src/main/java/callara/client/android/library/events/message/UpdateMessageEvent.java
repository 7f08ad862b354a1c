/*
 * Carries one MessageModel in a final field; the constructor stores it once and the field can
 * never be reassigned.
 */
package callara.client.android.library.events.message;

import callara.client.android.library.db.dao.MessageModel;

/**
 * A chat message changed (status, attachment).
 */
public class UpdateMessageEvent {
    public final MessageModel messageModel;

    public UpdateMessageEvent(MessageModel messageModel) {
        this.messageModel = messageModel;
    }
}
