/*
 * Carries the shared background bean with no chat id. The inherited isError starts false and is
 * set separately on failure.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.ChatBackgroundBean;

/**
 * The background for all chats finished downloading.
 */
public class CommonChatBackgroundDownloadEvent extends DownloadEvent {
    public final ChatBackgroundBean chatBackgroundBean;

    public CommonChatBackgroundDownloadEvent(ChatBackgroundBean chatBackgroundBean) {
        this.chatBackgroundBean = chatBackgroundBean;
    }
}
