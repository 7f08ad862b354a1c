/*
 * Holds the account for its preference stores; it has no other state or methods.
 */
package callara.client.android.library.store.local.sharepre.manager;

import callara.client.android.library.account.Account;

/**
 * The preference stores of one account.
 */
public class PreferencesStoreManager {
    private final Account mAccount;

    public PreferencesStoreManager(Account account) {
        mAccount = account;
    }
}
