/*
 * Turns frames pushed by the messaging server into local state, database rows and bus events, and
 * writes the matching acknowledgements back. Socket code calls onReceive, which hands each frame
 * to onPush; onPush branches on the message ID. Session-control and device or pet frames are
 * handled on the calling thread. Chat messages, send results and comment, like and notice counts
 * go onto AsyncQueueExecutorWithDB, where they are written to the current account's message and
 * chat stores. The shared isLogin flag gates outgoing frames through writeable, and a heartbeat
 * counter links onHeartTime with the server's heartbeat replies. setMessageSender must be called
 * before the first connection, because login, heartbeat and acknowledgement frames all go through
 * that sender.
 */
package callara.client.android.library.message;

import android.text.TextUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.R;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.AdListBean;
import callara.client.android.library.bean.UserNoticeBean;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.ChatModel;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.db.dao.NoticeModel;
import callara.client.android.library.entity.VoiceMessage;
import callara.client.android.library.events.AdminKickEvent;
import callara.client.android.library.events.ReceiveCoinEvent;
import callara.client.android.library.events.TokenExpireEvent;
import callara.client.android.library.events.hardware.DeviceOnlineStatusEvent;
import callara.client.android.library.events.hardware.DeviceOverFenceEvent;
import callara.client.android.library.events.hardware.DevicePowerEvent;
import callara.client.android.library.events.hardware.SocketLocationUpdateEvent;
import callara.client.android.library.events.hardware.bowl.BowlWarnEvent;
import callara.client.android.library.events.message.ChatRecordChangeEvent;
import callara.client.android.library.events.message.ConnectMessageServiceEvent;
import callara.client.android.library.events.message.LoginMessageServiceEvent;
import callara.client.android.library.events.message.PassiveLogoutEvent;
import callara.client.android.library.events.message.ReceiveAdEvent;
import callara.client.android.library.events.message.ReceiveCommentEvent;
import callara.client.android.library.events.message.ReceiveLikeEvent;
import callara.client.android.library.events.message.ReceiveMessageEvent;
import callara.client.android.library.events.message.ReceiveMessagesEvent;
import callara.client.android.library.events.message.ReceiveNoticeEvent;
import callara.client.android.library.events.message.ReceivePartyEvent;
import callara.client.android.library.events.message.SendMessageEvent;
import callara.client.android.library.events.message.UnReadPartyChangeEvent;
import callara.client.android.library.events.message.UpdateMessageEvent;
import callara.client.android.library.events.pet.notice.PetNoticeEvent;
import callara.client.android.library.exception.SocketException;
import callara.client.android.library.http.bean.PetLocationBean;
import callara.client.android.library.socket.bean.AdminkickMessageRequestBody;
import callara.client.android.library.socket.bean.LoginMessageResponseBody;
import callara.client.android.library.socket.bean.ReceiveAdMessageRequestBody;
import callara.client.android.library.socket.bean.ReceiveBowlWarnResponseBody;
import callara.client.android.library.socket.bean.ReceiveCoinRequestBody;
import callara.client.android.library.socket.bean.ReceiveHardwareNoticeRequestBody;
import callara.client.android.library.socket.bean.ReceiveHardwareOnlineStatusResponseBody;
import callara.client.android.library.socket.bean.ReceiveMessageArrayRequestBody;
import callara.client.android.library.socket.bean.ReceiveMessageRequestBody;
import callara.client.android.library.socket.bean.ReceiveMessageResponseBody;
import callara.client.android.library.socket.bean.ReceiveNoticeMessageResponseBody;
import callara.client.android.library.socket.bean.ReceivePetNoticeRequestBody;
import callara.client.android.library.socket.bean.ReceiveUnReadMessageCountRequestBody;
import callara.client.android.library.socket.bean.ReceiveUnReadPartyMessageRequestBody;
import callara.client.android.library.socket.bean.ReceiveUserNoticeRequestBody;
import callara.client.android.library.socket.bean.SendMessageResponseBody;
import callara.client.android.library.socket.bean.SocketMessage;
import callara.client.android.library.store.local.sharepre.utils.ChatPreferencesStore;
import callara.client.android.library.store.local.sharepre.utils.PartyPreferencesStore;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.executor.AsyncQueueExecutor;
import callara.client.android.utils.executor.AsyncQueueExecutorWithDB;
import callara.client.android.utils.executor.AsyncQueueExecutorWithIO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import yourpet.client.android.corelibrary.EventBusUtil;
import yourpet.client.android.corelibrary.GsonUtils;

/**
 * Process-wide singleton that keeps the socket session state (login flag and missed-heartbeat
 * count) next to the handlers for every inbound frame type; outgoing frames are delegated to the
 * injected MessageSenderImpl.
 */
public class MessageReceiverImpl {

    public final static String TAG = "MessageReceiverImpl";

    /**
     * Counts heartbeats sent since the last heartbeat reply. onHeartTime increments it, and the
     * 82004 reply, reset and onConnected set it back to zero. An AtomicInteger is used because the
     * tick and the reply can arrive on different threads.
     */
    private final AtomicInteger mHeartTimeOutCounter = new AtomicInteger(0);

    /**
     * Injected through setMessageSender and used for the login, heartbeat, receipt and
     * notice-receipt frames. It is null until injected, so any of those paths running first would
     * throw.
     */
    private MessageSenderImpl mMessageSender;

    /**
     * Becomes true only when the 82001 login-success frame is processed on the DB queue. Login
     * failure, re-login requests, token expiry, passive logout, admin kick, heartbeat timeout,
     * disconnect and reset all clear it. writeable reads it to decide whether non-login frames may
     * be written.
     */
    private boolean isLogin;

    /**
     * Private so the holder below is the only place an instance is created; the session starts
     * logged out.
     */
    private MessageReceiverImpl() {
        isLogin = false;
    }

    /**
     * Holder idiom: the JVM initialises this nested class, and so creates INSTANCE, only on the
     * first getInstance call, and class initialisation runs once even under concurrent first
     * calls.
     */
    private static class SingletonHolder {

        public static final MessageReceiverImpl INSTANCE = new MessageReceiverImpl();
    }

    public static MessageReceiverImpl getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Sets the channel used for every frame this class writes itself. It is not a constructor
     * argument, so it has to be wired in before onConnected or onHeartTime can run.
     */
    public void setMessageSender(MessageSenderImpl messageSender) {
        mMessageSender = messageSender;
    }

