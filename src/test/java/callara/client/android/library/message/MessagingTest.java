/*
 * Robolectric tests of chat between accounts through the app's messaging layer and ChatServer:
 * delivery, offline delivery, refusal, reconnect and forced logout. Before each test the service
 * binders are registered and started, and an EventCatcher subscribes to both EventBus buses. After
 * each test it unsubscribes, logs out and resets MessageLooperImpl's reader. The register and
 * switchTo helpers log the app out first, so one account is logged in at a time. into collects a
 * controller's result into a one-element array, and result waits on it while pumping the main
 * looper.
 */
package callara.client.android.library.message;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.GetVerifyCodeBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.ChatController;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.ChatModel;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.events.TokenExpireEvent;
import callara.client.android.library.events.message.PassiveLogoutEvent;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.http.protocol.BusinessHttpProtocol;
import callara.client.android.library.socket.SocketMessageParser;
import callara.client.android.library.socket.bean.SocketMessage;
import callara.client.android.library.store.remote.core.GetSmsReq;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolGetSmsReqParam;
import callara.client.android.library.store.remote.core.ProtocolHost;
import callara.client.android.library.store.remote.core.ProtocolTag;
import callara.client.android.library.store.remote.core.ProtocolType;
import callara.client.android.utils.java.SocketChannelUtils;

import java.lang.management.ManagementFactory;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import stubserver.ChatServer;
import stubserver.StubServer;
import yourpet.client.android.corelibrary.EventBusUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat between two accounts through the app's messaging layer and the stand-in chat socket.
 * Robolectric has one process and creates no bound service, so each service's binder is
 * registered and the looper and receiver halves are started as MessagingApplication starts them in
 * its two processes. The other user's second device is a plain socket speaking SocketMessage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MessagingTest.App.class)
public class MessagingTest {
    /**
     * The per-run offset varies the numbers between runs, and incrementAndGet keeps them unique
     * within one run.
     */
    private static final AtomicLong sMobile = new AtomicLong(13900000000L + System.nanoTime() % 1000000);

    public static class App extends MessagingApplication {
    }

    /**
     * Its annotations tell getStore which protocol, host and request type getVerifyCode uses.
     */
    interface SmsStore {
        @ProtocolClazz(BusinessHttpProtocol.class)
        @ProtocolHost(HttpProtocolFactory.Host.Login)
        @ProtocolType(HttpProtocolFactory.FYPBType.GetSms)
        GetVerifyCodeBean getVerifyCode(@ProtocolTag String tag, @ProtocolGetSmsReqParam GetSmsReq getSmsReq);
    }

    /**
     * Maps uid to the session key captured at registration. secondDevice uses it to log a raw
     * socket in as that user.
     */
    private static final Map<Long, String> sSessions = new HashMap<>();

    private App mApp;
    /** Takes the events the logout handlers (petstar's AccountEventHandler) listen to. */
    public static class EventCatcher {
        /**
         * EventBus handlers write this field and polling conditions read it. It holds only the
         * latest event, so a later event replaces an earlier one.
         */
        volatile Object event;

        @Subscribe
        public void on(PassiveLogoutEvent e) {
            event = e;
        }

        @Subscribe
        public void on(TokenExpireEvent e) {
            event = e;
        }
    }

    /**
     * One catcher per test instance, registered in startServices and unregistered in stop.
     */
    private final EventCatcher mEventCatcher = new EventCatcher();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Before
    public void startServices() {
        mApp = (App) RuntimeEnvironment.getApplication();
        // As on a device: unbinding does not report a disconnect (which would make the app rebind).
        shadowOf(mApp).setUnbindServiceCallsOnServiceDisconnected(false);
        // The binders must be registered before the start calls so the app's bindService requests
        // resolve to them.
        register(MessageLooperService.class);
        register(MessageReceiverService.class);
        mApp.startLooperService();
        mApp.startReceiverService();
        // Runs the connection callbacks posted to the main looper, so both services are connected
        // before the test body runs.
        shadowOf(Looper.getMainLooper()).idle();
        // Subscribed on both buses so the two logout events are caught whichever bus carries them.
        EventBusUtil.getInstance().getMessageEventBus().register(mEventCatcher);
        EventBusUtil.getInstance().getCommonEventBus().register(mEventCatcher);
    }

