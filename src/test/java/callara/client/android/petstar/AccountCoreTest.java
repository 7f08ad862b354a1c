package callara.client.android.petstar;

import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.GetVerifyCodeBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.http.protocol.BusinessHttpProtocol;
import callara.client.android.library.store.remote.core.GetSmsReq;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolGetSmsReqParam;
import callara.client.android.library.store.remote.core.ProtocolHost;
import callara.client.android.library.store.remote.core.ProtocolTag;
import callara.client.android.library.store.remote.core.ProtocolType;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicLong;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * PetstarApplication's start against the stand-in server: it starts with every host on this
 * machine, and its checkLogin relogs the stored account or logs it out when its login no longer holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class AccountCoreTest {
    private static final AtomicLong sMobile = new AtomicLong(13800000000L + System.nanoTime() % 1000000);

    /** Asks the server for a register SMS code, the way BusinessHttpProtocol sends it. */
    interface SmsStore {
        @ProtocolClazz(BusinessHttpProtocol.class)
        @ProtocolHost(HttpProtocolFactory.Host.Login)
        @ProtocolType(HttpProtocolFactory.FYPBType.GetSms)
        GetVerifyCodeBean getVerifyCode(@ProtocolTag String tag, @ProtocolGetSmsReqParam GetSmsReq getSmsReq);
    }

    /** What a controller reported to its listener. */
    static class Result<T> extends Listener<T> {
        boolean done;
        T next;
        ClientException error;
        boolean onMainThread = true;

        @Override
        public void onNext(Controller controller, T result) {
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
            next = result;
        }

        @Override
        public void onComplete(Controller controller) {
            done = true;
        }

        @Override
        public void onError(Controller controller, ClientException e) {
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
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
            assertTrue(onMainThread);
            return this;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    private static Account register(String mobile, String password) throws Exception {
        Account visitor = AccountManager.getInstance().getLoginAccount();
        visitor.getHttpStoreManager().getStore(SmsStore.class).getVerifyCode("", new GetSmsReq("86", mobile, StubServer.SMS_REGISTER));
        Result<Account> registered = new Result<>();
        UserController.getInstance().register(visitor, mobile, password, StubServer.smsCode(mobile), "86", registered);
        assertNotNull(String.valueOf(registered.await().error), registered.next);
        return registered.next;
    }

    @Test
    public void applicationStartsWithHostsOnThisMachine() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof PetstarApplication);
        assertSame(RuntimeEnvironment.getApplication(), BaseApplication.app);
        assertTrue(BaseApplication.sIsInitFresco);
        assertEquals("http://" + StubServer.host(), BaseApplication.HOST_BIZ);
        assertTrue(AccountManager.getInstance().getLoginAccount().isVistor());
    }

    private static void checkLogin() throws Exception {
        Method checkLogin = PetstarApplication.class.getDeclaredMethod("checkLogin");
        checkLogin.setAccessible(true);
        checkLogin.invoke(BaseApplication.app);
    }

    @Test
    public void startReloginsTheStoredAccount() throws Exception {
        Account account = register(String.valueOf(sMobile.incrementAndGet()), "secret1");
        String session = account.getAccountSessionKey();
        checkLogin();
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (AccountManager.getInstance().getLoginAccount().isAccountExpire() && System.currentTimeMillis() < end);
        assertFalse(AccountManager.getInstance().getLoginAccount().isAccountExpire());
        assertEquals(account.getUid(), AccountManager.getInstance().getLoginAccount().getUid());
        assertEquals(session, AccountManager.getInstance().getLoginAccount().getAccountSessionKey());
    }

    @Test
    public void startWithCredentialsNoLongerValidLogsOut() throws Exception {
        Account account = register(String.valueOf(sMobile.incrementAndGet()), "secret1");
        StubServer.get().user(account.getUid()).password = "changed elsewhere";
        checkLogin();
        long end = System.currentTimeMillis() + 20000;
        while (!AccountManager.getInstance().getLoginAccount().isVistor() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(AccountManager.getInstance().getLoginAccount().isVistor());
    }
}
