/*
 * Carries only the deleted review's id, without the id of the entry it belonged to.
 */
package callara.client.android.library.events;

/**
 * A review of an adoption or mating entry was deleted.
 */
public class AdoptReviewDeleteEvent {
    public final long reviewId;

    public AdoptReviewDeleteEvent(long reviewId) {
        this.reviewId = reviewId;
    }
}
