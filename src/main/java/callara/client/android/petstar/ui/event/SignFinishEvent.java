package callara.client.android.petstar.ui.event;

/**
 * Today's sign-in task is done.
 */
public class SignFinishEvent {
}
