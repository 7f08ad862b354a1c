/*
 * Keeps the single logged-in Account as pretty-printed JSON in a LoginAccount preferences store.
 * The uuid under user-key acts as the presence marker, and the JSON sits under user-data. A cached
 * copy in mLoginAccount is built on demand, replaced after each save and dropped on clear. When
 * nothing parses, a visitor account stands in, so the account getters never return null. A
 * separate LastLoginAccount store remembers only the last user name.
 */
package callara.client.android.library.account;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import callara.client.android.library.BaseApplication;
import callara.client.android.utils.LocalPreferencesHelper;

public class AccountManager {

    /**
     * volatile together with the synchronized methods lets other threads see the new cached object
     * once a save or restore replaces it.
     */
    private volatile Account mLoginAccount;

    public static AccountManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private AccountManager() {
    }

    /**
     * Lives in its own store apart from the LoginAccount store that clearLoginAccount empties.
     */
    public String getLastLoginAccountUserName() {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, "LastLoginAccount");
        return helper.getString("LastLoginUserName");
    }

    public void saveLastLoginAccountUserName(String userName) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, "LastLoginAccount");
        helper.saveOrUpdate("LastLoginUserName", userName);
    }

    public void clearLastLoginAccountUserName() {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, "LastLoginAccount");
        helper.del("LastLoginUserName");
    }

    /**
     * Restores from storage only when the cache is empty, as on first use or after
     * clearLoginAccount. Because restore always sets a visitor fallback, the result is never null.
     */
    public synchronized Account getLoginAccount() {
        if (mLoginAccount != null) {
            return mLoginAccount;
        }
        restoreLoginAccount();
        return mLoginAccount;
    }

    /**
     * Parses the stored JSON into a new object on every call and leaves the cache alone, so edits
     * to the result stay local until saveLoginAccount receives it.
     */
    public synchronized Account getLoginAccountNewInstance() {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, "LoginAccount");
        Account loginAccount = null;
        String userKey = helper.getString("user-key");
        if (!TextUtils.isEmpty(userKey)) {
            try {
                String json = helper.getString("user-data");
                loginAccount = (Account) getGson().fromJson(json, new TypeToken<Account>() {
                }.getType());
            } catch (Exception e) {
            }
        }
        // Parse exceptions are swallowed, and missing JSON makes Gson return null, so both cases
        // end here with a visitor account whose uid is 0.
        if (loginAccount == null) {
            loginAccount = Account.newAccount(Account.VISTOR);
        }
        return loginAccount;
    }

    /**
     * Writes user-key before user-data, then reloads the cache from what was written, so the cache
     * holds a new deserialized copy rather than the argument; a null argument is ignored.
     */
    public synchronized void saveLoginAccount(Account loginAccount) {
        if (loginAccount != null) {
            LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, "LoginAccount");
            helper.saveOrUpdate("user-key", loginAccount.getUuid());
            helper.saveOrUpdate("user-data", getGson().toJson(loginAccount));
            restoreLoginAccount();
        }
    }

    /**
     * Empties the LoginAccount store. The next getLoginAccount restores, finds no user-key, and
     * returns a new visitor account.
     */
    public synchronized void clearLoginAccount() {
        mLoginAccount = null;

        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, "LoginAccount");
        helper.clear();
    }

    public synchronized void restoreLoginAccount() {
        mLoginAccount = null;
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, "LoginAccount");
        String userKey = helper.getString("user-key");
        // An empty or missing user-key skips parsing even when user-data is present.
        if (!TextUtils.isEmpty(userKey)) {
            try {
                String json = helper.getString("user-data");
                mLoginAccount = (Account) getGson().fromJson(json, new TypeToken<Account>() {
                }.getType());
            } catch (Exception e) {
            }
        }
        if (mLoginAccount == null) {
            mLoginAccount = Account.newAccount(Account.VISTOR);
        }
    }

    /**
     * The holder class loads on the first getInstance call, and JVM class initialization ensures
     * the instance is created only once across threads.
     */
    private static class SingletonHolder {
        public static final AccountManager INSTANCE = new AccountManager();
    }

    private Gson getGson() {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().setPrettyPrinting().create();
    }
}
