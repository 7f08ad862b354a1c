/*
 * Pairs the entry id with its new status code; this class does not check the code's values.
 */
package callara.client.android.library.events;

/**
 * The status of an adoption entry changed; type is the new status.
 */
public class AdoptUpdateStatusEvent {
    public final long adoptId;
    public final int type;

    public AdoptUpdateStatusEvent(long adoptId, int type) {
        this.adoptId = adoptId;
        this.type = type;
    }
}
