package callara.client.android.library.events;

/**
 * The score tasks must be synchronised.
 */
public class SynTaskEvent {
}
