/*
 * Carries the saved MessageModel in a final field set at construction.
 */
package callara.client.android.library.events.message;

import callara.client.android.library.db.dao.MessageModel;

/**
 * A chat message was saved.
 */
public class SaveMessageEvent {
    public final MessageModel messageModel;

    public SaveMessageEvent(MessageModel messageModel) {
        this.messageModel = messageModel;
    }
}
