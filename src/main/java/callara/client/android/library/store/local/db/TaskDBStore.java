/*
 * Keeps one finish counter per task id in the account database's task table.
 */
package callara.client.android.library.store.local.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * How often the account finished each task (sharing, reviewing, liking, ...).
 */
public class TaskDBStore {
    private final AccountDBHelper mHelper;

    public TaskDBStore(AccountDBHelper helper) {
        mHelper = helper;
    }

    public void incremenTaskFinishCount(int taskId) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        Object[] args = {taskId};
        // Makes sure a row exists at 0 before the UPDATE adds one; OR IGNORE skips the insert
        // instead of failing when it conflicts with a table constraint. E.g. a first call ends at
        // 1, a second at 2.
        db.execSQL("INSERT OR IGNORE INTO task (taskId, finishCount) VALUES (?, 0)", args);
        db.execSQL("UPDATE task SET finishCount = finishCount + 1 WHERE taskId = ?", args);
    }
}
