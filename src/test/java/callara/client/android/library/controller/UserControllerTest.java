package callara.client.android.library.controller;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.SocialTestSupport.Result;
import callara.client.android.library.exception.HttpException;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static callara.client.android.library.controller.SocialTestSupport.newMobile;
import static callara.client.android.library.controller.SocialTestSupport.register;

/**
 * UserController's account path against the stand-in server: registering with an SMS code,
 * logging in, a wrong password, and relogging the stored account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTestSupport.App.class)
public class UserControllerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void registeredAccountLogsInAndHoldsItsSession() throws Exception {
        String mobile = newMobile();
        Account registered = register(mobile, "secret1");
        assertTrue(registered.getUid() > 0);

        AccountManager.getInstance().clearLoginAccount();
        Result<Account> login = new Result<>();
        UserController.getInstance().login(AccountManager.getInstance().getLoginAccount(), Account.LOGIN_TYPE_MOBILE, mobile, "secret1",
                null, 0, "86", login);
        assertNotNull(String.valueOf(login.awaitOnMain().error), login.next);

        Account account = AccountManager.getInstance().getLoginAccount();
        assertEquals(registered.getUid(), account.getUid());
        assertEquals(mobile, account.getUserName());
        assertFalse(account.getAccountSessionKey().isEmpty());
        assertEquals(StubServer.get().uidOfSession(account.getAccountSessionKey()), account.getUid());
    }

    @Test
    public void wrongPasswordComesBackAsTheServersError() throws Exception {
        String mobile = newMobile();
        register(mobile, "secret1");
        Result<Account> login = new Result<>();
        UserController.getInstance().login(AccountManager.getInstance().getLoginAccount(), Account.LOGIN_TYPE_MOBILE, mobile, "wrong",
                null, 0, "86", login);
        ClientException error = login.awaitOnMain().error;
        assertTrue(error instanceof HttpException);
        assertEquals(4102, error.getCode());
        assertEquals(RuntimeEnvironment.getApplication().getString(callara.client.android.library.R.string.pet_text_2392), error.getDetail());
    }

    @Test
    public void reloginKeepsTheLiveSession() throws Exception {
        Account account = register(newMobile(), "secret1");
        String session = account.getAccountSessionKey();
        Result<Boolean> relogin = new Result<>();
        UserController.getInstance().relogin(account, relogin);
        assertTrue(String.valueOf(relogin.awaitOnMain().error), relogin.next);
        assertEquals(session, AccountManager.getInstance().getLoginAccount().getAccountSessionKey());
    }

    @Test
    public void reloginWithCredentialsNoLongerValidFails() throws Exception {
        Account account = register(newMobile(), "secret1");
        StubServer.get().user(account.getUid()).password = "changed elsewhere";
        Result<Boolean> relogin = new Result<>();
        UserController.getInstance().relogin(account, relogin);
        assertEquals(4102, relogin.awaitOnMain().error.getCode());
        assertEquals(account.getUid(), AccountManager.getInstance().getLoginAccount().getUid());
    }
}
