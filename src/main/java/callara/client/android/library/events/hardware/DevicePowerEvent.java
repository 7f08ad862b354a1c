/*
 * Carries the pet id, a content string and the level as an int electricity; this class checks no
 * range.
 */
package callara.client.android.library.events.hardware;

/**
 * A device reported its battery level.
 */
public class DevicePowerEvent {
    public final long petId;
    public final String content;
    public final int electricity;

    public DevicePowerEvent(long petId, String content, int electricity) {
        this.petId = petId;
        this.content = content;
        this.electricity = electricity;
    }
}
