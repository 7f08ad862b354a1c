/*
 * Identifies the deleted post by both its circle id and its post id, so listeners can locate it
 * within its circle.
 */
package callara.client.android.library.events;

/**
 * A circle post was deleted.
 */
public class MomentsPostDeleteEvent {
    public final long momentsId;
    public final long momentsPostId;

    public MomentsPostDeleteEvent(long momentsId, long momentsPostId) {
        this.momentsId = momentsId;
        this.momentsPostId = momentsPostId;
    }
}
