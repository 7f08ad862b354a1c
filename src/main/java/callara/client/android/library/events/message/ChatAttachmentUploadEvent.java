/*
 * Names the chat by targetType plus targetId and the message by messageFlag, with progress as a
 * fraction, for example 0.5 when half is uploaded.
 */
package callara.client.android.library.events.message;

/**
 * Upload progress (0..1) of a chat attachment.
 */
public class ChatAttachmentUploadEvent {
    public final int targetType;
    public final long targetId;
    public final long messageFlag;
    public final float progress;

    public ChatAttachmentUploadEvent(int targetType, long targetId, long messageFlag, float progress) {
        this.targetType = targetType;
        this.targetId = targetId;
        this.messageFlag = messageFlag;
        this.progress = progress;
    }
}
