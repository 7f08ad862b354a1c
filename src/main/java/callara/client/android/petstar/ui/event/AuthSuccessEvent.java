package callara.client.android.petstar.ui.event;

/**
 * The account passed authentication.
 */
public class AuthSuccessEvent {
}
