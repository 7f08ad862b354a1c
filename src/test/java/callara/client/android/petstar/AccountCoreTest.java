package callara.client.android.petstar;

import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;

import java.lang.reflect.Method;

import stubserver.StubServer;

import static callara.client.android.library.controller.SocialTestSupport.newMobile;
import static callara.client.android.library.controller.SocialTestSupport.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void applicationStartsWithHostsOnThisMachine() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof PetstarApplication);
        assertSame(RuntimeEnvironment.getApplication(), BaseApplication.app);
        assertTrue(BaseApplication.sIsInitFresco);
        assertEquals(StubServer.host(), BaseApplication.HOST_BIZ);
        assertTrue(AccountManager.getInstance().getLoginAccount().isVistor());
    }

    private static void checkLogin() throws Exception {
        Method checkLogin = PetstarApplication.class.getDeclaredMethod("checkLogin");
        checkLogin.setAccessible(true);
        checkLogin.invoke(BaseApplication.app);
    }

    @Test
    public void startReloginsTheStoredAccount() throws Exception {
        Account account = register(newMobile(), "secret1");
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
        Account account = register(newMobile(), "secret1");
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
