/*
 * Carries the downloaded game's bean; the inherited isError flag stays false until it is set.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.GameBean;

/**
 * A game package finished downloading.
 */
public class GameDownloadEvent extends DownloadEvent {
    public final GameBean mGameBean;

    public GameDownloadEvent(GameBean mGameBean) {
        this.mGameBean = mGameBean;
    }
}
