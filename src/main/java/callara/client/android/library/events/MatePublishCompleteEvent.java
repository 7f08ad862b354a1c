package callara.client.android.library.events;

/**
 * A mating entry was published.
 */
public class MatePublishCompleteEvent {
}
