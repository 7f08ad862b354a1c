/*
 * Carries only the deleted entry's id, fixed at construction.
 */
package callara.client.android.library.events;

/**
 * An adoption entry was deleted.
 */
public class AdoptDeleteEvent {
    public final long adoptId;

    public AdoptDeleteEvent(long adoptId) {
        this.adoptId = adoptId;
    }
}
