/*
 * Carries the sent message and an optional exception; both constructors end in the two-argument
 * one.
 */
package callara.client.android.library.events.message;

import callara.client.android.library.db.dao.MessageModel;

/**
 * A chat message was sent; exception is set when sending failed.
 */
public class SendMessageEvent {
    public final MessageModel messageModel;
    public final Exception exception;

    /**
     * Passes null as the exception, so a null exception means the send succeeded.
     */
    public SendMessageEvent(MessageModel messageModel) {
        this(messageModel, null);
    }

    public SendMessageEvent(MessageModel messageModel, Exception exception) {
        this.messageModel = messageModel;
        this.exception = exception;
    }
}
