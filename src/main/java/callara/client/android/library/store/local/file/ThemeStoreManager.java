package callara.client.android.library.store.local.file;

import callara.client.android.library.account.Account;

/**
 * The themes (skins) an account has on the device.
 */
public class ThemeStoreManager {
    private final Account mAccount;

    public ThemeStoreManager(Account account) {
        mAccount = account;
    }
}
