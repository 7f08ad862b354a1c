package callara.client.android.library.controller;

import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.GetVerifyCodeBean;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.http.bean.GetChatBackGroundListBean;
import callara.client.android.library.http.bean.GetPOIListBean;
import callara.client.android.library.http.protocol.BusinessHttpProtocol;
import callara.client.android.library.store.remote.core.GetSmsReq;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolGetSmsReqParam;
import callara.client.android.library.store.remote.core.ProtocolHost;
import callara.client.android.library.store.remote.core.ProtocolTag;
import callara.client.android.library.store.remote.core.ProtocolType;

import stubserver.MessagingEndpoints;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ChatController's server calls: the chat backgrounds page by page, choosing one for a chat, and
 * the place search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ChatControllerTest.App.class)
public class ChatControllerTest {

    public static class App extends BaseApplication {
    }

    interface SmsStore {
        @ProtocolClazz(BusinessHttpProtocol.class)
        @ProtocolHost(HttpProtocolFactory.Host.Login)
        @ProtocolType(HttpProtocolFactory.FYPBType.GetSms)
        GetVerifyCodeBean getVerifyCode(@ProtocolTag String tag, @ProtocolGetSmsReqParam GetSmsReq getSmsReq);
    }

    static class Result<T> extends Listener<T> {
        volatile boolean done;
        T next;
        ClientException error;

        @Override
        public void onNext(Controller controller, T result) {
            next = result;
        }

        @Override
        public void onComplete(Controller controller) {
            done = true;
        }

        @Override
        public void onError(Controller controller, ClientException e) {
            error = e;
            done = true;
        }

        Result<T> await() throws InterruptedException {
            long end = System.currentTimeMillis() + 20000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("controller did not finish", done);
            return this;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    private static Account login() throws Exception {
        String mobile = String.valueOf(13700000000L + System.nanoTime() % 100000000L);
        Account visitor = AccountManager.getInstance().getLoginAccount();
        visitor.getHttpStoreManager().getStore(SmsStore.class).getVerifyCode("", new GetSmsReq("86", mobile, StubServer.SMS_REGISTER));
        Result<Account> registered = new Result<>();
        UserController.getInstance().register(visitor, mobile, "secret1", StubServer.smsCode(mobile), "86", registered);
        assertNotNull(String.valueOf(registered.await().error), registered.next);
        return registered.next;
    }

    @Test
    public void backgroundsComePageByPageAndTheChosenOneIsKept() throws Exception {
        Account account = login();
        MessagingEndpoints server = MessagingEndpoints.get();
        Result<GetChatBackGroundListBean> before = new Result<>();
        ChatController.getInstance().getChatBackgroundList(account, 1, 100, false, before);
        int offered = before.await().next.count;
        long first = server.addChatBackground("http://pic/1s", "http://pic/1");
        server.addChatBackground("http://pic/2s", "http://pic/2");
        server.addChatBackground("http://pic/3s", "http://pic/3");

        Result<GetChatBackGroundListBean> page = new Result<>();
        ChatController.getInstance().getChatBackgroundList(account, 1, offered + 2, false, page);
        assertEquals(offered + 3, page.await().next.count);
        assertEquals(offered + 2, page.next.backgrounds.size());

        Result<Boolean> use = new Result<>();
        ChatController.getInstance().useChatBackground(account, 4242, first, use);
        assertTrue(String.valueOf(use.await().error), use.next);
        assertEquals(Long.valueOf(first), server.usedBackground(account.getUid(), 4242));

        Result<Boolean> unknown = new Result<>();
        ChatController.getInstance().useChatBackground(account, 4242, 987654321L, unknown);
        assertNotNull(unknown.await().error);
        assertEquals(Long.valueOf(first), server.usedBackground(account.getUid(), 4242));
    }

    @Test
    public void placeSearchMatchesNameOrAddress() throws Exception {
        Account account = login();
        String river = "Riverside" + System.nanoTime();
        MessagingEndpoints.get().addPlace(river + " Pet Park", "1 River Road");
        MessagingEndpoints.get().addPlace("Corner Vet", "9 " + river + " Street");
        MessagingEndpoints.get().addPlace("Hill Cafe", "3 Hill Lane");
        Result<GetPOIListBean> found = new Result<>();
        ChatController.getInstance().searchPOI(account, river, 1, 20, found);
        assertEquals(2, found.await().next.count);
        assertEquals(river + " Pet Park", found.next.placeList.get(0).name);
    }
}
