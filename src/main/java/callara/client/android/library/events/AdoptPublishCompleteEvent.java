package callara.client.android.library.events;

/**
 * An adoption entry was published.
 */
public class AdoptPublishCompleteEvent {
}
