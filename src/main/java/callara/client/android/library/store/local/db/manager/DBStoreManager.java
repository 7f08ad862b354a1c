/*
 * Lazily builds the database stores of one Account. SQLite open helpers are kept in static maps
 * keyed by uid, so every manager for the same uid shares one MessagingDBHelper (message and chat
 * stores) and one AccountDBHelper (task and user stores). Each store is made once per manager and
 * then reused. Locks are always taken in the same order: this manager first, the static map
 * second.
 */
package callara.client.android.library.store.local.db.manager;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.store.local.db.AccountDBHelper;
import callara.client.android.library.store.local.db.ChatDBStore;
import callara.client.android.library.store.local.db.MessageDBStore;
import callara.client.android.library.store.local.db.MessagingDBHelper;
import callara.client.android.library.store.local.db.TaskDBStore;
import callara.client.android.library.store.local.db.UserDBStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the database stores of one account; each account has its own database file.
 */
public class DBStoreManager {
    /**
     * Process-wide and keyed by uid; entries are added here and never removed.
     */
    private static final Map<Long, MessagingDBHelper> sHelpers = new HashMap<>();
    private final Account mAccount;
    /**
     * Per-manager copy of the shared helper, so later calls skip the static map's lock.
     */
    private MessagingDBHelper mMessagingDBHelper;
    private MessageDBStore mMessageDBStore;
    private ChatDBStore mChatDBStore;
    private static final Map<Long, AccountDBHelper> sAccountHelpers = new HashMap<>();
    private TaskDBStore mTaskDBStore;
    private UserDBStore mUserDBStore;

    public DBStoreManager(Account account) {
        mAccount = account;
    }

    /**
     * One open helper per uid for the whole process, shared by the Account copies that
     * AccountManager hands out, so all writes go through one connection.
     */
    private synchronized MessagingDBHelper getMessagingDBHelper() {
        if (mMessagingDBHelper == null) {
            // The map is shared by all managers, so it has its own lock; the instance lock alone
            // would let two managers of one uid each make a helper.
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

    private AccountDBHelper getAccountDBHelper() {
        // Looked up in the map on each call; the synchronized getters below call it only while
        // their store is still null.
        synchronized (sAccountHelpers) {
            AccountDBHelper helper = sAccountHelpers.get(mAccount.getUid());
            if (helper == null) {
                helper = new AccountDBHelper(BaseApplication.app, mAccount.getUid());
                sAccountHelpers.put(mAccount.getUid(), helper);
            }
            return helper;
        }
    }

    public synchronized TaskDBStore getTaskDBStore() {
        if (mTaskDBStore == null) {
            // Task and user stores built by one manager get the same AccountDBHelper from the map.
            mTaskDBStore = new TaskDBStore(getAccountDBHelper());
        }
        return mTaskDBStore;
    }

    public synchronized UserDBStore getUserDBStore() {
        if (mUserDBStore == null) {
            mUserDBStore = new UserDBStore(getAccountDBHelper());
        }
        return mUserDBStore;
    }
}
