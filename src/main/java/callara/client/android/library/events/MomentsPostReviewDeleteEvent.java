/*
 * Identifies the deleted review by its full path: circle id, then post id, then review id. The
 * constructor takes them in that order, and because all three are longs, swapped arguments still
 * compile.
 */
package callara.client.android.library.events;

/**
 * A review of a circle post was deleted.
 */
public class MomentsPostReviewDeleteEvent {
    public final long momentsId;
    public final long momentsPostId;
    public final long momentsPostReviewId;

    public MomentsPostReviewDeleteEvent(long momentsId, long momentsPostId, long momentsPostReviewId) {
        this.momentsId = momentsId;
        this.momentsPostId = momentsPostId;
        this.momentsPostReviewId = momentsPostReviewId;
    }
}
