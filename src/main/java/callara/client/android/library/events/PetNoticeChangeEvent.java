/*
 * Carries the change mode, pet id, reminder type and next reminder time; this class does not check
 * mode against its listed values.
 */
package callara.client.android.library.events;

/**
 * A pet care reminder changed; mode says how (1 set, 2 cleared, 3 done).
 */
public class PetNoticeChangeEvent {
    public final int mode;
    public final long petId;
    public final int noticeType;
    public final long nextTime;

    public PetNoticeChangeEvent(int mode, long petId, int noticeType, long nextTime) {
        this.mode = mode;
        this.petId = petId;
        this.noticeType = noticeType;
        this.nextTime = nextTime;
    }
}
