package callara.client.android.library.events;

/**
 * Posted when one of the account's pets changed.
 */
public class AccountPetInfoChangeEvent {
}
