/*
 * Carries the received messages as one list stored by reference, so changes made to the list after
 * posting are visible to listeners.
 */
package callara.client.android.library.events.message;

import callara.client.android.library.db.dao.MessageModel;
import java.util.List;

/**
 * Several chat messages were received.
 */
public class ReceiveMessagesEvent {
    public final List<MessageModel> messageModels;

    public ReceiveMessagesEvent(List<MessageModel> messageModels) {
        this.messageModels = messageModels;
    }
}
