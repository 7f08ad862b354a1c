/*
 * Reads and writes the message and notice tables of one account's chat database through the shared
 * MessagingDBHelper. Writes turn a MessageModel into column values with toValues. Every message
 * read goes through query, which maps cursor columns by position in the order the helper's CREATE
 * TABLE lists them, so a change to that table must be made in both places. Selections always use
 * "?" placeholders filled by args, and the private update helper writes one integer column of
 * message rows.
 */
package callara.client.android.library.store.local.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.db.dao.NoticeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Message and user notice rows of the account's chat database.
 */
public class MessageDBStore {
    /**
     * Selection shared by the per-chat queries; its two placeholders take targetType then
     * targetId, in that order.
     */
    private static final String TARGET = "targetType = ? AND targetId = ?";
    private final MessagingDBHelper mHelper;

    public MessageDBStore(MessagingDBHelper helper) {
        mHelper = helper;
    }

    /**
     * Turns each value into its text with String.valueOf so it can fill a "?" placeholder; e.g.
     * args(1, 42L) gives {"1", "42"}.
     */
    private static String[] args(Object... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

    /**
     * Inserts the message and gives it its row id.
     */
    public long saveMessage(MessageModel message) {
        // _id is left out of toValues, so SQLite picks the autoincrement id; on failure insert
        // returns -1 and that value is stored on the model too.
        long id = mHelper.getWritableDatabase().insert("message", null, toValues(message));
        message.set_id(id);
        return id;
    }

    public void updateMessage(MessageModel message) {
        // A message with no row id has never been saved, so nothing is written; toValues leaves
        // _id out, so the row keeps its id.
        if (message.get_id() != null) {
            mHelper.getWritableDatabase().update("message", toValues(message), "_id = ?", args(message.get_id()));
        }
    }

    public MessageModel getMessageByFlag(long flag) {
        // Limit 1 with no ordering: when several rows share a flag, whichever SQLite reads first
        // is returned; null when none match.
        return first("flag = ?", args(flag));
    }

    public MessageModel getMessageById(long id) {
        return first("_id = ?", args(id));
    }

    public List<MessageModel> getSendMessagesWithStatus(int status) {
        // Only the account's own messages (isSend = 1) with this status, oldest time first.
        return query("isSend = 1 AND status = ?", args(status), "time ASC", null);
    }

    public boolean hasMessageWithMessageIdAndTime(long messageId, long time) {
        // Counts rows with this messageId and time; any count above zero means the message is
        // already stored.
        return DatabaseUtils.queryNumEntries(mHelper.getReadableDatabase(), "message", "messageId = ? AND time = ?", args(messageId, time)) > 0;
    }

    /**
     * Newest first, skipping offset rows.
     */
    public List<MessageModel> getMessages(int targetType, long targetId, int offset, int limit) {
        // Builds SQLite's "LIMIT offset,count" form; e.g. offset 20, limit 10 gives "20,10", rows
        // 21 to 30 counted from the newest. _id DESC keeps the order of equal times fixed from
        // page to page.
        return query(TARGET, args(targetType, targetId), "time DESC, _id DESC", offset + "," + limit);
    }

    public MessageModel getLastMessage(int targetType, long targetId) {
        // Same order as getMessages, so this is the newest row of the chat, or null for an empty
        // chat.
        List<MessageModel> messages = getMessages(targetType, targetId, 0, 1);
        return messages.isEmpty() ? null : messages.get(0);
    }

    public long getUnReadCount(int targetType, long targetId) {
        // Counts only received (isSend = 0) rows of this chat that are still unread.
        return DatabaseUtils.queryNumEntries(mHelper.getReadableDatabase(), "message", TARGET + " AND isSend = 0 AND isRead = 0", args(targetType, targetId));
    }

    /**
     * The first unplayed received voice after the given row, for playing voices one after another.
     */
    public MessageModel getUnReadVoiceMessageAfter(int targetType, long targetId, long id) {
        // Rows with tag1 = 1 are the ones setVoiceReaded marked; ordering by _id ascending with
        // limit 1 yields the nearest later row. A NULL tag1 fails the != test in SQL, so such rows
        // are not returned.
        List<MessageModel> messages = query(TARGET + " AND type = 3 AND isSend = 0 AND tag1 != 1 AND _id > ?", args(targetType, targetId, id), "_id ASC", "1");
        return messages.isEmpty() ? null : messages.get(0);
    }

    public void setReaded(int targetType, long targetId) {
        update("isRead", 1, TARGET + " AND isRead = 0", args(targetType, targetId));
    }

    public void setReadedAll() {
        // With a null argument array the selection has no placeholders; this marks every unread
        // message in every chat.
        update("isRead", 1, "isRead = 0", null);
    }

    public void setReadedWithId(long id) {
        update("isRead", 1, "_id = ?", args(id));
    }

    public void setVoiceReaded(long id) {
        // tag1 = 1 is the mark getUnReadVoiceMessageAfter skips, so this row won't be offered as
        // the next voice.
        update("tag1", 1, "_id = ?", args(id));
    }

    /**
     * Messages still uploading or queued when the looper went away can no longer go out.
     */
    public void resetSendingStatus() {
        // Sets status to -1 on the account's own messages whose status is 0 or 4; received rows
        // are never touched.
        update("status", -1, "isSend = 1 AND status IN (0, 4)", null);
    }

    public void deleteMessageById(long id) {
        mHelper.getWritableDatabase().delete("message", "_id = ?", args(id));
    }

    public void deleteMessages(int targetType, long targetId) {
        // Removes every message row of the chat; the chat table is not touched here.
        mHelper.getWritableDatabase().delete("message", TARGET, args(targetType, targetId));
    }

    public boolean hasNotice(long noticeId, long time) {
        // Same duplicate test as hasMessageWithMessageIdAndTime, for notices.
        return DatabaseUtils.queryNumEntries(mHelper.getReadableDatabase(), "notice", "noticeId = ? AND time = ?", args(noticeId, time)) > 0;
    }

    public long saveNotice(NoticeModel notice) {
        ContentValues values = new ContentValues();
        values.put("noticeId", notice.getNoticeId());
        values.put("type", notice.getType());
        values.put("content", notice.getContent());
        values.put("common", notice.getCommon());
        values.put("user", notice.getUser());
        values.put("time", notice.getTime());
        values.put("isRead", notice.getIsRead());
        // As in saveMessage, the new row id, or -1 on failure, is set on the notice and returned.
        long id = mHelper.getWritableDatabase().insert("notice", null, values);
        notice.set_id(id);
        return id;
    }

    /**
     * Newest first.
     */
    public List<NoticeModel> getNotices() {
        List<NoticeModel> notices = new ArrayList<>();
        // The cursor indexes below follow the notice table's column order in the helper's CREATE
        // TABLE: _id, noticeId, type, content, common, user, time, isRead.
        Cursor c = mHelper.getReadableDatabase().query("notice", null, null, null, null, null, "time DESC");
        try {
            while (c.moveToNext()) {
                NoticeModel n = new NoticeModel();
                n.set_id(c.getLong(0));
                n.setNoticeId(c.getLong(1));
                n.setType(c.getInt(2));
                n.setContent(c.getString(3));
                n.setCommon(c.getString(4));
                n.setUser(c.getString(5));
                n.setTime(c.getLong(6));
                n.setIsRead(c.getInt(7));
                notices.add(n);
            }
        } finally {
            // Closed in finally so the cursor is released even when a getter throws.
            c.close();
        }
        return notices;
    }

    public long getUnReadNoticeCount() {
        // Counts every unread notice; notices are not split by chat.
        return DatabaseUtils.queryNumEntries(mHelper.getReadableDatabase(), "notice", "isRead = 0");
    }

    public void setNoticeAllReaded() {
        ContentValues values = new ContentValues();
        values.put("isRead", 1);
        mHelper.getWritableDatabase().update("notice", values, "isRead = 0", null);
    }

    /**
     * Shared by the mark-as-read and status methods; it always writes to the message table, never
     * to notice.
     */
    private void update(String column, int value, String where, String[] args) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        mHelper.getWritableDatabase().update("message", values, where, args);
    }

