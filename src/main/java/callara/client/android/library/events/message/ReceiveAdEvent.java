/*
 * Carries only the ad type code; the ads themselves are not included.
 */
package callara.client.android.library.events.message;

/**
 * New ads of a type were pushed.
 */
public class ReceiveAdEvent {
    public final int adsType;

    public ReceiveAdEvent(int adsType) {
        this.adsType = adsType;
    }
}
