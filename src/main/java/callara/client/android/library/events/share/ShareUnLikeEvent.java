/*
 * Carries the unliked ShareBean in a final field set once by the constructor.
 */
package callara.client.android.library.events.share;

import callara.client.android.library.bean.ShareBean;

/**
 * A share was unliked.
 */
public class ShareUnLikeEvent {
    public final ShareBean share;

    public ShareUnLikeEvent(ShareBean share) {
        this.share = share;
    }
}
