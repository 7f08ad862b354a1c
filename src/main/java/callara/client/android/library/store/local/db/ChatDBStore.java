/*
 * Reads and writes the chat table through a MessagingDBHelper. Every query returns rows newest
 * first by time. updateOrInsertChat keeps one row per chater by looking up the existing row when
 * the chat has no _id, and writes the row's _id back into the model.
 */
package callara.client.android.library.store.local.db;

import android.content.ContentValues;
import android.database.Cursor;

import callara.client.android.library.db.dao.ChatModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat rows (one per chater type and id) of the account's chat database.
 */
public class ChatDBStore {
    private final MessagingDBHelper mHelper;

    public ChatDBStore(MessagingDBHelper helper) {
        mHelper = helper;
    }

    public ChatModel getChatByChaterId(int chaterType, long chaterId) {
        // Rows are ordered by time, newest first, so if several rows match, the newest one is
        // returned.
        List<ChatModel> chats = query("chaterType = ? AND chaterId = ?", new String[]{String.valueOf(chaterType), String.valueOf(chaterId)});
        return chats.isEmpty() ? null : chats.get(0);
    }

    /**
     * Newest first.
     */
    public List<ChatModel> getChats() {
        return query(null, null);
    }

    public void updateOrInsertChat(ChatModel chat) {
        ContentValues values = new ContentValues();
        values.put("chaterType", chat.getChaterType());
        values.put("chaterId", chat.getChaterId());
        values.put("chaterIcon", chat.getChaterIcon());
        values.put("chaterName", chat.getChaterName());
        values.put("chaterBody", chat.getChaterBody());
        values.put("lastMsg", chat.getLastMsg());
        values.put("time", chat.getTime());
        values.put("isTop", chat.getIsTop());
        // A chat that already has an _id is updated by that id; otherwise the row is looked up by
        // chaterType and chaterId, so repeated calls for one chater update the same row.
        ChatModel old = chat.get_id() != null ? chat : getChatByChaterId(chat.getChaterType(), chat.getChaterId());
        if (old != null && old.get_id() != null) {
            mHelper.getWritableDatabase().update("chat", values, "_id = ?", new String[]{String.valueOf(old.get_id())});
            chat.set_id(old.get_id());
        } else {
            // Insert returns the new row id, or -1 on failure, and that value becomes the chat's
            // _id.
            chat.set_id(mHelper.getWritableDatabase().insert("chat", null, values));
        }
    }

    public void deleteChat(int chaterType, long chaterId) {
        mHelper.getWritableDatabase().delete("chat", "chaterType = ? AND chaterId = ?", new String[]{String.valueOf(chaterType), String.valueOf(chaterId)});
    }

    private List<ChatModel> query(String selection, String[] args) {
        List<ChatModel> chats = new ArrayList<>();
        Cursor c = mHelper.getReadableDatabase().query("chat", null, selection, args, null, null, "time DESC");
        try {
            while (c.moveToNext()) {
                // With a null projection all columns are read by position, so the table's column
                // order must match the order of the ChatModel constructor's arguments.
                chats.add(new ChatModel(c.getLong(0), c.getInt(1), c.getLong(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getLong(7), c.getLong(8)));
            }
        } finally {
            // The cursor is closed even if building a model throws, so it is never left open.
            c.close();
        }
        return chats;
    }
}