    @After
    public void stop() {
        EventBusUtil.getInstance().getMessageEventBus().unregister(mEventCatcher);
        EventBusUtil.getInstance().getCommonEventBus().unregister(mEventCatcher);
        mApp.logout(null);
        // The looper singleton outlives the test: leave no reader that could log in another test's account.
        MessageLooperImpl.getInstance().setMessageReceiver(null);
        MessageLooperImpl.getInstance().setupMessageReadThreadPre();
    }

    private void register(Class<? extends Service> service) {
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(new Intent(mApp, service),
                new ComponentName(mApp, service), Robolectric.setupService(service).onBind(null));
    }

    /**
     * Polls the condition and fails with the given text once 120 seconds pass. A condition that is
     * already true returns without idling.
     */
    private static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 120000;
        while (!condition.call()) {
            assertTrue(what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Waits until out[0] is set, then rethrows a ClientException as the test's failure. A listener
     * that reported null would keep this waiting until the deadline.
     */
    private static <T> T result(final Object[] out) throws Exception {
        await("controller finished", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return out[0] != null;
            }
        });
        if (out[0] instanceof ClientException) {
            throw (ClientException) out[0];
        }
        @SuppressWarnings("unchecked") T t = (T) out[0];
        return t;
    }

    /** A listener whose result (or error) lands in out[0]. */
    private static <T> Listener<T> into(final Object[] out) {
        return new Listener<T>() {
            @Override
            public void onNext(Controller controller, T result) {
                out[0] = result;
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                out[0] = error;
            }
        };
    }

    /** Registers a new account on the app, which leaves the account it had; the new one becomes the login account. */
    private Account register() throws Exception {
        // Logging out first makes the login account a visitor again, and registration is sent from
        // it.
        mApp.logout(null);
        String mobile = String.valueOf(sMobile.incrementAndGet());
        Account visitor = AccountManager.getInstance().getLoginAccount();
        // The code request makes StubServer hold a code that smsCode(mobile) returns on the next
        // line.
        visitor.getHttpStoreManager().getStore(SmsStore.class).getVerifyCode("", new GetSmsReq("86", mobile, StubServer.SMS_REGISTER));
        Object[] out = new Object[1];
        UserController.getInstance().register(visitor, mobile, "secret1", StubServer.smsCode(mobile), "86", MessagingTest.<Account>into(out));
        // Throws if registration reported an error, so a session is only stored for an account
        // that exists.
        Account account = result(out);
        // The account's own getAccountSessionKey reads the current login account; keep each one's.
        sSessions.put(account.getUid(), account.getAccountSessionKey());
        return account;
    }

    /** The app leaves the current account and logs in with this one, as the login screen does. */
    private void switchTo(Account account) throws Exception {
        // Ends the current account's session and socket before logging in as another.
        mApp.logout(null);
        Object[] out = new Object[1];
        UserController.getInstance().login(AccountManager.getInstance().getLoginAccount(), Account.LOGIN_TYPE_MOBILE,
                account.getUserName(), "secret1", null, 0, "86", MessagingTest.<Account>into(out));
        result(out);
    }

