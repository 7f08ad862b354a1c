package callara.client.android.petstar.ui.event;

/**
 * Posted on the common bus after the skin was changed or removed; screens re-read skin resources.
 */
public class SkinChangeEvent {
}
