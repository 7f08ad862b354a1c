/*
 * Carries the cover as a ChatBackgroundBean, the same bean type the chat background events use;
 * the inherited isError starts false.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.ChatBackgroundBean;

/**
 * A personal page cover finished downloading.
 */
public class UserInfoBackgroundDownloadEvent extends DownloadEvent {
    public final ChatBackgroundBean chatBackgroundBean;

    public UserInfoBackgroundDownloadEvent(ChatBackgroundBean chatBackgroundBean) {
        this.chatBackgroundBean = chatBackgroundBean;
    }
}
