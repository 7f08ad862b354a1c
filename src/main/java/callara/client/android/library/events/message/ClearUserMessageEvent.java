/*
 * Identifies the cleared chat by targetType plus targetId, the same pair the chat background
 * events use.
 */
package callara.client.android.library.events.message;

/**
 * The messages of a chat were cleared.
 */
public class ClearUserMessageEvent {
    public final int targetType;
    public final long targetId;

    public ClearUserMessageEvent(int targetType, long targetId) {
        this.targetType = targetType;
        this.targetId = targetId;
    }
}
