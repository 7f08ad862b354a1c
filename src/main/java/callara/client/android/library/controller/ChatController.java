/*
 * Builds the chat list and the not-followed sub-list from the account's chat database, and changes
 * pins and deletions there. Database tasks go through runDB, which runs a ChatsTask on the DB
 * queue and turns its result or exception into callNext and callComplete, or into callError. Each
 * row read is completed by fill, which adds the unread count and other fields the row does not
 * hold, and lists are sorted with CHAT_ORDER. Writes post a ChatRecordChangeEvent afterwards so
 * listeners reload. Chat backgrounds and place search are plain server calls through
 * HttpChatStore.
 */
package callara.client.android.library.controller;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.ChatModel;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.events.message.ChatRecordChangeEvent;
import callara.client.android.library.http.bean.GetChatBackGroundListBean;
import callara.client.android.library.http.bean.GetPOIListBean;
import callara.client.android.library.socket.bean.ReceiveUnReadMessageCountRequestBody;
import callara.client.android.library.store.local.sharepre.utils.ChatPreferencesStore;
import callara.client.android.library.store.remote.HttpChatStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import yourpet.client.android.corelibrary.EventBusUtil;

/**
 * The chat list of the logged-in account. Private chats with users the account does not follow
 * are folded into one "not followed" entry (CHATER_ID_UNATTENTION); the comment, like and notice
 * entries are always listed. Each entry carries its unread count; pinned entries come first, then
 * the newest.
 */
public class ChatController extends BaseControllers {

    /**
     * The holder defers creating the instance until getInstance first runs.
     */
    private static class SingletonHolder {
        public static final ChatController INSTANCE = new ChatController();
    }

    private ChatController() {
    }

    public static ChatController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Sorts by the pin value first, larger ahead, then by time, larger ahead. For example, pins 0
     * and 0 with times 50 and 80 put the chat with 80 first; pins 200 and 0 put the chat with 200
     * first whatever the times. Equal pin and time return 0, and Collections.sort is stable, so
     * such rows keep their database order.
     */
    private static final Comparator<ChatModel> CHAT_ORDER = new Comparator<ChatModel>() {
        @Override
        public int compare(ChatModel a, ChatModel b) {
            if (a.getIsTop() != b.getIsTop()) {
                return a.getIsTop() > b.getIsTop() ? -1 : 1;
            }
            return a.getTime() == b.getTime() ? 0 : a.getTime() > b.getTime() ? -1 : 1;
        }
    };

    /**
     * Lets a task body throw checked exceptions, which runDB catches and reports.
     */
    private interface ChatsTask<T> {
        T run() throws Exception;
    }

