/*
 * Checks what PetstarApplication does at start against StubServer. The first check covers a fresh
 * start: globals are set, hosts point at StubServer and the login is a visitor. The other two
 * store an account by registering it, change it on the server, and then run restart. restart first
 * reloads the stored account and then reruns the main-process start. The tests poll with
 * AppFlow.await until the relogin's answer has been applied.
 */
package callara.client.android.petstar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static callara.client.android.library.controller.SocialTestSupport.newMobile;
import static callara.client.android.library.controller.SocialTestSupport.register;
import static callara.client.android.petstar.AppFlow.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * PetstarApplication's start against the stand-in server: it starts with every host on this
 * machine, and started again with a stored account it relogs it, or logs it out when its login no longer holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class AccountCoreTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class, since every test needs the same server.
        StubServer.start();
    }

    @Test
    public void applicationStartsWithHostsOnThisMachine() {
        // The application under test must be PetstarApplication, and it must have set
        // BaseApplication.app to itself.
        assertTrue(RuntimeEnvironment.getApplication() instanceof PetstarApplication);
        assertSame(RuntimeEnvironment.getApplication(), BaseApplication.app);
        assertTrue(BaseApplication.sIsInitFresco);
        // HOST_BIZ must equal StubServer.host(), which is what makes the app talk to StubServer.
        assertEquals(StubServer.host(), BaseApplication.HOST_BIZ);
        assertTrue(AccountManager.getInstance().getLoginAccount().isVistor());
    }

    /** The app starts again with the account it stored: it reads it afresh, and its start in the main process relogs it. */
    private static void restart() {
        // The stored account is read first, so onPostCreateMainProcess relogs the account just
        // registered, not the one in memory.
        AccountManager.getInstance().restoreLoginAccount();
        ((PetstarApplication) RuntimeEnvironment.getApplication()).onPostCreateMainProcess();
    }

    @Test
    public void startReloginsTheStoredAccount() throws Exception {
        // Registering stores the account as the login, with a session key to compare after the
        // relogin.
        Account account = register(newMobile(), "secret1");
        String session = account.getAccountSessionKey();
        // renamed on another phone: the relogin's answer brings the name
        StubServer.get().user(account.getUid()).bean().addProperty("nickName", "Renamed");
        restart();
        // The relogin is asynchronous; the stored account must carry the new name and must not be
        // expired.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Account stored = AccountManager.getInstance().getLoginAccount();
                return "Renamed".equals(stored.getNickName()) && !stored.isAccountExpire();
            }
        });
        // Same uid and same session key: the relogin updates the account without replacing its
        // session.
        assertEquals(account.getUid(), AccountManager.getInstance().getLoginAccount().getUid());
        assertEquals(session, AccountManager.getInstance().getLoginAccount().getAccountSessionKey());
    }

    @Test
    public void startWithCredentialsNoLongerValidLogsOut() throws Exception {
        Account account = register(newMobile(), "secret1");
        // The server password no longer matches the stored one, so the relogin fails.
        StubServer.get().user(account.getUid()).password = "changed elsewhere";
        restart();
        // Passes once the failed relogin has turned the login back into a visitor.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AccountManager.getInstance().getLoginAccount().isVistor();
            }
        });
    }
}
