/*
 * Identifies the chat by targetType plus targetId and carries its background bean. The inherited
 * isError starts false, so a failed download must set it after construction.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.ChatBackgroundBean;

/**
 * A chat background of one chat finished downloading.
 */
public class ChatBackgroundDownloadEvent extends DownloadEvent {
    public final int targetType;
    public final long targetId;
    public final ChatBackgroundBean chatBackgroundBean;

    public ChatBackgroundDownloadEvent(int targetType, long targetId, ChatBackgroundBean chatBackgroundBean) {
        this.targetType = targetType;
        this.targetId = targetId;
        this.chatBackgroundBean = chatBackgroundBean;
    }
}
