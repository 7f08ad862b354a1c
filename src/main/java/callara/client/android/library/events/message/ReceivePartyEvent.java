package callara.client.android.library.events.message;

/**
 * Activity news were pushed.
 */
public class ReceivePartyEvent {
}
