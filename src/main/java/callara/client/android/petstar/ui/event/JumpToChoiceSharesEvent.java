package callara.client.android.petstar.ui.event;

/**
 * Go to the chosen shares list of the main screen.
 */
public class JumpToChoiceSharesEvent {
}
