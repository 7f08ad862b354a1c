/*
 * Carries the activity review id and its new state: isLike is true after liking and false after
 * unliking.
 */
package callara.client.android.library.events;

/**
 * An activity review was liked or unliked.
 */
public class PartyReviewLikeChangeEvent {
    public final long reviewId;
    public final boolean isLike;

    public PartyReviewLikeChangeEvent(long reviewId, boolean isLike) {
        this.reviewId = reviewId;
        this.isLike = isLike;
    }
}
