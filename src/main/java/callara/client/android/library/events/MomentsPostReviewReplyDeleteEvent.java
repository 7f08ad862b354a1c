/*
 * Identifies the deleted reply by its full path: circle id, post id, review id, then reply id. The
 * constructor takes these four longs in that order, so passing them in the wrong order still
 * compiles and yields wrong ids.
 */
package callara.client.android.library.events;

/**
 * A reply to a circle post review was deleted.
 */
public class MomentsPostReviewReplyDeleteEvent {
    public final long momentsId;
    public final long momentsPostId;
    public final long momentsPostReviewId;
    public final long momentsPostReviewReplyId;

    public MomentsPostReviewReplyDeleteEvent(long momentsId, long momentsPostId, long momentsPostReviewId, long momentsPostReviewReplyId) {
        this.momentsId = momentsId;
        this.momentsPostId = momentsPostId;
        this.momentsPostReviewId = momentsPostReviewId;
        this.momentsPostReviewReplyId = momentsPostReviewReplyId;
    }
}
