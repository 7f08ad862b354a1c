/*
 * Stores per-account chat settings in one preferences file, mostly as JSON through GsonUtils. Keys
 * for single chats are built from a prefix plus ids, e.g. "private-chat-draft-42" for user 42 or
 * "chat-background-1-42" for targetType 1 and targetId 42. Background reads fall back from the
 * chat's own value to the all-chats value and then to ChatBackgroundBean.makeDefault, and saving
 * the all-chats value can wipe every per-chat key by prefix.
 */
package callara.client.android.library.store.local.sharepre.utils;

import android.content.SharedPreferences;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.ChatBackgroundBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.entity.ChatDraftBean;
import callara.client.android.library.socket.bean.ReceiveUnReadMessageCountRequestBody;

import java.util.Map;

import yourpet.client.android.corelibrary.GsonUtils;

/**
 * Chat settings of one account, in the "ChatPreferences-<uid>" file: drafts of private chats,
 * chat backgrounds (one per chat and one for all chats), the time the chats of unfollowed users
 * were pinned, and unread comment/like counts kept until their chat row exists.
 */
public class ChatPreferencesStore {
    private static final String NAME = "ChatPreferences-";

    private static final String KEY_PRIVATE_CHAT_DRAFT = "private-chat-draft-";
    private static final String KEY_CHAT_BACKGROUND = "chat-background-";
    private static final String KEY_CHAT_BACKGROUND_COMM = "chat-background-comm";
    private static final String KEY_UN_ATTENTION_CHAT_TOP = "un-attention-chat-top";
    private static final String KEY_UNREAD_COMMENT_COUNT = "unread-comment-count";
    private static final String KEY_UNREAD_LIKE_COUNT = "unread-like-count";

    private static SharedPreferences getPreferences(Account account) {
        return BaseApplication.app.getSharedPreferences(NAME + account.getUid(), 0);
    }

    /**
     * The missing-key default is null, handed to parseIfNull with the target class.
     */
    private static <T> T get(Account account, String key, Class<T> clazz) {
        return GsonUtils.getInstance().parseIfNull(clazz, getPreferences(account).getString(key, null));
    }

    /**
     * Every object value is saved as the JSON text of GsonUtils.parse and committed at once.
     */
    private static void save(Account account, String key, Object value) {
        getPreferences(account).edit().putString(key, GsonUtils.getInstance().parse(value)).commit();
    }

    private static void remove(Account account, String key) {
        getPreferences(account).edit().remove(key).commit();
    }

    /** The unsent text of the chat with user, or null. */
    public static ChatDraftBean getPrivateChatDraft(Account account, UserBean user) {
        // Keyed by the user's uid only, so there is one draft per user.
        return get(account, KEY_PRIVATE_CHAT_DRAFT + user.uid, ChatDraftBean.class);
    }

    public static void savePrivateChatDraft(Account account, UserBean user, ChatDraftBean draft) {
        save(account, KEY_PRIVATE_CHAT_DRAFT + user.uid, draft);
    }

    public static void clearPrivateChatDraft(Account account, UserBean user) {
        remove(account, KEY_PRIVATE_CHAT_DRAFT + user.uid);
    }

    /** The background chosen for one chat; a chat with none chosen shows the one for all chats. */
    public static ChatBackgroundBean getChatBackground(Account account, int targetType, long targetId) {
        // Two-step fallback: a chat with no saved background gets the all-chats one, which in turn
        // falls back to the default.
        ChatBackgroundBean bean = get(account, KEY_CHAT_BACKGROUND + targetType + "-" + targetId, ChatBackgroundBean.class);
        return bean != null ? bean : getChatBackgroundComm(account);
    }

    public static void saveChatBackground(Account account, int targetType, long targetId, ChatBackgroundBean bean) {
        save(account, KEY_CHAT_BACKGROUND + targetType + "-" + targetId, bean);
    }

    /** The background for all chats; the default one until another is chosen. */
    public static ChatBackgroundBean getChatBackgroundComm(Account account) {
        ChatBackgroundBean bean = get(account, KEY_CHAT_BACKGROUND_COMM, ChatBackgroundBean.class);
        return bean != null ? bean : ChatBackgroundBean.makeDefault();
    }

    /** With applyToAll the backgrounds chosen for single chats are dropped, so every chat shows this one. */
    public static void saveChatBackgroundComm(Account account, ChatBackgroundBean bean, boolean applyToAll) {
        SharedPreferences.Editor editor = getPreferences(account).edit();
        if (applyToAll) {
            // Scans every key in the file and removes those with the per-chat prefix;
            // "chat-background-comm" starts with the same prefix, hence the equals check that
            // keeps it.
            for (Map.Entry<String, ?> entry : getPreferences(account).getAll().entrySet()) {
                if (entry.getKey().startsWith(KEY_CHAT_BACKGROUND) && !entry.getKey().equals(KEY_CHAT_BACKGROUND_COMM)) {
                    editor.remove(entry.getKey());
                }
            }
        }
        // The removals and the new value go out in one commit, so no reader sees the per-chat keys
        // gone without the new shared background.
        editor.putString(KEY_CHAT_BACKGROUND_COMM, GsonUtils.getInstance().parse(bean)).commit();
    }

    /** When the chats of unfollowed users were pinned to the top, or 0 when they are not. */
    public static long getUnAttentionChatIsTop(Account account) {
        return getPreferences(account).getLong(KEY_UN_ATTENTION_CHAT_TOP, 0);
    }

    /**
     * Saving 0 reads back as not pinned, the same as never saved.
     */
    public static void saveUnAttentionChatIsTop(Account account, long topTime) {
        getPreferences(account).edit().putLong(KEY_UN_ATTENTION_CHAT_TOP, topTime).commit();
    }

    public static ReceiveUnReadMessageCountRequestBody getUnReadCommentCountBean(Account account) {
        return get(account, KEY_UNREAD_COMMENT_COUNT, ReceiveUnReadMessageCountRequestBody.class);
    }

    public static void clearUnReadCommentCountBean(Account account) {
        // After removal the getter takes the missing-key path again.
        remove(account, KEY_UNREAD_COMMENT_COUNT);
    }

    public static ReceiveUnReadMessageCountRequestBody getUnReadLikeCountBean(Account account) {
        return get(account, KEY_UNREAD_LIKE_COUNT, ReceiveUnReadMessageCountRequestBody.class);
    }

    public static void clearUnReadLikeCountBean(Account account) {
        remove(account, KEY_UNREAD_LIKE_COUNT);
    }
}
