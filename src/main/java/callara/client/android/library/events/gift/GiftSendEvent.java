/*
 * Carries only the receiving user's uid, fixed at construction.
 */
package callara.client.android.library.events.gift;

/**
 * A gift was sent to the user uid.
 */
public class GiftSendEvent {
    public final long uid;

    public GiftSendEvent(long uid) {
        this.uid = uid;
    }
}
