/*
 * Pairs the share with the review added to it; both references are final and set once by the
 * constructor, share first.
 */
package callara.client.android.library.events.share;

import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.ShareReviewBean;

/**
 * A share was reviewed.
 */
public class ShareReviewEvent {
    public final ShareBean share;
    public final ShareReviewBean review;

    public ShareReviewEvent(ShareBean share, ShareReviewBean review) {
        this.share = share;
        this.review = review;
    }
}
