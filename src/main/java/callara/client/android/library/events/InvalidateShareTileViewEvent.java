package callara.client.android.library.events;

/**
 * Share tiles must be redrawn.
 */
public class InvalidateShareTileViewEvent {
}