    /**
     * Puts the session back to logged out with no missed heartbeats. The injected sender is kept,
     * so the same instance can be used for the next connection.
     */
    public void reset() {
        isLogin = false;
        mHeartTimeOutCounter.set(0);
    }

    public boolean isLogin() {
        return isLogin;
    }

    /**
     * Dispatches one server frame by message ID. The first if-chain runs on the caller's thread
     * and covers frames that only flip isLogin or post events. The final else hands everything
     * else to the DB queue, so store writes for chat and notices run one at a time off the socket
     * thread. An ID matched by neither chain is logged and dropped. The outer catch means a frame
     * whose body fails to parse only prints a stack trace and does not break the caller's receive
     * loop.
     */
    private void onPush(final SocketMessage pushMessage) {
        if (pushMessage != null) {
            LogUtils.d(TAG, "onPush--->" + pushMessage.toString());

            try {
                // After login failure isLogin is false, so writeable rejects every frame except
                // login and heartbeat until a later 82001 arrives.
                if (pushMessage.getMessageID() == 83001) {// 83001为服务器端登录失败
                    LogUtils.d(TAG, "收到服务器消息: 登录失败 " + pushMessage.toString());
                    isLogin = false;
                    EventBusUtil.getInstance().getMessageEventBus().post(new LoginMessageServiceEvent(false));
                } else if (pushMessage.getMessageID() == 82004) {// 82004为客户端收到的心跳回复
                    LogUtils.d(TAG, "收到服务器消息: 收到心跳答复 " + pushMessage.toString());
                    // A reply clears the miss count. Example: a tick sends a heartbeat and the
                    // counter reads 1; the reply sets it to 0; the next tick raises it to 1 again
                    // and sends, so a disconnect needs two ticks in a row with no reply between
                    // them.
                    mHeartTimeOutCounter.set(0);
                } else if (pushMessage.getMessageID() == 81006) {// 81006为用户未登录，重新进行socket登录
                    LogUtils.d(TAG, "收到服务器消息: 未登录，重新进行socket登录 " + pushMessage.toString());
                    isLogin = false;
                    // Re-login happens on the existing connection without reconnecting.
                    // loginSocket skips visitor accounts, so for them isLogin simply stays false.
                    loginSocket();
                } else if (pushMessage.getMessageID() == 81008) {// 81008为无权访问,需要重新登录，重新进行客户端登录
                    LogUtils.d(TAG, "收到服务器消息: " + "无权访问,重新登录，重新进行客户端登录 " + pushMessage.toString());
                    isLogin = false;
                    // Only the event is posted here, carrying the current account; the socket is
                    // not logged in again from this branch, so whatever handles TokenExpireEvent
                    // has to restore the session.
                    Account account = AccountManager.getInstance().getLoginAccount();
                    EventBusUtil.getInstance().getCommonEventBus().post(new TokenExpireEvent(account));
                } else if (pushMessage.getMessageID() == 81011) {// 81011为客户端被动登出
                    LogUtils.d(TAG, "收到服务器消息: 已在其他地方登录 " + pushMessage.toString());
                    isLogin = false;
                    EventBusUtil.getInstance().getMessageEventBus().post(new PassiveLogoutEvent());
                } else if (pushMessage.getMessageID() == 81012) {// 81012为广告
                    LogUtils.d(TAG, "收到服务器消息: " + "广告推送" + pushMessage.toString());
                    Account account = AccountManager.getInstance().getLoginAccount();
                    // The body is parsed here on the socket thread, but the caching work runs
                    // later on the IO queue; receiveAdMessage does nothing if account or body is
                    // null.
                    ReceiveAdMessageRequestBody receiveAdMessageBody = pushMessage.getContentBody(ReceiveAdMessageRequestBody.class);
                    receiveAdMessage(account, receiveAdMessageBody);
                } else if (pushMessage.getMessageID() == 81016) {// 81016积分消息
                    LogUtils.d(TAG, "收到服务器消息: " + "推送积分消息" + pushMessage.toString());
                    ReceiveCoinRequestBody receiveCoinRequestBody = pushMessage.getContentBody(ReceiveCoinRequestBody.class);
                    EventBusUtil.getInstance().getMessageEventBus().post(new ReceiveCoinEvent(receiveCoinRequestBody));
                } else if (pushMessage.getMessageID() == 81017) {// 81017为客户端被管理员踢下线
                    LogUtils.d(TAG, "收到服务器消息: " + "被管理员踢下线 " + pushMessage.toString());
                    AdminkickMessageRequestBody adminkickMessageRequestBody = pushMessage.getContentBody(AdminkickMessageRequestBody.class);
                    isLogin = false;
                    EventBusUtil.getInstance().getMessageEventBus().post(new AdminKickEvent(adminkickMessageRequestBody.content));
                } else if (pushMessage.getMessageID() == 81019) {// 81019为未读活动消息
                    LogUtils.d(TAG, "收到服务器消息: " + "未读活动消息 " + pushMessage.toString());
                    Account account = AccountManager.getInstance().getLoginAccount();
                    ReceiveUnReadPartyMessageRequestBody unReadPartyMessageRequestBody = pushMessage.getContentBody(ReceiveUnReadPartyMessageRequestBody.class);
                    // Only the body is null-checked downstream; the account goes straight to the
                    // preference store.
                    receiveUnReadPartyMessage(account, unReadPartyMessageRequestBody);
                } else if (pushMessage.getMessageID() == 81020) {// 81020为收到智能设备提醒消息
                    LogUtils.d(TAG, "收到服务器消息: " + "收到智能设备提醒" + pushMessage.toString());
                    ReceiveHardwareNoticeRequestBody receiveHardwareNoticeRequestBody = pushMessage.getContentBody(ReceiveHardwareNoticeRequestBody.class);
                    if (receiveHardwareNoticeRequestBody != null) {
                        // Only types 1 and 2 produce an event: 1 posts a fence event with pet id
                        // and content, 2 posts a power event that also carries the electricity
                        // value. Any other type, or a null body, is ignored.
                        if (receiveHardwareNoticeRequestBody.type == 1) {
                            EventBusUtil.getInstance().getMessageEventBus().post(new DeviceOverFenceEvent(receiveHardwareNoticeRequestBody.petId, receiveHardwareNoticeRequestBody.content));
                        } else if (receiveHardwareNoticeRequestBody.type == 2) {
                            EventBusUtil.getInstance().getMessageEventBus().post(new DevicePowerEvent(receiveHardwareNoticeRequestBody.petId, receiveHardwareNoticeRequestBody.content, receiveHardwareNoticeRequestBody.electricity));
                        }
                    }
                } else if (pushMessage.getMessageID() == 81021) {// 81021为收到养护提醒消息
                    LogUtils.d(TAG, "收到服务器消息: " + "收到养护提醒" + pushMessage.toString());
                    ReceivePetNoticeRequestBody receivePetNoticeRequestBody = pushMessage.getContentBody(ReceivePetNoticeRequestBody.class);
                    if (receivePetNoticeRequestBody != null) {
                        EventBusUtil.getInstance().getMessageEventBus().post(new PetNoticeEvent(receivePetNoticeRequestBody.displayType, receivePetNoticeRequestBody.petId, receivePetNoticeRequestBody.type, receivePetNoticeRequestBody.content));
                    }
                } else if (pushMessage.getMessageID() == 81022) {// 81022为收到智能设备在线状态
                    LogUtils.d(TAG, "收到服务器消息: " + "收到智能设备在线状态" + pushMessage.toString());
                    ReceiveHardwareOnlineStatusResponseBody receiveHardwareOnlineStatusResponseBody = pushMessage.getContentBody(ReceiveHardwareOnlineStatusResponseBody.class);
                    if (receiveHardwareOnlineStatusResponseBody != null) {
                        EventBusUtil.getInstance().getMessageEventBus().post(new DeviceOnlineStatusEvent(receiveHardwareOnlineStatusResponseBody));
                    }
                } else if (pushMessage.getMessageID() == 81023) {// 81023为收到食用量异常提醒消息
                    LogUtils.d(TAG, "收到服务器消息: " + "收到食用量异常提醒" + pushMessage.toString());
                    ReceiveBowlWarnResponseBody receiveBowlWarnResponseBody = pushMessage.getContentBody(ReceiveBowlWarnResponseBody.class);
                    if (receiveBowlWarnResponseBody != null) {
                        EventBusUtil.getInstance().getMessageEventBus().post(new BowlWarnEvent(receiveBowlWarnResponseBody));
                    }
                } else if (pushMessage.getMessageID() == 81024) {// 81024为收到贝贝地理位置更新，推送
                    LogUtils.d(TAG, "收到服务器消息: " + "收到贝贝地理位置更新 " + pushMessage.toString());
                    PetLocationBean petLocationBean = pushMessage.getContentBody(PetLocationBean.class);
                    if (petLocationBean != null) {
                        EventBusUtil.getInstance().getMessageEventBus().post(new SocketLocationUpdateEvent(petLocationBean));
                    }
                } else {
                    // Every ID not handled above, including unknown ones, is queued here; the
                    // inner chain then matches only the IDs it knows. Frames on this queue are
                    // processed in arrival order relative to the other DB tasks in this class.
                    AsyncQueueExecutorWithDB.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (pushMessage.getMessageID() == 82001) {// 82001为客户端收到的登录成功
                                    LogUtils.d(TAG, "收到服务器消息: 登录成功 " + pushMessage.toString());
                                    // isLogin is set before the resend loop below, so writeable
                                    // already lets the resent chat frames through when
                                    // sendChatMessage runs.
                                    isLogin = true;
                                    EventBusUtil.getInstance().getMessageEventBus().post(new LoginMessageServiceEvent(true));
                                    Account account = AccountManager.getInstance().getLoginAccount();
                                    // Messages with status 3 are those that onSendMessageSuccess
                                    // moved from 0 to 3 after the socket write but that never got
                                    // a send result (82002 or 83002). On a fresh login, each of
                                    // them is either resent or given up.
                                    List<MessageModel> messageModels = account.getDBStoreManager().getMessageDBStore().getSendMessagesWithStatus(3);
                                    for (MessageModel m : messageModels) {
                                        if (null != m) {
                                            // 10分钟内的消息重发，超时的标记为发送失败
                                            if (System.currentTimeMillis() + BaseApplication.sysTimeDifference - m.getTime() <= 10 * 60 * 1000) {
                                                // If no resend frame can be rebuilt from the stored
                                                // row, the message is marked -1 and
                                                // UpdateMessageEvent is posted, just like a message
                                                // past the time window.
                                                SocketMessage socketMessage = m.getResendSocketMessage();
                                                if (socketMessage != null) {
                                                    MessageSenderImpl.getInstance().sendChatMessage(account, m.getFlag(), socketMessage);
                                                } else {
                                                    m.setStatus(-1);
                                                    account.getDBStoreManager().getMessageDBStore().updateMessage(m);
                                                    EventBusUtil.getInstance().getMessageEventBus().post(new UpdateMessageEvent(m));
                                                }
                                            } else {
                                                m.setStatus(-1);
                                                account.getDBStoreManager().getMessageDBStore().updateMessage(m);
                                                EventBusUtil.getInstance().getMessageEventBus().post(new UpdateMessageEvent(m));
                                            }
                                        }
                                    }
                                    // The server's loginSessionTime is copied into a global after
                                    // the resend loop; a null body leaves the previous value in
                                    // place.
                                    LoginMessageResponseBody loginMessageResponseBody = pushMessage.getContentBody(LoginMessageResponseBody.class);
                                    if (loginMessageResponseBody != null) {
                                        BaseApplication.sLastLoginSessionTime = loginMessageResponseBody.loginSessionTime;
                                    }

                                } else if (pushMessage.getMessageID() == 82002) {// 82002为客户端收到服务器端返回发送消息的结果
                                    LogUtils.d(TAG, "收到服务器消息: 发送消息成功 " + pushMessage.toString());
                                    Account account = AccountManager.getInstance().getLoginAccount();
                                    SendMessageResponseBody sendMessageResponseBody = pushMessage.getContentBody(SendMessageResponseBody.class);
                                    // The server echoes the client flag, and that flag finds the
                                    // local row; the server msgid is then stored on the row.
                                    // Lookup depends on flags being unique per account store.
                                    MessageModel messageModel = account.getDBStoreManager().getMessageDBStore().getMessageByFlag(sendMessageResponseBody.flag);
                                    messageModel.setMessageId(sendMessageResponseBody.msgid);
                                    // Result code -300 gives the row status 5 and any other code
                                    // gives status 1. The row is saved before SendMessageEvent is
                                    // posted, so listeners that reload from the store see the new
                                    // status.
                                    if (sendMessageResponseBody.code == -300) {
                                        messageModel.setStatus(5);
                                    } else {
                                        messageModel.setStatus(1);
                                    }
                                    account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);
                                    EventBusUtil.getInstance().getMessageEventBus().post(new SendMessageEvent(messageModel));
                                    // A send result triggers a sweep of the other status-3
                                    // messages. Unlike the login sweep, this one holds back recent
                                    // messages and resends only earlier-flagged ones.
                                    List<MessageModel> messageModels = account.getDBStoreManager().getMessageDBStore().getSendMessagesWithStatus(3);
                                    for (MessageModel m : messageModels) {
                                        if (null != m) {
                                            if (System.currentTimeMillis() + BaseApplication.sysTimeDifference - m.getTime() <= 10 * 60 * 1000) {
                                                // 45秒内的消息暂不重发，只重发早于当前消息的
                                                if (System.currentTimeMillis() + BaseApplication.sysTimeDifference - m.getTime() < 45 * 1000) {

                                                } else {
                                                    // Only rows whose flag is lower than that of the
                                                    // message just answered are resent. A result for one
                                                    // message can therefore recover stragglers flagged
                                                    // before it, but never touches ones flagged after
                                                    // it.
                                                    if (m.getFlag() < messageModel.getFlag()) {
                                                        SocketMessage socketMessage = m.getResendSocketMessage();
                                                        if (socketMessage != null) {
                                                            MessageSenderImpl.getInstance().sendChatMessage(account, m.getFlag(), socketMessage);
                                                        } else {
                                                            m.setStatus(-1);
                                                            account.getDBStoreManager().getMessageDBStore().updateMessage(m);
                                                            EventBusUtil.getInstance().getMessageEventBus().post(new UpdateMessageEvent(m));
                                                        }
                                                    }
                                                }
                                            } else {
                                                m.setStatus(-1);
                                                account.getDBStoreManager().getMessageDBStore().updateMessage(m);
                                                EventBusUtil.getInstance().getMessageEventBus().post(new UpdateMessageEvent(m));
                                            }
                                        }
                                    }
                                } else if (pushMessage.getMessageID() == 83002) {// 83002为客户端收到服务器端发送消息失败的返回
                                    LogUtils.d(TAG, "收到服务器消息: 发送消息失败 " + pushMessage.toString());
                                    Account account = AccountManager.getInstance().getLoginAccount();
                                    SendMessageResponseBody sendMessageResponseBody = pushMessage.getContentBody(SendMessageResponseBody.class);
                                    MessageModel messageModel = account.getDBStoreManager().getMessageDBStore().getMessageByFlag(sendMessageResponseBody.flag);
                                    // The server refused this message: the row is marked -1 and
                                    // SendMessageEvent carries a ClientException built from the
                                    // server's error text. The rest of the branch is the same
                                    // sweep as for 82002.
                                    messageModel.setStatus(-1);
                                    account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);
                                    EventBusUtil.getInstance().getMessageEventBus().post(new SendMessageEvent(messageModel, new ClientException(sendMessageResponseBody.error)));
                                    // Same sweep as for a successful result: status-3 rows older
                                    // than 10 minutes fail, rows aged between 45 seconds and 10
                                    // minutes with a lower flag are resent, and the rest are left.
                                    List<MessageModel> messageModels = account.getDBStoreManager().getMessageDBStore().getSendMessagesWithStatus(3);
                                    for (MessageModel m : messageModels) {
                                        if (null != m) {
                                            if (System.currentTimeMillis() + BaseApplication.sysTimeDifference - m.getTime() <= 10 * 60 * 1000) {
                                                if (System.currentTimeMillis() + BaseApplication.sysTimeDifference - m.getTime() < 45 * 1000) {

                                                } else {
                                                    if (m.getFlag() < messageModel.getFlag()) {
                                                        SocketMessage socketMessage = m.getResendSocketMessage();
                                                        if (socketMessage != null) {
                                                            MessageSenderImpl.getInstance().sendChatMessage(account, m.getFlag(), socketMessage);
                                                        } else {
                                                            m.setStatus(-1);
                                                            account.getDBStoreManager().getMessageDBStore().updateMessage(m);
                                                            EventBusUtil.getInstance().getMessageEventBus().post(new UpdateMessageEvent(m));
                                                        }
                                                    }
                                                }
                                            } else {
                                                m.setStatus(-1);
                                                account.getDBStoreManager().getMessageDBStore().updateMessage(m);
                                                EventBusUtil.getInstance().getMessageEventBus().post(new UpdateMessageEvent(m));
                                            }
                                        }
                                    }
                                } else if (pushMessage.getMessageID() == 81003) {// 81003为客户端收到服务器端推送消息
                                    LogUtils.d(TAG, "收到服务器消息: 收到推送消息 " + pushMessage.toString());
                                    Account account = AccountManager.getInstance().getLoginAccount();
                                    ReceiveMessageRequestBody receiveMessageBody = pushMessage.getContentBody(ReceiveMessageRequestBody.class);
                                    // Both the duplicate check and the store write for the single
                                    // message happen inside receiveMessage on another DB-queue
                                    // task, so this branch only parses the body.
                                    receiveMessage(account, receiveMessageBody);
                                } else if (pushMessage.getMessageID() == 81010) {// 81010为客户端收到服务器端批量推送消息
                                    LogUtils.d(TAG, "收到服务器消息: 收到批量推送消息 " + pushMessage.toString());
                                    Account account = AccountManager.getInstance().getLoginAccount();
                                    ReceiveMessageArrayRequestBody receiveMessageBodys = pushMessage.getContentBody(ReceiveMessageArrayRequestBody.class);
                                    // A body that fails to parse as the array type is skipped
                                    // without sending a receipt. A parsed body is stored and
                                    // acknowledged as one batch.
                                    if (receiveMessageBodys != null) {
                                        receiveMessages(account, receiveMessageBodys.messages);
                                    }
                                } else if (pushMessage.getMessageID() == 81013) {// 81013为客户端收到服务器端用户通知
                                    LogUtils.d(TAG, "收到服务器消息: 收到用户通知" + pushMessage.toString());
                                    Account account = AccountManager.getInstance().getLoginAccount();
                                    ReceiveUserNoticeRequestBody receiveUserNoticeRequestBody = pushMessage.getContentBody(ReceiveUserNoticeRequestBody.class);
                                    if (receiveUserNoticeRequestBody != null) {
                                        receiveUserNotice(account, receiveUserNoticeRequestBody);
                                    }
                                } else if (pushMessage.getMessageID() == 81014) { // 81014为客户端收到评论数据
                                    LogUtils.d(TAG, "收到服务器消息: 收到未读消息数量" + pushMessage.toString());
                                    Account account = AccountManager.getInstance().getLoginAccount();
                                    ReceiveUnReadMessageCountRequestBody receiveUnReadMessageCountRequestBody = pushMessage.getContentBody(ReceiveUnReadMessageCountRequestBody.class);
                                    // Comment and like counts share one body type and are kept as
                                    // a synthetic conversation row, so they show up in the chat
                                    // list next to real chats.
                                    if (receiveUnReadMessageCountRequestBody != null) {
                                        // -999为评论会话
                                        ChatModel chat = account.getDBStoreManager().getChatDBStore().getChatByChaterId(0, -999L);
                                        ReceiveUnReadMessageCountRequestBody oldReceiveUnReadMessageCountRequestBody;
                                        // When no row exists yet, a count that was kept in
                                        // preferences is carried over and then cleared. The
                                        // carried number is folded in once, and after that the
                                        // chat row holds the running total.
                                        if (chat == null) {
                                            chat = new ChatModel();
                                            chat.setChaterType(0);
                                            chat.setChaterId(-999L);
                                            oldReceiveUnReadMessageCountRequestBody = ChatPreferencesStore.getUnReadCommentCountBean(account);
                                            ChatPreferencesStore.clearUnReadCommentCountBean(account);
                                        } else {
                                            oldReceiveUnReadMessageCountRequestBody = chat.getReceiveUnReadMessageCountRequestBody();
                                        }
                                        if (oldReceiveUnReadMessageCountRequestBody != null) {
                                            // The incoming body is changed in place to hold the
                                            // running total. Example: a stored count of 3 plus an
                                            // incoming num of 2 stores 5, and the event posted
                                            // below also reports 5 rather than 2.
                                            receiveUnReadMessageCountRequestBody.num += oldReceiveUnReadMessageCountRequestBody.num;
                                        }
                                        // The whole count body is stored as the row's lastMsg
                                        // JSON, which is where
                                        // getReceiveUnReadMessageCountRequestBody reads the
                                        // previous total from on the next push. The row time is
                                        // the push's createTime.
                                        chat.setLastMsg(receiveUnReadMessageCountRequestBody.toJsonString());
                                        chat.setTime(receiveUnReadMessageCountRequestBody.createTime);
                                        account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chat);
                                        // ReceiveCommentEvent carries the accumulated body;
                                        // ChatRecordChangeEvent tells chat-list observers to
                                        // reload.
                                        EventBusUtil.getInstance().getMessageEventBus().post(new ReceiveCommentEvent(receiveUnReadMessageCountRequestBody));
                                        EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                                    }
                                } else if (pushMessage.getMessageID() == 81015) { // 81015为客户端收到赞数据
                                    LogUtils.d(TAG, "收到服务器消息: 收到未读消息数量" + pushMessage.toString());
                                    Account account = AccountManager.getInstance().getLoginAccount();
                                    ReceiveUnReadMessageCountRequestBody receiveUnReadMessageCountRequestBody = pushMessage.getContentBody(ReceiveUnReadMessageCountRequestBody.class);
                                    if (receiveUnReadMessageCountRequestBody != null) {
                                        // -1000为赞会话
                                        ChatModel chat = account.getDBStoreManager().getChatDBStore().getChatByChaterId(0, -1000L);
                                        ReceiveUnReadMessageCountRequestBody oldReceiveUnReadMessageCountRequestBody;
                                        if (chat == null) {
                                            chat = new ChatModel();
                                            chat.setChaterType(0);
                                            chat.setChaterId(-1000L);
                                            oldReceiveUnReadMessageCountRequestBody = ChatPreferencesStore.getUnReadLikeCountBean(account);
                                            ChatPreferencesStore.clearUnReadLikeCountBean(account);
                                        } else {
                                            oldReceiveUnReadMessageCountRequestBody = chat.getReceiveUnReadMessageCountRequestBody();
                                        }
                                        if (oldReceiveUnReadMessageCountRequestBody != null) {
                                            receiveUnReadMessageCountRequestBody.num += oldReceiveUnReadMessageCountRequestBody.num;
                                        }
                                        chat.setLastMsg(receiveUnReadMessageCountRequestBody.toJsonString());
                                        chat.setTime(receiveUnReadMessageCountRequestBody.createTime);
                                        account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chat);
                                        EventBusUtil.getInstance().getMessageEventBus().post(new ReceiveLikeEvent(receiveUnReadMessageCountRequestBody));
                                        EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                                    }
                                }
                            } catch (Exception e) {
                                // Catching inside the runnable keeps a failed frame, such as a
                                // send result whose flag matches no row, from reaching the
                                // executor; later queued frames still run.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the socket login frame for the current account unless it is a visitor. The server
     * replies with 82001 or 83001, which onPush handles. Called on connect and on the 81006
     * re-login request.
     */
    private void loginSocket() {
        final Account account = AccountManager.getInstance().getLoginAccount();
        if (!account.isVistor()) {
            // The login frame carries the account session key; nothing here waits for the reply,
            // because isLogin changes only when the reply frame arrives.
            mMessageSender.sendControllerMessage(SocketMessage.getLoginRequestMessage(account.getAccountSessionKey()));
        }
    }

    /**
     * Stores server notices for the account and updates the synthetic notice conversation row,
     * then acknowledges. A duplicate notice, matched by id and createTime, is skipped; the notice
     * and chat writes run on the DB queue.
     */
    private void receiveUserNotice(final Account account, final ReceiveUserNoticeRequestBody receiveUserNoticeRequestBody) {
        if (account != null && receiveUserNoticeRequestBody != null) {
            AsyncQueueExecutorWithDB.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // -1 means no receipt yet. The id and type of the last non-null notice in the
                    // list are acknowledged, and duplicates count too, so an already stored batch
                    // is still confirmed.
                    long lastMsgId = -1;
                    int lastMsgType = -1;
                    List<NoticeModel> noticeModels = new ArrayList<>();
                    for (UserNoticeBean noticeBean : receiveUserNoticeRequestBody.notices) {
                        if (noticeBean != null) {
                            lastMsgId = noticeBean.id;
                            lastMsgType = noticeBean.type;
                            // Notices are deduplicated on id plus createTime, so redelivering the
                            // same notice never inserts it twice.
                            if (!account.getDBStoreManager().getMessageDBStore().hasNotice(noticeBean.id, noticeBean.createTime)) {
                                NoticeModel noticeModel = new NoticeModel();
                                noticeModel.setNoticeId(noticeBean.id);
                                noticeModel.setContent(noticeBean.content);
                                noticeModel.setTime(noticeBean.createTime);
                                noticeModel.setType(noticeBean.type);
                                // common is stored through parseIfNull, and user is stored as JSON
                                // only when present, so the row holds plain strings and not nested
                                // objects.
                                noticeModel.setCommon(GsonUtils.getInstance().parseIfNull(noticeBean.common));
                                if (noticeBean.user != null) {
                                    noticeModel.setUser(noticeBean.user.toJsonString());
                                }
                                // The chat row and the event list are updated only when saveNotice
                                // returns a positive value. After a batch, the -1001 row holds the
                                // last notice that was actually saved.
                                if (account.getDBStoreManager().getMessageDBStore().saveNotice(noticeModel) > 0) {
                                    // -1001为通知会话
                                    ChatModel chat = account.getDBStoreManager().getChatDBStore().getChatByChaterId(0, -1001L);
                                    if (chat == null) {
                                        chat = new ChatModel();
                                        chat.setChaterType(0);
                                        chat.setChaterId(-1001L);
                                    }
                                    chat.setLastMsg(noticeModel.toJsonString());
                                    chat.setTime(noticeModel.getTime());
                                    account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chat);
                                    noticeModels.add(noticeModel);
                                }
                            }
                        }
                    }
                    // The notice receipt is sent directly on this DB-queue thread, because
                    // responseReceiveNoticeMessage does not hand off to another executor, unlike
                    // the chat receipt.
                    if (lastMsgId > 0) {
                        responseReceiveNoticeMessage(lastMsgId, lastMsgType);
                    }
                    // Both events are posted even when every notice was a duplicate, so
                    // ReceiveNoticeEvent may carry an empty list.
                    EventBusUtil.getInstance().getMessageEventBus().post(new ReceiveNoticeEvent(noticeModels));
                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                }
            });
        }
    }

    private void receiveUnReadPartyMessage(final Account account, final ReceiveUnReadPartyMessageRequestBody unReadPartyMessageRequestBody) {
        if (unReadPartyMessageRequestBody != null) {
            AsyncQueueExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // No database work is involved: the unread activity count is written to
                    // preferences on the general queue, then two events tell observers to read it.
                    PartyPreferencesStore.saveUnReadPartyCount(account, unReadPartyMessageRequestBody);
                    EventBusUtil.getInstance().getMessageEventBus().post(new ReceivePartyEvent());
                    EventBusUtil.getInstance().getMessageEventBus().post(new UnReadPartyChangeEvent());
                }
            });
        }
    }

    private void receiveAdMessage(final Account account, final ReceiveAdMessageRequestBody receiveMessageBody) {
        if (account != null && receiveMessageBody != null) {
            AsyncQueueExecutorWithIO.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    List<AdBean> choiceAds = new ArrayList<AdBean>();
                    List<AdBean> findAds = new ArrayList<>();
                    List<AdBean> expertHelpAds = new ArrayList<>();
                    List<AdBean> momentsAds = new ArrayList<>();
                    // Ads are grouped by placeType; only 1, 2, 4 and 7 are kept, and any other
                    // place type is dropped.
                    for (AdBean ad : receiveMessageBody.ads) {
                        if (ad.placeType == 1) {
                            choiceAds.add(ad);
                        } else if (ad.placeType == 2) {
                            findAds.add(ad);
                        } else if (ad.placeType == 4) {
                            expertHelpAds.add(ad);
                        } else if (ad.placeType == 7) {
                            momentsAds.add(ad);
                        }
                    }
                    // Each non-empty group is saved into the HTTP cache under "Adverts" with its
                    // place type as the key part, and a ReceiveAdEvent names that place type. A
                    // place type with no ads in this push keeps whatever was cached before.
                    if (!choiceAds.isEmpty()) {
                        AdListBean adListBean = new AdListBean();
                        adListBean.ads = choiceAds;
                        account.getHttpCacheStoreManager().saveCache(adListBean, "Adverts", 1);
                        EventBusUtil.getInstance().getMessageEventBus().post(new ReceiveAdEvent(1));
                    }
                    if (!findAds.isEmpty()) {
                        AdListBean adListBean = new AdListBean();
                        adListBean.ads = findAds;
                        account.getHttpCacheStoreManager().saveCache(adListBean, "Adverts", 2);
                        EventBusUtil.getInstance().getMessageEventBus().post(new ReceiveAdEvent(2));
                    }
                    if (!expertHelpAds.isEmpty()) {
                        AdListBean adListBean = new AdListBean();
                        adListBean.ads = expertHelpAds;
                        account.getHttpCacheStoreManager().saveCache(adListBean, "Adverts", 4);
                        EventBusUtil.getInstance().getMessageEventBus().post(new ReceiveAdEvent(4));
                    }
                    if (!momentsAds.isEmpty()) {
                        AdListBean adListBean = new AdListBean();
                        adListBean.ads = momentsAds;
                        account.getHttpCacheStoreManager().saveCache(adListBean, "Adverts", 7);
                        EventBusUtil.getInstance().getMessageEventBus().post(new ReceiveAdEvent(7));
                    }
                }
            });
        }
    }

    private void receiveMessage(final Account account, final ReceiveMessageRequestBody receiveMessageBody) {
        if (account != null && receiveMessageBody != null) {
            AsyncQueueExecutorWithDB.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // A message already stored under the same msgid and datetime is acknowledged
                    // again with type 1 but not saved twice.
                    if (account.getDBStoreManager().getMessageDBStore().hasMessageWithMessageIdAndTime(receiveMessageBody.msgid, receiveMessageBody.datetime)) {
                        responseReceiveMessage(receiveMessageBody.msgid, 1);
                    } else {
                        final MessageModel messageModel = new MessageModel();
                        // System.nanoTime becomes the local flag, the same field the send path
                        // uses to find rows by flag.
                        messageModel.setFlag(System.nanoTime());
                        messageModel.setMessageId(receiveMessageBody.msgid);
                        messageModel.setAttachment(receiveMessageBody.attachment);
                        messageModel.setTargetType(receiveMessageBody.msgtype);
                        messageModel.setTime(receiveMessageBody.datetime);
                        messageModel.setType(receiveMessageBody.type);
                        if (receiveMessageBody.user != null) {
                            // targetId is filled from the sender's uid only when msgtype is 1; the
                            // sender JSON is stored in every case where a user is present.
                            if (messageModel.getTargetType() == 1) {
                                messageModel.setTargetId(receiveMessageBody.user.uid);
                            }
                            messageModel.setUser(receiveMessageBody.user.toJsonString());
                        }
                        // Types 1 to 3 keep content as its string form, and a null content becomes
                        // an empty string; other types store content through parseIfNull.
                        if (messageModel.getType() == 1 || messageModel.getType() == 2 || messageModel.getType() == 3) {
                            messageModel.setMsg(receiveMessageBody.content == null ? "" : String.valueOf(receiveMessageBody.content));
                        } else {
                            messageModel.setMsg(GsonUtils.getInstance().parseIfNull(receiveMessageBody.content));
                        }
                        // 语音消息先下载语音文件
                        if (messageModel.getType() == 3) {
                            // For a type-3 message the voice bean is read back from the stored
                            // content; a message is saved only when it has a voiceUri.
                            VoiceMessage voiceMessage = messageModel.getVoiceMessageBean();
                            if (voiceMessage != null && voiceMessage.voiceUri != null) {
                                if (NetworkUtils.isNetworkAvailable(BaseApplication.app)) {
                                    // With a network, saving is hooked to the download listener's
                                    // onStart, so the row and receipt are written when the
                                    // download starts, not when the file has arrived. Without a
                                    // network the message is saved straight away.
                                    MessagingController.getInstance().downloadVoiceMessage(account, messageModel, new Listener<File>() {
                                        @Override
                                        public void onStart(Controller controller) {
                                            saveReceiveMessage(account, messageModel, receiveMessageBody);
                                        }

                                    });
                                } else {
                                    saveReceiveMessage(account, messageModel, receiveMessageBody);
                                }
                            }

                        } else {
                            saveReceiveMessage(account, messageModel, receiveMessageBody);
                        }
                    }
                }
            });
        }
    }

    /**
     * Stores one received message, acknowledges it with type 1, posts ReceiveMessageEvent and then
     * inserts or updates the sender's conversation row. It reads receiveMessageBody.user without a
     * check, so callers must pass a body with a sender.
     */
    private void saveReceiveMessage(final Account account, final MessageModel messageModel, final ReceiveMessageRequestBody receiveMessageBody) {
        account.getDBStoreManager().getMessageDBStore().saveMessage(messageModel);
        responseReceiveMessage(receiveMessageBody.msgid, 1);
        EventBusUtil.getInstance().getMessageEventBus().post(new ReceiveMessageEvent(messageModel));
        // The row is looked up as chater type 1 keyed by the sender uid; a new row starts as type
        // 1 with that id.
        ChatModel chat = account.getDBStoreManager().getChatDBStore().getChatByChaterId(1, receiveMessageBody.user.uid);
        if (chat == null) {
            chat = new ChatModel();
            chat.setChaterType(1);
            chat.setChaterId(receiveMessageBody.user.uid);
        }
        chat.setChaterName(receiveMessageBody.user.nickName);
        chat.setChaterIcon(receiveMessageBody.user.icon);
        chat.setChaterBody(messageModel.getUser());
        // The row type is then overwritten with the message's msgtype, so a row found as type 1
        // can be saved under another type.
        chat.setChaterType(messageModel.getTargetType());
        chat.setLastMsg(messageModel.toJsonString());
        chat.setTime(messageModel.getTime());
        account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chat);
        EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
    }

    /**
     * Batch version of receiveMessage: for each new message it stores the row and updates the
     * sender's conversation, and at the end it sends a single receipt. Type-3 messages are stored
     * without starting a voice download.
     */
    private void receiveMessages(final Account account, final List<ReceiveMessageRequestBody> receiveMessageBodys) {
        if (account != null && receiveMessageBodys != null) {
            AsyncQueueExecutorWithDB.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    long lastMsgId = -1;
                    List<MessageModel> messageModels = new ArrayList<>();
                    for (ReceiveMessageRequestBody receiveMessageBody : receiveMessageBodys) {
                        if (receiveMessageBody != null) {
                            try {
                                // lastMsgId is set before the duplicate check, so the batch
                                // receipt uses the msgid of the last non-null entry even if that
                                // entry was already stored.
                                lastMsgId = receiveMessageBody.msgid;
                                if (!account.getDBStoreManager().getMessageDBStore().hasMessageWithMessageIdAndTime(receiveMessageBody.msgid, receiveMessageBody.datetime)) {
                                    MessageModel messageModel = new MessageModel();
                                    messageModel.setFlag(System.nanoTime());
                                    messageModel.setMessageId(receiveMessageBody.msgid);
                                    messageModel.setAttachment(receiveMessageBody.attachment);
                                    messageModel.setTargetType(receiveMessageBody.msgtype);
                                    messageModel.setTime(receiveMessageBody.datetime);
                                    messageModel.setType(receiveMessageBody.type);
                                    if (receiveMessageBody.user != null) {
                                        if (messageModel.getTargetType() == 1) {
                                            messageModel.setTargetId(receiveMessageBody.user.uid);
                                        }
                                        messageModel.setUser(receiveMessageBody.user.toJsonString());
                                    }
                                    if (messageModel.getType() == 1 || messageModel.getType() == 2 || messageModel.getType() == 3) {
                                        messageModel.setMsg(receiveMessageBody.content == null ? "" : String.valueOf(receiveMessageBody.content));
                                    } else {
                                        messageModel.setMsg(GsonUtils.getInstance().parseIfNull(receiveMessageBody.content));
                                    }
                                    // Any exception in one entry is swallowed by the per-entry
                                    // catch, so that entry is skipped and the rest of the batch
                                    // still gets stored.
                                    account.getDBStoreManager().getMessageDBStore().saveMessage(messageModel);
                                    ChatModel chat = account.getDBStoreManager().getChatDBStore().getChatByChaterId(1, receiveMessageBody.user.uid);
                                    if (chat == null) {
                                        chat = new ChatModel();
                                        chat.setChaterType(1);
                                        chat.setChaterId(receiveMessageBody.user.uid);
                                    }
                                    chat.setChaterName(receiveMessageBody.user.nickName);
                                    chat.setChaterIcon(receiveMessageBody.user.icon);
                                    chat.setChaterBody(messageModel.getUser());
                                    chat.setChaterType(messageModel.getTargetType());
                                    chat.setLastMsg(messageModel.toJsonString());
                                    chat.setTime(messageModel.getTime());
                                    account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chat);
                                    messageModels.add(messageModel);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                    // One receipt with type 2 and the last msgid covers the whole batch; a batch
                    // with no usable entry sends none.
                    if (lastMsgId > 0) {
                        responseReceiveMessage(lastMsgId, 2);
                    }
                    // Both events are posted even when nothing new was stored, so
                    // ReceiveMessagesEvent can carry an empty list.
                    EventBusUtil.getInstance().getMessageEventBus().post(new ReceiveMessagesEvent(messageModels));
                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                }
            });
        }
    }

    /**
     * Sends a message receipt on AsyncExecutor so that the DB-queue task calling it does not wait
     * on the socket write. A ClientException from building or sending the frame is ignored.
     */
    private void responseReceiveMessage(final long msgId, final int type) {
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ReceiveMessageResponseBody body = new ReceiveMessageResponseBody();
                    body.msgid = msgId;
                    body.type = type;
                    SocketMessage socketMessage = SocketMessage.getReceiveMessageResponseMessage(body);
                    mMessageSender.sendControllerMessage(socketMessage);
                } catch (ClientException e) {

                }
            }
        });
    }

    /**
     * Builds and sends the notice receipt on the caller's thread, without the executor hop and the
     * ClientException handling of responseReceiveMessage.
     */
    private void responseReceiveNoticeMessage(final long msgId, final int type) {
        ReceiveNoticeMessageResponseBody body = new ReceiveNoticeMessageResponseBody();
        body.msgid = msgId;
        body.type = type;
        SocketMessage socketMessage = SocketMessage.getReceiveNoticeMessageResponseMessage(body);
        mMessageSender.sendControllerMessage(socketMessage);
    }

    /**
     * Entry point for frames from the socket layer; all dispatch happens in onPush.
     */
    public final void onReceive(final SocketMessage data) {
        onPush(data);
    }

    /**
     * Called when a frame could not be written. The flag in the frame's JSON body identifies the
     * local message, which is marked -1, and SendMessageEvent carries a SocketException with a
     * localized text.
     */
    public void onSendMessageFail(final SocketMessage socketMessage) {
        if (!TextUtils.isEmpty(socketMessage.getContentBody())) {
            AsyncQueueExecutorWithDB.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(socketMessage.getContentBody());
                        // optLong returns 0 when there is no "flag" key, so frames that are not
                        // chat messages, such as login or heartbeat frames, fail the flag > 0
                        // check and are ignored.
                        long flag = jsonObject.optLong("flag");
                        if (flag > 0) {
                            Account account = AccountManager.getInstance().getLoginAccount();
                            MessageModel messageModel = account.getDBStoreManager().getMessageDBStore().getMessageByFlag(flag);
                            if (messageModel != null) {
                                messageModel.setStatus(-1);
                                account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);
                                EventBusUtil.getInstance().getMessageEventBus().post(new SendMessageEvent(messageModel, new SocketException(BaseApplication.app.getResources().getString(R.string.pet_text_2492))));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Called when a frame was written to the socket. The matching chat row moves from status 0 to
     * 3, the state the resend sweeps in onPush look for, until the server's send result arrives.
     */
    public void onSendMessageSuccess(final SocketMessage socketMessage) {
        if (!TextUtils.isEmpty(socketMessage.getContentBody())) {
            AsyncQueueExecutorWithDB.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(socketMessage.getContentBody());
                        long flag = jsonObject.optLong("flag");
                        if (flag > 0) {
                            Account account = AccountManager.getInstance().getLoginAccount();
                            MessageModel messageModel = account.getDBStoreManager().getMessageDBStore().getMessageByFlag(flag);
                            // Only a row still at status 0 changes, so a row already updated by a
                            // send result, to status 1, 5 or -1, is never turned back to 3 by this
                            // callback.
                            if (messageModel != null && messageModel.getStatus() == 0) {
                                messageModel.setStatus(3);
                                account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);
                                EventBusUtil.getInstance().getMessageEventBus().post(new UpdateMessageEvent(messageModel));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public boolean writeable(SocketMessage socketMessage) {
        // 登录和心跳请求在未登录时也可发送
        if (socketMessage != null && (socketMessage.getMessageID() == 81001 || socketMessage.getMessageID() == 81004)) {
            // Login and heartbeat frames pass even while logged out, because they are how the
            // session is established and kept alive; every other frame, and a null message,
            // depends on isLogin.
            return true;
        } else {
            return isLogin;
        }
    }

    /**
     * Called on each heartbeat tick. The counter is incremented first: if it reaches 2 the
     * connection is dropped, otherwise a new heartbeat is sent. Example: tick one gives 1 and
     * sends; with no 82004 reply, tick two gives 2 and disconnects without sending.
     */
    public final void onHeartTime() {
        if (mHeartTimeOutCounter.incrementAndGet() >= 2) {
            // Logging out first makes writeable reject chat frames during teardown; the reason
            // string is passed on to the application's disConnect.
            isLogin = false;
            ((MessagingApplication) BaseApplication.app).disConnect("心跳超过2次没有答复,断开连接重连");
        } else {
            mMessageSender.sendControllerMessage(SocketMessage.getHeartRequestMessage());
        }
    }

    /**
     * ConnectMessageServiceEvent is posted on disconnect as well as on connect, so listeners have
     * to check the connection state themselves rather than rely on the event type.
     */
    public void onDisConnect() {
        isLogin = false;
        EventBusUtil.getInstance().getMessageEventBus().post(new ConnectMessageServiceEvent());
    }

    /**
     * The miss count is cleared before logging in, so a count left from the dropped connection
     * cannot end the new one on its first tick. Login is requested before the event is posted, and
     * isLogin becomes true only when the 82001 reply is handled.
     */
    public final void onConnected() {
        mHeartTimeOutCounter.set(0);
        loginSocket();
        EventBusUtil.getInstance().getMessageEventBus().post(new ConnectMessageServiceEvent());
    }

}
