/*
 * Carries the pet id and a content string, both fixed at construction.
 */
package callara.client.android.library.events.hardware;

/**
 * A pet left its fence.
 */
public class DeviceOverFenceEvent {
    public final long petId;
    public final String content;

    public DeviceOverFenceEvent(long petId, String content) {
        this.petId = petId;
        this.content = content;
    }
}
