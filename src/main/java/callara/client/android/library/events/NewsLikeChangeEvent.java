/*
 * Carries the review id and its new state: isLike is true after liking and false after unliking.
 */
package callara.client.android.library.events;

/**
 * A news review was liked or unliked.
 */
public class NewsLikeChangeEvent {
    public final long reviewId;
    public final boolean isLike;

    public NewsLikeChangeEvent(long reviewId, boolean isLike) {
        this.reviewId = reviewId;
        this.isLike = isLike;
    }
}
