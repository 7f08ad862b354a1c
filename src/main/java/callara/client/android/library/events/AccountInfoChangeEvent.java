package callara.client.android.library.events;

/**
 * Posted when the logged-in account's own info changed.
 */
public class AccountInfoChangeEvent {
}
