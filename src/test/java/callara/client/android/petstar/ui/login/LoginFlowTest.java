package callara.client.android.petstar.ui.login;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.events.message.PassiveLogoutEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.guide.GuideVersionActivity;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.person.me.SubmitAccountInfoActivity;

import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import stubserver.StubServer;
import yourpet.client.android.corelibrary.EventBusUtil;

import static callara.client.android.petstar.AppFlow.await;
import static callara.client.android.petstar.AppFlow.next;
import static callara.client.android.petstar.AppFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app from its launcher against the stand-in server, as a person uses it: signing up with
 * the SMS code, filling the profile, the main tabs, logging out, logging in again, and the
 * log-in screen's refusals.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class LoginFlowTest {
    private static final AtomicLong sMobile = new AtomicLong(13900000000L + System.nanoTime() % 1000000);
    private static final String PASSWORD = "secret123";

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    private static String topCard(Activity activity) {
        return activity.findViewById(R.id.top_card_layout).getVisibility() == View.VISIBLE
                ? ((TextView) activity.findViewById(R.id.toast_tip)).getText().toString() : null;
    }

    private static LoginActivity login(Activity start, String mobile, String password) throws Exception {
        start.findViewById(R.id.login_button).performClick();
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.username_edit, mobile);
        type(login, R.id.password_edit, password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    private static Fragment shownTab(FragmentActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        assertTrue(tag, fragment.isVisible());
        return fragment;
    }

    @Test
    public void signsUpFillsProfileUsesTabsLogsOutAndLogsInAgain() throws Exception {
        final String mobile = String.valueOf(sMobile.incrementAndGet());
        Activity start = AppFlow.start();
        start.findViewById(R.id.register_button).performClick();

        RegisterActivity register = next(RegisterActivity.class);
        type(register, R.id.username_edit, mobile);
        register.findViewById(R.id.verify_button).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StubServer.smsCode(mobile) != null;
            }
        });
        assertFalse(register.findViewById(R.id.verify_button).isEnabled());
        type(register, R.id.verify_edit, StubServer.smsCode(mobile));
        type(register, R.id.password_edit, PASSWORD);
        register.findViewById(R.id.register_button).performClick();

        SubmitAccountInfoActivity profile = next(SubmitAccountInfoActivity.class);
        assertFalse(AccountManager.getInstance().getLoginAccount().isVistor());
        type(profile, R.id.nickname_edit, "Rex");
        profile.findViewById(R.id.done_button).performClick();

        MainActivity main = next(MainActivity.class);
        assertTrue(profile.isFinishing());
        assertEquals("Rex", AccountManager.getInstance().getLoginAccount().getNickName());
        shownTab(main, "me");
        main.findViewById(R.id.tab_show).performClick();
        shownTab(main, "show");
        main.findViewById(R.id.tab_news).performClick();
        shownTab(main, "news");
        main.findViewById(R.id.tab_mall).performClick();
        shownTab(main, "mall");
        main.findViewById(R.id.tab_me).performClick();
        Fragment me = shownTab(main, "me");
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("news").isVisible());

        me.getView().findViewById(R.id.logout_layout).performClick();
        start = next(StartActivity.class);
        assertTrue(main.isFinishing());
        assertTrue(AccountManager.getInstance().getLoginAccount().isVistor());

        // A wrong password shows the server's refusal and the screen stays; the right one logs in,
        // straight to the main screen.
        final LoginActivity login = login(start, mobile, "wrong-pass1");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return topCard(login) != null;
            }
        });
        assertFalse(login.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(AccountManager.getInstance().getLoginAccount().isVistor());

        Thread.sleep(700); // past the button's fast-click guard
        type(login, R.id.password_edit, PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        next(MainActivity.class);
        assertTrue(login.isFinishing());
        assertEquals("Rex", AccountManager.getInstance().getLoginAccount().getNickName());
    }

    @Test
    public void passiveLogoutClosesEveryScreenBackToStartWithItsTip() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EventBusUtil.getInstance().getMessageEventBus().post(new PassiveLogoutEvent());
        StartActivity start = next(StartActivity.class);
        assertTrue(main.isFinishing());
        assertFalse(start.isFinishing());
        assertEquals(PetStringUtil.getString(R.string.pet_text_898), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The first start of a version shows its guide, over the start screen for a visitor, and not again for that version;
     * for an account, a new version's guide comes in place of the main screen and its enter button opens the show tab.
     */
    @Test
    public void theVersionGuideOncePerVersion() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        GuideVersionActivity guide = next(GuideVersionActivity.class);
        guide.findViewById(R.id.enter_button).performClick();
        assertTrue(guide.isFinishing());
        assertFalse(start.isFinishing());
        Robolectric.buildActivity(StartActivity.class).setup();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        AppFlow.signUp("Updater");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode++;
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(start.isFinishing());
        next(GuideVersionActivity.class).findViewById(R.id.enter_button).performClick();
        shownTab(next(MainActivity.class), "show");
    }

    @Test
    public void emptyPhoneIsRefusedOnTheScreen() throws Exception {
        LoginActivity login = login(AppFlow.start(), "", PASSWORD);
        assertEquals(PetStringUtil.getString(R.string.pet_text_1299), topCard(login));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