    private <T> Controller runDB(Account account, Listener<T> listener, final ChatsTask<T> task) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                // A controller cancelled before the queue reaches it gets no further callback.
                if (controller.isCancel()) {
                    return;
                }
                try {
                    callNext(controller, task.run());
                    callComplete(controller);
                } catch (Exception e) {
                    // A ClientException is passed on as it is; anything else is wrapped in one.
                    callError(controller, e instanceof ClientException ? (ClientException) e : new ClientException(e));
                }
            }
        });
        return controller;
    }

    private static boolean isUnAttention(ChatModel chat) {
        // Only private chats with a positive chater id can be not-followed; special entries and
        // other types never are.
        if (chat.getChaterType() != ChatModel.CHAT_TYPE_PRIVATE || chat.getChaterId() <= 0) {
            return false;
        }
        UserBean user = chat.getChaterBean();
        // A chat with no loaded user stays in the main list, since a null user gives false.
        return user != null && !user.isAttentionOrFriend();
    }

    /**
     * Fills the unread count, the failed-send mark and the draft of a stored chat row.
     */
    private static void fill(Account account, ChatModel chat) {
        if (chat.getChaterType() == ChatModel.CHAT_TYPE_PRIVATE) {
            // A private chat counts the unread messages of that chater in the message database.
            chat.unReadCount = account.getDBStoreManager().getMessageDBStore().getUnReadCount(chat.getChaterType(), chat.getChaterId());
            MessageModel last = account.getDBStoreManager().getMessageDBStore().getLastMessage(chat.getChaterType(), chat.getChaterId());
            // Marked failed when the newest message was sent by the account and has status -1; a
            // chat with no message is not marked failed.
            chat.isSendFail = last != null && last.isSend() && last.getStatus() == -1;
            UserBean user = chat.getChaterBean();
            if (user != null) {
                // The draft is looked up by user, so a chat with no user bean keeps whatever draft
                // the model already holds.
                chat.draft = ChatPreferencesStore.getPrivateChatDraft(account, user);
            }
        } else if (chat.getChaterId() == ChatModel.CHATER_ID_NOTICE) {
            // The notice entry counts from the message database; every other special entry counts
            // from the pushed unread body, or 0 when none was received.
            chat.unReadCount = account.getDBStoreManager().getMessageDBStore().getUnReadNoticeCount();
        } else {
            ReceiveUnReadMessageCountRequestBody body = chat.getReceiveUnReadMessageCountRequestBody();
            chat.unReadCount = body == null ? 0 : body.num;
        }
    }

    private static List<ChatModel> loadUnAttentionChats(Account account) {
        List<ChatModel> chats = new ArrayList<>();
        // Scans every chat row but fills only those that match, so rows of followed users cost no
        // extra queries.
        for (ChatModel chat : account.getDBStoreManager().getChatDBStore().getChats()) {
            if (isUnAttention(chat)) {
                fill(account, chat);
                chats.add(chat);
            }
        }
        Collections.sort(chats, CHAT_ORDER);
        return chats;
    }

    public Controller getChats(final Account account, Listener<List<ChatModel>> listener) {
        return runDB(account, listener, new ChatsTask<List<ChatModel>>() {
            @Override
            public List<ChatModel> run() throws Exception {
                List<ChatModel> chats = new ArrayList<>();
                ChatModel unAttention = null;
                // One flag per entry of specialIds, set when the database already holds that
                // special chat.
                boolean[] hasSpecial = new boolean[3];
                long[] specialIds = {ChatModel.CHATER_ID_COMMENT, ChatModel.CHATER_ID_LIKE, ChatModel.CHATER_ID_NOTICE};
                for (ChatModel chat : account.getDBStoreManager().getChatDBStore().getChats()) {
                    // Filled before the test so that the unread count is ready to add to the
                    // group.
                    fill(account, chat);
                    if (isUnAttention(chat)) {
                        // The group shows the newest of its chats and the sum of their unread counts.
                        if (unAttention == null) {
                            // The group row is built from the first not-followed chat the database
                            // returns and added once; later ones only add to its unread count. Its
                            // pin comes from preferences, since the group has no row of its own.
                            unAttention = new ChatModel();
                            unAttention.setChaterType(ChatModel.CHAT_TYPE_SPECIAL);
                            unAttention.setChaterId(ChatModel.CHATER_ID_UNATTENTION);
                            unAttention.setIsTop(ChatPreferencesStore.getUnAttentionChatIsTop(account));
                            unAttention.setLastMsg(chat.getLastMsg());
                            unAttention.setTime(chat.getTime());
                            unAttention.setChaterBody(chat.getChaterBody());
                            // its preview names whose message it is (MessageSystemItem)
                            unAttention.setChaterName(chat.getChaterName());
                            chats.add(unAttention);
                        }
                        unAttention.unReadCount += chat.unReadCount;
                        // The chat itself is not listed here; it shows in getUnAttentionChats.
                        continue;
                    }
                    for (int i = 0; i < specialIds.length; i++) {
                        if (chat.getChaterType() == ChatModel.CHAT_TYPE_SPECIAL && chat.getChaterId() == specialIds[i]) {
                            hasSpecial[i] = true;
                        }
                    }
                    chats.add(chat);
                }
                // Special entries not found in the database are created here with only type and id
                // and then filled, so the list always shows all three. For example, a database
                // holding only the like entry gets comment and notice added.
                for (int i = 0; i < specialIds.length; i++) {
                    if (!hasSpecial[i]) {
                        ChatModel chat = new ChatModel();
                        chat.setChaterType(ChatModel.CHAT_TYPE_SPECIAL);
                        chat.setChaterId(specialIds[i]);
                        fill(account, chat);
                        chats.add(chat);
                    }
                }
                // Sorting happens after the group and the added entries are in, so each takes its
                // place by its own pin and time.
                Collections.sort(chats, CHAT_ORDER);
                return chats;
            }
        });
    }

    public Controller getUnAttentionChats(final Account account, Listener<List<ChatModel>> listener) {
        return runDB(account, listener, new ChatsTask<List<ChatModel>>() {
            @Override
            public List<ChatModel> run() throws Exception {
                return loadUnAttentionChats(account);
            }
        });
    }

    public Controller setChatIsTop(final Account account, final ChatModel chatModel, final boolean isTop, Listener<Boolean> listener) {
        return runDB(account, listener, new ChatsTask<Boolean>() {
            @Override
            public Boolean run() throws Exception {
                // The change is written to the database before the event, so listeners that reload
                // read the new pin.
                chatModel.setTop(isTop);
                account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chatModel);
                EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                return true;
            }
        });
    }

    /**
     * Toggles the pin of the "not followed" group: a current pin time above 0 unpins it, else it is
     * pinned now.
     */
    public Controller setUnAttentionChatIsTop(final Account account, final long currentTopTime, Listener<Boolean> listener) {
        return runDB(account, listener, new ChatsTask<Boolean>() {
            @Override
            public Boolean run() throws Exception {
                // The stored value is a time, not a flag: 0 unpins and the current time pins, so
                // CHAT_ORDER can rank the group by that time against other pins.
                ChatPreferencesStore.saveUnAttentionChatIsTop(account, currentTopTime > 0 ? 0 : System.currentTimeMillis());
                EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                return true;
            }
        });
    }

    public Controller deleteChatRecord(final Account account, final int chaterType, final long chaterId, Listener<Boolean> listener) {
        return runDB(account, listener, new ChatsTask<Boolean>() {
            @Override
            public Boolean run() throws Exception {
                // Deletes the chat row for this type and id; the event then tells the list to
                // reload.
                account.getDBStoreManager().getChatDBStore().deleteChat(chaterType, chaterId);
                EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                return true;
            }
        });
    }

    private static HttpChatStore store(Account account) {
        return account.getHttpStoreManager().getStore(HttpChatStore.class);
    }

    /** The backgrounds on offer, a page at a time; the first page may come from the cache first. */
    public Controller getChatBackgroundList(final Account account, final int pageNo, final int pageSize, boolean needCache,
                                            Listener<GetChatBackGroundListBean> listener) {
        // needCache is passed as both cache flags, and pageNo and pageSize go into the cache
        // params along with the key.
        return runDataController(new ControllerCacheParams(needCache, needCache, "ChatBackgroundList", pageNo, pageSize), account, listener,
                new ControllerRunnable<GetChatBackGroundListBean>() {
                    @Override
                    public GetChatBackGroundListBean run(Controller controller) {
                        return store(account).getChatBackgroundList(controller.getTag(), pageNo, pageSize);
                    }
                });
    }

    /** Tells the server which background the chat with targetId shows. */
    public Controller useChatBackground(final Account account, final long targetId, final long backgroundId, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return store(account).useChatBackground(controller.getTag(), targetId, backgroundId);
            }
        });
    }

    /** Places whose name or address holds the keyword, for a location message. */
    public Controller searchPOI(final Account account, final String keyword, final int pageNo, final int pageSize, Listener<GetPOIListBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<GetPOIListBean>() {
            @Override
            public GetPOIListBean run(Controller controller) {
                return store(account).searchPOI(controller.getTag(), keyword, pageNo, pageSize);
            }
        });
    }
}
