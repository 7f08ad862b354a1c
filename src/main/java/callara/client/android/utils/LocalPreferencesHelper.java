/*
 * Wraps one private SharedPreferences file chosen by name. Every write goes through commit, which
 * finishes writing before it returns, and its success flag is dropped.
 */
package callara.client.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** String values in the named SharedPreferences file. */
public class LocalPreferencesHelper {

    private final SharedPreferences mPreferences;

    public LocalPreferencesHelper(Context context, String name) {
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // Null when the key is absent.
        return mPreferences.getString(key, null);
    }

    public void saveOrUpdate(String key, String value) {
        mPreferences.edit().putString(key, value).commit();
    }

    public void del(String key) {
        mPreferences.edit().remove(key).commit();
    }

    public void clear() {
        mPreferences.edit().clear().commit();
    }
}
