package callara.client.android.library.store.local.file;

import callara.client.android.library.account.Account;

/**
 * The face (sticker) packs an account has on the device.
 */
public class FaceMapStoreManager {
    private final Account mAccount;

    public FaceMapStoreManager(Account account) {
        mAccount = account;
    }
}
