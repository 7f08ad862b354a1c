package callara.client.android.petstar.ui.event;

/**
 * Go to the show tab of the main screen.
 */
public class JumpToShowEvent {
}
