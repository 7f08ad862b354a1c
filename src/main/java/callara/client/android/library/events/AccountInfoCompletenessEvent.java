package callara.client.android.library.events;

/**
 * Posted when the completeness of the account info changed.
 */
public class AccountInfoCompletenessEvent {
}
