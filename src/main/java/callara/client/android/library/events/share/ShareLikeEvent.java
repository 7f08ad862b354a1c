/*
 * Carries the liked ShareBean in a final field set once by the constructor.
 */
package callara.client.android.library.events.share;

import callara.client.android.library.bean.ShareBean;

/**
 * A share was liked.
 */
public class ShareLikeEvent {
    public final ShareBean share;

    public ShareLikeEvent(ShareBean share) {
        this.share = share;
    }
}
