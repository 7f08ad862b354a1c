package callara.client.android.library.events.message;

/**
 * The account was logged out from elsewhere.
 */
public class PassiveLogoutEvent {
}