    private static void awaitSocketLogin(final long uid) throws Exception {
        await("socket logged in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both sides must agree: ChatServer lists the uid online and the app's receiver
                // reports that it is logged in.
                return ChatServer.get().isOnline(uid) && MessageReceiverImpl.getInstance().isLogin();
            }
        });
    }

    /**
     * Only the uid is set, which is all these tests' sendTextMessageToUser calls pass on.
     */
    private static UserBean user(Account account) {
        UserBean user = new UserBean();
        user.uid = account.getUid();
        return user;
    }

    private static MessageModel lastMessage(Account account, long targetId) {
        // Reads the account's own message database, so the sender's and the receiver's copies are
        // checked separately.
        return account.getDBStoreManager().getMessageDBStore().getLastMessage(1, targetId);
    }

    /** A second device of a user: a socket logged in with the user's session. */
    private SocketChannel secondDevice(Account account) throws Exception {
        // chatHost is "host:port". Both parts are taken from a split on ':'.
        String[] host = StubServer.get().chatHost.split(":");
        SocketChannel channel = SocketChannelUtils.connect(host[0], Integer.parseInt(host[1]));
        // Logs in with the session saved at registration, because the account's
        // getAccountSessionKey would return the current login account's key.
        channel.write(ByteBuffer.wrap(SocketMessage.getLoginRequestMessage(sSessions.get(account.getUid())).getBytes(mApp)));
        // The first reply must carry message id 82001, or the device is treated as not logged in.
        assertEquals(82001, SocketMessageParser.parserBytesToSocketMessage(mApp, channel).getMessageID());
        return channel;
    }

    private List<ChatModel> chats(Account account) throws Exception {
        Object[] out = new Object[1];
        ChatController.getInstance().getChats(account, MessagingTest.<List<ChatModel>>into(out));
        return result(out);
    }

    /**
     * Returns the first chat whose last message contains the text, or null. A caller that reads
     * unReadCount from null then fails.
     */
    private static ChatModel chatWith(List<ChatModel> chats, String text) {
        for (ChatModel chat : chats) {
            if (chat.getLastMsg() != null && chat.getLastMsg().contains(text)) {
                return chat;
            }
        }
        return null;
    }

    @Test
    public void textToOnlineUserIsDeliveredAndListedWithItsUnreadCount() throws Exception {
        // b is registered first and a second, so a is the app's logged-in account when the test
        // begins.
        final Account b = register();
        final Account a = register();
        awaitSocketLogin(a.getUid());
        // B is online only through this raw socket, so the server pushes A's message to it.
        SocketChannel bPhone = secondDevice(b);

        MessagingController.getInstance().sendTextMessageToUser(a, user(b), "hello b");
        await("A's message delivered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                MessageModel m = lastMessage(a, b.getUid());
                // Status 1 is the state this test waits for once the server accepted the message.
                return m != null && m.getStatus() == 1;
            }
        });
        // Reads the next frame from B's device, which must be the push of A's text with id 81003.
        SocketMessage push = SocketMessageParser.parserBytesToSocketMessage(mApp, bPhone);
        assertEquals(81003, push.getMessageID());
        assertTrue(push.getContentBody().contains("hello b"));

        // B opens the app on this device: the message B's phone did not acknowledge comes again.
        switchTo(b);
        // After switchTo the app is B, and the server sends again the message that bPhone never
        // acknowledged.
        await("B stored the message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                MessageModel m = lastMessage(b, a.getUid());
                return m != null && "hello b".equals(m.getMsg());
            }
        });
        ChatModel chat = chatWith(chats(b), "hello b");
        // Exactly one unread message in B's chat with A.
        assertEquals(1, chat.unReadCount);
        bPhone.close();
    }

    @Test
    public void messageToOfflineUserArrivesWhenHeLogsIn() throws Exception {
        final Account b = register();
        final Account a = register();
        awaitSocketLogin(a.getUid());
        // The app is logged in as a and b has no other device, so b is offline on the server.
        assertTrue(!ChatServer.get().isOnline(b.getUid()));
        MessagingController.getInstance().sendTextMessageToUser(a, user(b), "while you were away");
        await("A's message accepted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                MessageModel m = lastMessage(a, b.getUid());
                return m != null && m.getStatus() == 1;
            }
        });

        switchTo(b);
        // The queued message can only arrive once B's socket is logged in.
        awaitSocketLogin(b.getUid());
        await("B got the message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                MessageModel m = lastMessage(b, a.getUid());
                // !isSend requires it to be stored as a received message, not as A's sent copy.
                return m != null && "while you were away".equals(m.getMsg()) && !m.isSend();
            }
        });
        assertEquals(1, chatWith(chats(b), "while you were away").unReadCount);
    }

    @Test
    public void messageTheServerRefusesTurnsFailed() throws Exception {
        final Account a = register();
        awaitSocketLogin(a.getUid());
        UserBean nobody = new UserBean();
        // No account in this test has this uid, and the test expects the server to refuse the
        // message.
        nobody.uid = 987654321L;
        MessagingController.getInstance().sendTextMessageToUser(a, nobody, "anyone there?");
        await("message marked failed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                MessageModel m = lastMessage(a, 987654321L);
                // Status -1 is the failed state the sender's copy is expected to reach.
                return m != null && m.getStatus() == -1;
            }
        });
    }

    @Test
    public void droppedSocketReconnects() throws Exception {
        Account a = register();
        awaitSocketLogin(a.getUid());
        // The server closes A's connection. The receiver must first report logout and then log in
        // again by itself, which the second awaitSocketLogin checks.
        ChatServer.get().dropConnection(a.getUid());
        await("socket dropped", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !MessageReceiverImpl.getInstance().isLogin();
            }
        });
        awaitSocketLogin(a.getUid());
    }

    /**
     * The looper's service may connect before the receiver's (MessagingApplication starts them in that order): its
     * reader, started with no receiver, waits between checks and retires when the receiver comes with a new key.
     */
    @Test
    public void aReaderStartedBeforeTheReceiverWaitsAndRetiresWhenTheReceiverComes() throws Exception {
        MessageLooperImpl looper = MessageLooperImpl.getInstance();
        // No receiver, and any previous reader retired, so the new reader starts in the state
        // under test.
        looper.setMessageReceiver(null);
        looper.setupMessageReadThreadPre();
        // A snapshot taken before, so the new reader is found as a thread with the name prefix
        // that the snapshot lacks.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        looper.setupMessageReadThread();
        Thread reader = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("MessagingApplication Read Thread") && !before.contains(thread)) {
                reader = thread;
            }
        }
        Thread.sleep(1500);
        // If no such thread appeared, reader is null and this line throws.
        long cpu = ManagementFactory.getThreadMXBean().getThreadCpuTime(reader.getId());
        // A reader that waits between checks uses little CPU in 1.5 seconds. A busy loop would use
        // close to 1.5 s, well over the 0.3 s limit.
        assertTrue("the reader spins: " + cpu + " ns", cpu < 300000000L);
        // Calling setupMessageReadThreadPre again must end the reader within the 10-second join.
        looper.setupMessageReadThreadPre();
        reader.join(10000);
        assertFalse(reader.isAlive());
    }

    @Test
    public void tokenInvalidAndKickedMessagesLogTheUserOut() throws Exception {
        final Account a = register();
        awaitSocketLogin(a.getUid());
        // Pushes message 81008 with no body to A's socket. The test expects it to raise
        // TokenExpireEvent for A.
        ChatServer.get().push(a.getUid(), 81008, null);
        await("token expiry reported", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mEventCatcher.event instanceof TokenExpireEvent && ((TokenExpireEvent) mEventCatcher.event).account.getUid() == a.getUid();
            }
        });
        // The same push must also leave the app's socket logged out.
        assertTrue(!MessageReceiverImpl.getInstance().isLogin());

        // A logs in on a second device: the server kicks this socket (81011).
        SocketChannel other = secondDevice(a);
        await("kick reported", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // secondDevice's login must lead the app to report a PassiveLogoutEvent.
                return mEventCatcher.event instanceof PassiveLogoutEvent;
            }
        });
        // What petstar.eventhandler.AccountEventHandler does with it: the app logs out and stays off the socket.
        mApp.logout(null);
        // After logout the login account is a visitor.
        assertTrue(AccountManager.getInstance().getLoginAccount().isVistor());
        // The wait gives the app time to reconnect if it would, and idling runs anything it
        // posted. The second device must still be the one online.
        Thread.sleep(8000);
        shadowOf(Looper.getMainLooper()).idle();
        // The second device keeps the socket: the app did not come back and kick it.
        assertTrue(ChatServer.get().isOnline(a.getUid()));
        assertTrue(!MessageReceiverImpl.getInstance().isLogin());
        other.close();
    }
}
