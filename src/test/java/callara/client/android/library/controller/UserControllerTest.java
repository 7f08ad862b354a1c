package callara.client.android.library.controller;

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
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.exception.HttpException;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.http.protocol.BusinessHttpProtocol;
import callara.client.android.library.store.remote.core.GetSmsReq;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolGetSmsReqParam;
import callara.client.android.library.store.remote.core.ProtocolHost;
import callara.client.android.library.store.remote.core.ProtocolTag;
import callara.client.android.library.store.remote.core.ProtocolType;

import java.util.concurrent.atomic.AtomicLong;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * UserController's account path against the stand-in server: registering with an SMS code,
 * logging in, a wrong password, and relogging the stored account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UserControllerTest.App.class)
public class UserControllerTest {
    private static final AtomicLong sMobile = new AtomicLong(13800000000L + System.nanoTime() % 1000000);

    /** The app's own Application without the screens and services it starts. */
    public static class App extends BaseApplication {
    }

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
    public void registeredAccountLogsInAndHoldsItsSession() throws Exception {
        String mobile = String.valueOf(sMobile.incrementAndGet());
        Account registered = register(mobile, "secret1");
        assertTrue(registered.getUid() > 0);

        AccountManager.getInstance().clearLoginAccount();
        Result<Account> login = new Result<>();
        UserController.getInstance().login(AccountManager.getInstance().getLoginAccount(), Account.LOGIN_TYPE_MOBILE, mobile, "secret1",
                null, 0, "86", login);
        assertNotNull(String.valueOf(login.await().error), login.next);

        Account account = AccountManager.getInstance().getLoginAccount();
        assertEquals(registered.getUid(), account.getUid());
        assertEquals(mobile, account.getUserName());
        assertFalse(account.getAccountSessionKey().isEmpty());
        assertEquals(StubServer.get().uidOfSession(account.getAccountSessionKey()), account.getUid());
    }

    @Test
    public void wrongPasswordComesBackAsTheServersError() throws Exception {
        String mobile = String.valueOf(sMobile.incrementAndGet());
        register(mobile, "secret1");
        Result<Account> login = new Result<>();
        UserController.getInstance().login(AccountManager.getInstance().getLoginAccount(), Account.LOGIN_TYPE_MOBILE, mobile, "wrong",
                null, 0, "86", login);
        ClientException error = login.await().error;
        assertTrue(error instanceof HttpException);
        assertEquals(4102, error.getCode());
        assertEquals(RuntimeEnvironment.getApplication().getString(callara.client.android.library.R.string.pet_text_2392), error.getDetail());
    }

    @Test
    public void reloginKeepsTheLiveSession() throws Exception {
        Account account = register(String.valueOf(sMobile.incrementAndGet()), "secret1");
        String session = account.getAccountSessionKey();
        Result<Boolean> relogin = new Result<>();
        UserController.getInstance().relogin(account, relogin);
        assertTrue(String.valueOf(relogin.await().error), relogin.next);
        assertEquals(session, AccountManager.getInstance().getLoginAccount().getAccountSessionKey());
    }

    @Test
    public void reloginWithCredentialsNoLongerValidFails() throws Exception {
        Account account = register(String.valueOf(sMobile.incrementAndGet()), "secret1");
        StubServer.get().user(account.getUid()).password = "changed elsewhere";
        Result<Boolean> relogin = new Result<>();
        UserController.getInstance().relogin(account, relogin);
        assertEquals(4102, relogin.await().error.getCode());
        assertEquals(account.getUid(), AccountManager.getInstance().getLoginAccount().getUid());
    }
}
