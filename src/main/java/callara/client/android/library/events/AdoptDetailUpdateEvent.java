/*
 * Carries only the id of the edited entry, not its new contents.
 */
package callara.client.android.library.events;

/**
 * An adoption entry was edited.
 */
public class AdoptDetailUpdateEvent {
    public final long adoptId;

    public AdoptDetailUpdateEvent(long adoptId) {
        this.adoptId = adoptId;
    }
}
