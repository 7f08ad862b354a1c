package callara.client.android.library.events;

/**
 * The installed faces changed.
 */
public class FaceUpdateEvent {
}
