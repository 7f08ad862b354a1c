package callara.client.android.library.store.local.db.manager;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.store.local.db.ChatDBStore;
import callara.client.android.library.store.local.db.MessageDBStore;
import callara.client.android.library.store.local.db.MessagingDBHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the database stores of one account; each account has its own database file.
 */
public class DBStoreManager {
    private static final Map<Long, MessagingDBHelper> sHelpers = new HashMap<>();
    private final Account mAccount;
    private MessagingDBHelper mMessagingDBHelper;
    private MessageDBStore mMessageDBStore;
    private ChatDBStore mChatDBStore;

    public DBStoreManager(Account account) {
        mAccount = account;
    }

    /**
     * One open helper per uid for the whole process, shared by the Account copies that
     * AccountManager hands out, so all writes go through one connection.
     */
    private synchronized MessagingDBHelper getMessagingDBHelper() {
        if (mMessagingDBHelper == null) {
            synchronized (sHelpers) {
                mMessagingDBHelper = sHelpers.get(mAccount.getUid());
                if (mMessagingDBHelper == null) {
                    mMessagingDBHelper = new MessagingDBHelper(BaseApplication.app, mAccount.getUid());
                    sHelpers.put(mAccount.getUid(), mMessagingDBHelper);
                }
            }
        }
        return mMessagingDBHelper;
    }

    public synchronized MessageDBStore getMessageDBStore() {
        if (mMessageDBStore == null) {
            mMessageDBStore = new MessageDBStore(getMessagingDBHelper());
        }
        return mMessageDBStore;
    }

    public synchronized ChatDBStore getChatDBStore() {
        if (mChatDBStore == null) {
            mChatDBStore = new ChatDBStore(getMessagingDBHelper());
        }
        return mChatDBStore;
    }
}
