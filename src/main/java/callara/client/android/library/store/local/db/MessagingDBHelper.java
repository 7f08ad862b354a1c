/*
 * Opens, and on first use creates, the SQLite file for one account uid; e.g. uid 42 gives
 * "messaging_42.db". onCreate builds the message, chat and notice tables with their indexes, and
 * the stores that receive this helper rely on the column order declared here.
 */
package callara.client.android.library.store.local.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The chat database of one account ("messaging_<uid>.db"): messages, chats and user notices.
 */
public class MessagingDBHelper extends SQLiteOpenHelper {
    /**
     * Stored in the file; SQLiteOpenHelper runs onCreate for a new file and compares this number
     * with the stored one for an existing file.
     */
    private static final int VERSION = 1;

    public MessagingDBHelper(Context context, long uid) {
        super(context, "messaging_" + uid + ".db", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE message (_id INTEGER PRIMARY KEY AUTOINCREMENT, flag INTEGER, messageId INTEGER,"
                + " targetType INTEGER, targetId INTEGER, type INTEGER, msg TEXT, attachment TEXT, attachmentBackUp TEXT,"
                + " user TEXT, time INTEGER, status INTEGER, isSend INTEGER, isRead INTEGER, tag1 INTEGER)");
        // Serves the per-chat lookups by targetType and targetId and lets their time ordering use
        // the index.
        db.execSQL("CREATE INDEX message_target ON message (targetType, targetId, time)");
        db.execSQL("CREATE INDEX message_flag ON message (flag)");
        db.execSQL("CREATE TABLE chat (_id INTEGER PRIMARY KEY AUTOINCREMENT, chaterType INTEGER, chaterId INTEGER,"
                + " chaterIcon TEXT, chaterName TEXT, chaterBody TEXT, lastMsg TEXT, time INTEGER, isTop INTEGER)");
        db.execSQL("CREATE TABLE notice (_id INTEGER PRIMARY KEY AUTOINCREMENT, noticeId INTEGER, type INTEGER,"
                + " content TEXT, common TEXT, user TEXT, time INTEGER, isRead INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
