/*
 * Caches users as Gson JSON in the account database's user table, keyed by uid, next to an integer
 * relation column that can be updated on its own.
 */
package callara.client.android.library.store.local.db;

import android.content.ContentValues;

import com.google.gson.Gson;

import callara.client.android.library.bean.UserBean;

/**
 * Users the account met in lists (kept as JSON by uid) and the account's relation to each.
 */
public class UserDBStore {
    private final AccountDBHelper mHelper;

    public UserDBStore(AccountDBHelper helper) {
        mHelper = helper;
    }

    public void updateUserToDB(UserBean user) {
        String[] args = {String.valueOf(user.uid)};
        ContentValues values = new ContentValues();
        values.put("body", new Gson().toJson(user));
        // Tries an update of the JSON first; only when no row has this uid does it insert, also
        // writing uid and relation, so an existing row keeps its stored relation.
        if (mHelper.getWritableDatabase().update("user", values, "uid = ?", args) == 0) {
            values.put("uid", user.uid);
            values.put("relation", user.relation);
            mHelper.getWritableDatabase().insert("user", null, values);
        }
    }

    public void updateUserRelationToDB(long uid, int relation) {
        ContentValues values = new ContentValues();
        values.put("relation", relation);
        // Touches only relation; when the uid has no row yet, nothing is written.
        mHelper.getWritableDatabase().update("user", values, "uid = ?", new String[]{String.valueOf(uid)});
    }
}
