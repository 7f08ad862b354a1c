/*
 * Carries only the deleted mating entry's id, fixed at construction.
 */
package callara.client.android.library.events;

/**
 * A mating entry was deleted.
 */
public class MateDeleteEvent {
    public final long mateId;

    public MateDeleteEvent(long mateId) {
        this.mateId = mateId;
    }
}
