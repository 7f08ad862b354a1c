package callara.client.android.petstar.ui.event;

/**
 * A bowl feeding record was deleted.
 */
public class FeedInfoDeleteEvent {
}
