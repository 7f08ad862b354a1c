/*
 * Sends socket messages through a bound looper service held in a process-wide singleton. The
 * looper is injected through setMessageLooper and may be null until a binding exists. Controller
 * messages get exactly one attempt. Chat messages go to a queued background executor that tries
 * the send, waits one second and retries after a refusal or exception, and writes a failure status
 * into the stored message once retries run out. Each outcome that finds the stored message by its
 * flag updates it in the message store and posts an UpdateMessageEvent.
 */
package callara.client.android.library.message;

import callara.client.android.library.account.Account;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.events.message.UpdateMessageEvent;
import callara.client.android.library.socket.bean.SocketMessage;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.executor.AsyncQueueExecutorWithDB;

import yourpet.client.android.corelibrary.EventBusUtil;

public class MessageSenderImpl{
    public static final String TAG = "MessageSenderImpl";

    public static MessageSenderImpl getInstance() {
        return MessageSenderImpl.SingletonHolder.INSTANCE;
    }

    /**
     * Remote looper proxy; MessagingApplication sets it on connect and resets it to null on
     * disconnect, so every caller checks it first.
     */
    private IMessageLooperService mMessageLooperService;

    private MessageSenderImpl() {

    }

    public void setMessageLooper(IMessageLooperService resetMessageLooper) {
        mMessageLooperService = resetMessageLooper;
    }

    /**
     * Single attempt with no retry: with no looper bound the message is dropped silently, and any
     * exception from the remote call is caught and discarded.
     */
    public void sendControllerMessage(SocketMessage socketMessage) {
        if (mMessageLooperService != null) {
            LogUtils.d(TAG, "加入发送队列:" + socketMessage.getContentBody());
            try {
                mMessageLooperService.sendControllerSocketMessage(socketMessage);
            } catch (Exception e) {
            }
        }
    }

    public void sendChatMessage(final Account account, final long messageFlag, final SocketMessage socketMessage) {
        // Ten retries means up to eleven attempts: counts 10, 9, …, 0 each get one try, and only a
        // failure at count 0 marks the message failed.
        sendChatMessage(10, account, messageFlag, socketMessage);
    }

    public void sendChatMessage(final int retryCount, final Account account, final long messageFlag, final SocketMessage socketMessage) {
        // A negative count schedules nothing; the recursion below normally ends by reaching 0, not
        // here.
        if (retryCount < 0) {
            return;
        }
        AsyncQueueExecutorWithDB.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null looper counts as a failed send, so messages queued before binding
                    // keep retrying until a looper appears or retries run out.
                    if (mMessageLooperService != null && mMessageLooperService.sendSocketMessage(messageFlag, socketMessage)) {
                        LogUtils.d(TAG, "加入发送队列:" + socketMessage.getContentBody());
                        MessageModel messageModel = account.getDBStoreManager().getMessageDBStore().getMessageByFlag(messageFlag);
                        // If no stored message matches the flag, the send still counts but no
                        // status is written and no event is posted.
                        if (messageModel != null) {
                            messageModel.setStatus(0);
                            account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);
                            EventBusUtil.getInstance().getMessageEventBus().post(new UpdateMessageEvent(messageModel));
                        }
                    } else {
                        // Retry path: after 1000 ms, count 0 writes status -1; any other count
                        // re-enters with the count lowered by one, which queues a fresh attempt.
                        AsyncQueueExecutorWithDB.getInstance().executeDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (retryCount == 0) {
                                    MessageModel messageModel = account.getDBStoreManager().getMessageDBStore().getMessageByFlag(messageFlag);
                                    if (messageModel != null) {
                                        messageModel.setStatus(-1);
                                        account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);
                                        EventBusUtil.getInstance().getMessageEventBus().post(new UpdateMessageEvent(messageModel));
                                    }
                                } else {
                                    sendChatMessage(retryCount - 1, account, messageFlag, socketMessage);
                                }
                            }
                        }, 1000);
                    }
                } catch (Exception e) {
                    // An exception from the remote call or the store takes the same delayed retry
                    // path as a refused send.
                    AsyncQueueExecutorWithDB.getInstance().executeDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (retryCount == 0) {
                                MessageModel messageModel = account.getDBStoreManager().getMessageDBStore().getMessageByFlag(messageFlag);
                                if (messageModel != null) {
                                    messageModel.setStatus(-1);
                                    account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);
                                    EventBusUtil.getInstance().getMessageEventBus().post(new UpdateMessageEvent(messageModel));
                                }
                            } else {
                                sendChatMessage(retryCount - 1, account, messageFlag, socketMessage);
                            }
                        }
                    }, 1000);
                }
            }
        });
    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * makes that single creation thread-safe.
     */
    private static class SingletonHolder {
        public static final MessageSenderImpl INSTANCE = new MessageSenderImpl();
    }
}
