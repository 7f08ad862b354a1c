/*
 * Drives the whole app through Robolectric against a local test server, starting from the launcher
 * screen and following each started activity with AppFlow.next. The server is started once for the
 * class, so users, SMS codes and follows created by one test stay visible to the others. The main
 * test therefore picks a fresh phone number and counts on users added earlier. Small helpers open
 * the log-in screen and type credentials, read the top tip card, assert that a main-screen tab is
 * visible by fragment tag, and poll the recommended-users list until it settles on a new batch.
 */
package callara.client.android.petstar.ui.login;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.events.message.PassiveLogoutEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.media.MediaDevices;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.guide.GuideVersionActivity;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.main.ShowFlow;
import callara.client.android.petstar.ui.person.ProfileFlow;
import callara.client.android.petstar.ui.person.me.MyPetListActivity;
import callara.client.android.petstar.ui.person.me.SubmitAccountInfoActivity;
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
import callara.client.android.petstar.ui.users.RecommendUserActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;

import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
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
    /**
     * Fixed base plus the low six digits of nanoTime, so numbers vary between runs;
     * incrementAndGet hands each sign-up a number one higher.
     */
    private static final AtomicLong sMobile = new AtomicLong(13900000000L + System.nanoTime() % 1000000);
    private static final String PASSWORD = "secret123";

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /**
     * Returns the tip's text only while the top card is visible and null otherwise, so callers can
     * poll it until the refusal appears.
     */
    private static String topCard(Activity activity) {
        return activity.findViewById(R.id.top_card_layout).getVisibility() == View.VISIBLE
                ? ((TextView) activity.findViewById(R.id.toast_tip)).getText().toString() : null;
    }

    /**
     * Returns right after the click without waiting for the server's answer; callers await the
     * outcome themselves.
     */
    private static LoginActivity login(Activity start, String mobile, String password) throws Exception {
        start.findViewById(R.id.login_button).performClick();
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.username_edit, mobile);
        type(login, R.id.password_edit, password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    /**
     * Fails unless the fragment under this tag exists and is visible, so a tab that was added but
     * is hidden does not pass.
     */
    private static Fragment shownTab(FragmentActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        assertTrue(tag, fragment.isVisible());
        return fragment;
    }

    /** The users the recommended list shows (other users of the server) once it shows others than these; its top row's name. */
    @SuppressWarnings("unchecked")
    private static Set<Long> batch(final RecyclerView list, final Set<Long> before) throws Exception {
        final Set<Long> shown = new HashSet<>();
        final List<UserBean> users = new ArrayList<>();
        // await reruns this body until it returns true, so both collections are cleared each round
        // and only the last read is kept.
        await(() -> {
            shown.clear();
            users.clear();
            users.addAll(((CommonRcvAdapter<UserBean>) list.getAdapter()).getData());
            for (UserBean user : users) {
                // Every shown user must be someone other than the logged-in account and must exist
                // on the server.
                assertTrue(user.uid != AccountManager.getInstance().getLoginAccount().getUid() && StubServer.get().user(user.uid) != null);
                shown.add(user.uid);
            }
            // Done when the list holds users and differs from the previous batch. With an empty
            // before set, the first non-empty list counts; with the first batch passed in, it
            // waits for the list to be replaced.
            return !shown.isEmpty() && !shown.equals(before);
        });
        // The first cell's nickname must match the adapter's first item, checking what is drawn
        // and not only the data.
        TextView top = (TextView) MediaDevices.cell(list, 0).findViewById(R.id.nickname);
        assertEquals(users.get(0).nickName, top.getText().toString());
        return shown;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void signsUpFillsProfileUsesTabsLogsOutAndLogsInAgain() throws Exception {
        // six other people use the app already
        for (int i = 1; i <= 6; i++) {
            // Six others give more than one batch of five, so the next batch can hold users
            // outside the first.
            ProfileFlow.otherUser(null, "Neighbour " + i);
        }
        // Clearing the stored account makes the app start as a visitor on the start screen, whose
        // register button is clicked next.
        AccountManager.getInstance().clearLoginAccount();
        MediaDevices.setUp();
        final String mobile = String.valueOf(sMobile.incrementAndGet());
        Activity start = AppFlow.start();
        start.findViewById(R.id.register_button).performClick();

        RegisterActivity register = next(RegisterActivity.class);
        type(register, R.id.username_edit, mobile);
        register.findViewById(R.id.verify_button).performClick();
        // The code is read back from the server rather than from a message, so the test waits
        // until the server has issued one for this number.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StubServer.smsCode(mobile) != null;
            }
        });
        // Once the code has been requested, the send button stays disabled.
        assertFalse(register.findViewById(R.id.verify_button).isEnabled());
        type(register, R.id.verify_edit, StubServer.smsCode(mobile));
        type(register, R.id.password_edit, PASSWORD);
        register.findViewById(R.id.register_button).performClick();

        SubmitAccountInfoActivity profile = next(SubmitAccountInfoActivity.class);
        // Registration alone already turns the visitor into a logged-in account, before any
        // profile is entered.
        assertFalse(AccountManager.getInstance().getLoginAccount().isVistor());
        type(profile, R.id.nickname_edit, "Rex");
        profile.findViewById(R.id.done_button).performClick();

        // over the main screen, the first pet asked for in the sign-up form: Cancel in place of back
        AddPetActivity add = next(AddPetActivity.class);
        // The pet form is taken from the started activities before the main screen, in the order
        // they are expected to start.
        MainActivity main = next(MainActivity.class);
        assertTrue(profile.isFinishing());
        final Account mine = AccountManager.getInstance().getLoginAccount();
        assertEquals("Rex", mine.getNickName());
        AppFlow.seeLaidOut(add, R.id.done_button, R.id.cancel_button);
        // The title bar's back arrow is hidden here, leaving Cancel as the way out.
        assertFalse(add.findViewById(R.id.title_bar_left).isShown());
        AppFlow.addPet(add, "Bo");
        // the pet added, the users recommended to follow: other users, five a batch; "Next batch" the next ones
        RecommendUserActivity recommended = next(RecommendUserActivity.class);
        assertTrue(add.isFinishing());
        AppFlow.seeLaidOut(recommended, R.id.users_recycler_view, R.id.nextbatch, R.id.attentionAll);
        RecyclerView list = (RecyclerView) recommended.findViewById(R.id.users_recycler_view);
        Set<Long> first = batch(list, Collections.<Long>emptySet());
        // Five per batch, out of at least six other users.
        assertEquals(5, first.size());
        MediaDevices.tap(recommended.findViewById(R.id.nextbatch));
        final Set<Long> second = batch(list, first);
        assertTrue(Collections.disjoint(first, second));
        // "Follow all" follows the batch shown, and the main screen is there again
        MediaDevices.tap(recommended.findViewById(R.id.attentionAll));
        assertTrue(recommended.isFinishing());
        // Only the batch on screen, the second one, is followed; the server's follow list for this
        // account must equal it exactly.
        await(() -> new HashSet<>(ShowFlow.follows(mine, mine.getUid())).equals(second));
        // peek leaves the queue untouched; nothing new is started, because the existing main
        // screen comes back.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertFalse(main.isFinishing());
        // The me tab is the one shown after sign-up.
        shownTab(main, "me");
        main.findViewById(R.id.tab_show).performClick();
        shownTab(main, "show");
        main.findViewById(R.id.tab_news).performClick();
        shownTab(main, "news");
        main.findViewById(R.id.tab_mall).performClick();
        shownTab(main, "mall");
        main.findViewById(R.id.tab_me).performClick();
        Fragment me = shownTab(main, "me");
        // Switching tabs hides the previous fragment rather than leaving it visible under the new
        // one.
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("news").isVisible());
        // my pets hold the pet added at sign-up
        MediaDevices.tap(me.getView().findViewById(R.id.me_pets));
        MyPetListActivity pets = next(MyPetListActivity.class);
        View pet = MediaDevices.cell((RecyclerView) pets.findViewById(R.id.pets_recycler_view), 0);
        assertEquals("Bo", ((TextView) pet.findViewById(R.id.nickname)).getText().toString());
        // Closing the list returns to the me tab, whose fragment view is used for logout.
        pets.finish();

        MediaDevices.tap(me.getView().findViewById(R.id.logout_layout));
        start = next(StartActivity.class);
        // Logging out finishes the main screen and turns the account back into a visitor.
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
        // get takes the next started activity; null means the refused log-in started nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(AccountManager.getInstance().getLoginAccount().isVistor());

        Thread.sleep(700); // past the button's fast-click guard
        type(login, R.id.password_edit, PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        // A returning account goes straight to the main screen, with no profile or pet step.
        next(MainActivity.class);
        assertTrue(login.isFinishing());
        assertEquals("Rex", AccountManager.getInstance().getLoginAccount().getNickName());
    }

    @Test
    public void passiveLogoutClosesEveryScreenBackToStartWithItsTip() throws Exception {
        // A passive logout posted on the message bus while the main screen is up must finish it,
        // open the start screen and toast the pet_text_898 string.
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
        // On a fresh install, the first start screen launches the version guide over itself.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        GuideVersionActivity guide = next(GuideVersionActivity.class);
        guide.findViewById(R.id.enter_button).performClick();
        assertTrue(guide.isFinishing());
        assertFalse(start.isFinishing());
        // A second start of the same version launches nothing, as the null check shows.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        AppFlow.signUp("Updater");
        // Raising the installed versionCode makes the next start a new version for the now
        // logged-in account.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode++;
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // For a logged-in account the start screen finishes itself and the guide opens; its enter
        // button leads to the main screen on the show tab.
        assertTrue(start.isFinishing());
        next(GuideVersionActivity.class).findViewById(R.id.enter_button).performClick();
        shownTab(next(MainActivity.class), "show");
    }

    @Test
    public void emptyPhoneIsRefusedOnTheScreen() throws Exception {
        // The empty phone is refused at once, with no await: the tip is on screen right after the
        // click, and no activity starts.
        LoginActivity login = login(AppFlow.start(), "", PASSWORD);
        assertEquals(PetStringUtil.getString(R.string.pet_text_1299), topCard(login));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
