/*
 * Holds the target in final fields set once in the constructor, so a posted event cannot change on
 * its way to subscribers.
 */
package callara.client.android.petstar.ui.event;

/**
 * A chat background is ready to show: for one chat (type and id), or with both 0 the common
 * background of all chats.
 */
public class ChangeChatBackgroundEvent {
    public final int targetType;
    public final long targetId;

    public ChangeChatBackgroundEvent() {
        this(0, 0);
    }

    public ChangeChatBackgroundEvent(int targetType, long targetId) {
        this.targetType = targetType;
        this.targetId = targetId;
    }
}
