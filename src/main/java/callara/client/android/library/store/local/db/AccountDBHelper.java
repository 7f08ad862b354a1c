/*
 * SQLite helper for one database file per account uid. onCreate makes two tables keyed by uid and
 * by taskId; reads and writes go through the helper's getReadableDatabase and getWritableDatabase.
 */
package callara.client.android.library.store.local.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The account's own database ("account_<uid>.db"): users met in lists with their relation to the
 * account, and how often each task was finished.
 */
public class AccountDBHelper extends SQLiteOpenHelper {
    private static final int VERSION = 1;

    public AccountDBHelper(Context context, long uid) {
        // The uid goes into the file name, so each account gets its own file; for example uid 42
        // gives account_42.db.
        super(context, "account_" + uid + ".db", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // uid is the primary key, so each user has one row; body holds the user as text next to
        // the relation value.
        db.execSQL("CREATE TABLE user (uid INTEGER PRIMARY KEY, body TEXT, relation INTEGER)");
        db.execSQL("CREATE TABLE task (taskId INTEGER PRIMARY KEY, finishCount INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
