/*
 * Carries the published ShareBean in a final field set once by the constructor.
 */
package callara.client.android.library.events.share;

import callara.client.android.library.bean.ShareBean;

/**
 * A share was published.
 */
public class SharePublishEvent {
    public final ShareBean share;

    public SharePublishEvent(ShareBean share) {
        this.share = share;
    }
}