    private MessageModel first(String selection, String[] args) {
        // Wraps query with no ordering and a limit of "1"; an empty result gives null.
        List<MessageModel> messages = query(selection, args, null, "1");
        return messages.isEmpty() ? null : messages.get(0);
    }

    private List<MessageModel> query(String selection, String[] args, String orderBy, String limit) {
        List<MessageModel> messages = new ArrayList<>();
        // All columns are fetched (null projection), so the positions read below depend on the
        // table's declared column order, from _id at 0 to tag1 at 14.
        Cursor c = mHelper.getReadableDatabase().query("message", null, selection, args, null, null, orderBy, limit);
        try {
            while (c.moveToNext()) {
                MessageModel m = new MessageModel();
                m.set_id(c.getLong(0));
                m.setFlag(c.getLong(1));
                m.setMessageId(c.getLong(2));
                m.setTargetType(c.getInt(3));
                m.setTargetId(c.getLong(4));
                m.setType(c.getInt(5));
                m.setMsg(c.getString(6));
                m.setAttachment(c.getString(7));
                m.setAttachmentBackUp(c.getString(8));
                m.setUser(c.getString(9));
                m.setTime(c.getLong(10));
                m.setStatus(c.getInt(11));
                m.setIsSend(c.getInt(12));
                m.setIsRead(c.getInt(13));
                m.setTag1(c.getInt(14));
                messages.add(m);
            }
        } finally {
            c.close();
        }
        return messages;
    }

    private static ContentValues toValues(MessageModel m) {
        // Writes all fourteen data columns every time, so updateMessage replaces each stored field
        // with the model's current value.
        ContentValues values = new ContentValues();
        values.put("flag", m.getFlag());
        values.put("messageId", m.getMessageId());
        values.put("targetType", m.getTargetType());
        values.put("targetId", m.getTargetId());
        values.put("type", m.getType());
        values.put("msg", m.getMsg());
        values.put("attachment", m.getAttachment());
        values.put("attachmentBackUp", m.getAttachmentBackUp());
        values.put("user", m.getUser());
        values.put("time", m.getTime());
        values.put("status", m.getStatus());
        values.put("isSend", m.getIsSend());
        values.put("isRead", m.getIsRead());
        values.put("tag1", m.getTag1());
        return values;
    }
}
