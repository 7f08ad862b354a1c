/*
 * Helpers that let controller tests create accounts on StubServer and wait for what a controller
 * reports. register picks a fresh mobile number, requests an SMS code through the login account's
 * HTTP store, and then registers through UserController with the code StubServer issued for that
 * mobile. It also records each new uid with its mobile, so that switchTo can log back in as that
 * user later. Result gathers a listener's callbacks, and its await pumps Robolectric's main looper
 * until onComplete or onError arrives.
 */
package callara.client.android.library.controller;

import android.os.Looper;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.GetVerifyCodeBean;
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

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Accounts and listener results for the controllers' tests against the stand-in server. */
public class SocialTestSupport {

    /** The app's own Application without the screens and services it starts. */
    public static class App extends BaseApplication {
    }

    /**
     * Maps uid to mobile. Only register() fills it and only switchTo reads it. An account made
     * through register(mobile, password) is not recorded here, so switchTo would look up a null
     * mobile for it.
     */
    private static final Map<Long, String> sMobiles = new HashMap<>();
    /**
     * The starting value varies with the run's nanoTime remainder, so numbers differ between runs,
     * and incrementAndGet keeps them unique within a run. For example, a remainder of 123456 makes
     * the first newMobile return "13900123457".
     */
    private static final AtomicLong sMobile = new AtomicLong(13900000000L + System.nanoTime() % 1000000);

    /**
     * Its annotations choose the protocol class, host and request type that getStore uses for
     * getVerifyCode. It lets register send the SMS request that the register screen would send.
     */
    interface SmsStore {
        @ProtocolClazz(BusinessHttpProtocol.class)
        @ProtocolHost(HttpProtocolFactory.Host.Login)
        @ProtocolType(HttpProtocolFactory.FYPBType.GetSms)
        GetVerifyCodeBean getVerifyCode(@ProtocolTag String tag, @ProtocolGetSmsReqParam GetSmsReq getSmsReq);
    }

    /** What a controller reported to its listener. */
    public static class Result<T> extends Listener<T> {
        /**
         * Callbacks set this field and await's polling loop reads it, so it is volatile and the
         * loop sees the change.
         */
        public volatile boolean done;
        public T next;
        public ClientException error;
        /**
         * Starts true and is AND-ed on every onNext and onError, so a single report from another
         * thread leaves it false for good. onComplete is not checked.
         */
        public boolean onMainThread = true;

        @Override
        public void onNext(Controller controller, T result) {
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
            next = result;
        }

        @Override
        public void onComplete(Controller controller) {
            // Ends the wait without a value. If onNext never ran, next stays null and get fails.
            done = true;
        }

        @Override
        public void onError(Controller controller, ClientException e) {
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
            error = e;
            // An error also ends the wait, so a failing controller is reported at once instead of
            // after the deadline.
            done = true;
        }

        public Result<T> await() throws InterruptedException {
            // The deadline is 120 seconds after the call.
            long end = System.currentTimeMillis() + 120000;
            while (!done && System.currentTimeMillis() < end) {
                // Callbacks posted to the main thread only run when the test idles the looper.
                // Without this call the loop would spin until the deadline.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // After a timeout this fails with a message instead of returning a result that has not
            // finished.
            assertTrue("controller did not finish", done);
            return this;
        }

        /** As {@link #await()}, also failing when a report came off the main thread. */
        public Result<T> awaitOnMain() throws InterruptedException {
            await();
            assertTrue(onMainThread);
            return this;
        }

        /** The result, failing with the error when there was one. */
        public T get() throws InterruptedException {
            await();
            // The failure message is the error's text. It reads "null" when the controller ended
            // without a result or an error.
            assertNotNull(String.valueOf(error), next);
            return next;
        }
    }

    /** A fresh mobile number for a new account. */
    public static String newMobile() {
        // The counter is atomic, so tests running in parallel still get distinct numbers.
        return String.valueOf(sMobile.incrementAndGet());
    }

    /** Registers this mobile through the logged-in account, the way the register screen does. */
    public static Account register(String mobile, String password) throws Exception {
        Account visitor = AccountManager.getInstance().getLoginAccount();
        // The code request must come first so that StubServer.smsCode(mobile) has a code for this
        // mobile. The returned bean is not used.
        visitor.getHttpStoreManager().getStore(SmsStore.class).getVerifyCode("", new GetSmsReq("86", mobile, StubServer.SMS_REGISTER));
        Result<Account> registered = new Result<>();
        UserController.getInstance().register(visitor, mobile, password, StubServer.smsCode(mobile), "86", registered);
        // awaitOnMain also checks the reporting thread. The get that follows returns at once
        // because done is already set, and it fails if the result is null.
        registered.awaitOnMain();
        return registered.get();
    }

    /** A newly registered account, now the logged-in one. */
    static Account register() throws Exception {
        // Starting the server here lets a test call register() without its own setup.
        StubServer.start();
        String mobile = newMobile();
        // Clearing first means the registration runs from a fresh login account rather than from
        // the last account a test registered.
        AccountManager.getInstance().clearLoginAccount();
        Account account = register(mobile, "secret1");
        // Recorded only after registration succeeded, using the password that switchTo repeats.
        sMobiles.put(account.getUid(), mobile);
        return account;
    }

    /** Logs in again as this account (requests carry the logged-in account's session). */
    static Account switchTo(Account account) throws Exception {
        // Requests carry the logged-in account's session, so the previous account is cleared
        // before logging in from a fresh one.
        AccountManager.getInstance().clearLoginAccount();
        Result<Account> login = new Result<>();
        UserController.getInstance().login(AccountManager.getInstance().getLoginAccount(), Account.LOGIN_TYPE_MOBILE,
                sMobiles.get(account.getUid()), "secret1", null, 0, "86", login);
        return login.get();
    }
}
