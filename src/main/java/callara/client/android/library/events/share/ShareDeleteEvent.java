/*
 * Carries the deleted ShareBean in a final field set once by the constructor.
 */
package callara.client.android.library.events.share;

import callara.client.android.library.bean.ShareBean;

/**
 * A share was deleted.
 */
public class ShareDeleteEvent {
    public final ShareBean share;

    public ShareDeleteEvent(ShareBean share) {
        this.share = share;
    }
}
