/*
 * Carries only the pet id, with no reminder type.
 */
package callara.client.android.library.events;

/**
 * The reminders of a pet were deleted.
 */
public class PetNoticeDeleteEvent {
    public final long petId;

    public PetNoticeDeleteEvent(long petId) {
        this.petId = petId;
    }
}
