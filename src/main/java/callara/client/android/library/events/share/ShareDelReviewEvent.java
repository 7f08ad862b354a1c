/*
 * Pairs the share with the review deleted from it; both references are final and set once by the
 * constructor, share first, review second.
 */
package callara.client.android.library.events.share;

import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.ShareReviewBean;

/**
 * A review of a share was deleted.
 */
public class ShareDelReviewEvent {
    public final ShareBean share;
    public final ShareReviewBean review;

    public ShareDelReviewEvent(ShareBean share, ShareReviewBean review) {
        this.share = share;
        this.review = review;
    }
}
