/*
 * Carries the four values of one pushed reminder, all final and assigned together by the
 * constructor; arguments must come in the order displayType, petId, type, content, and the two int
 * parameters compile even if swapped.
 */
package callara.client.android.library.events.pet.notice;

/**
 * A pet reminder was pushed.
 */
public class PetNoticeEvent {
    public final int displayType;
    public final long petId;
    public final int type;
    public final String content;

    public PetNoticeEvent(int displayType, long petId, int type, String content) {
        this.displayType = displayType;
        this.petId = petId;
        this.type = type;
        this.content = content;
    }
}
