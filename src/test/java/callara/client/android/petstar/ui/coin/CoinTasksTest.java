/*
 * Checks the coin tasks screen against a stub server with its messaging service running, since the
 * coins the server credits arrive as a push and show as a toast. Helpers poll the task list's rows
 * and the latest toast through await, because every change arrives asynchronously. One test walks
 * the invite-code, sign-in and profile tasks in list order; the other places an advert on the coin
 * page and opens it. The @After method stops messaging so no push carries over into the next test.
 */
package callara.client.android.petstar.ui.coin;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.SocialTestSupport;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.message.MessagingServices;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.person.me.AccountInfoActivity;
import callara.client.android.petstar.ui.webview.CoinTaskWebViewActivity;
import callara.client.android.petstar.ui.webview.SignTaskWebViewActivity;

import java.util.concurrent.Callable;

import stubserver.PetServicesEndpoints;
import stubserver.StubServer;

import static callara.client.android.petstar.AppFlow.await;
import static callara.client.android.petstar.AppFlow.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The coin tasks, from the me tab's coin page: the invite code task takes another user's code once
 * (an empty or unknown code is refused), the coins it earned shown as the server credits them, and
 * the sign-in page's report marks today's sign-in. Another task's page leads to where it is done.
 * An advert the operator places on the coin page shows there, laid out with its room, and opens its page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class CoinTasksTest {

    /**
     * Name text of the row at the given position, which includes progress such as "(0/1)".
     */
    private static String rowName(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.name)).getText().toString();
    }

    /**
     * Waits until the list has a row at that position and the row shows the expected name;
     * checking the count first avoids reading a row that is not laid out yet.
     */
    private static void awaitRow(final RecyclerView list, final int position, final String name) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() > position && name.equals(rowName(list, position));
            }
        });
    }

    /** Waits for the toast of coins the server credited (its push), with what for and how many. */
    private static void awaitCoinToast(final String text) throws Exception {
        // The toast has a custom view; its content and count texts joined by a space must match,
        // e.g. "Invite code" and "+100" give "Invite code +100".
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Toast toast = ShadowToast.getLatestToast();
                View view = toast == null ? null : toast.getView();
                return view != null && view.findViewById(R.id.count) != null && text.equals(((TextView) view.findViewById(R.id.content))
                        .getText() + " " + ((TextView) view.findViewById(R.id.count)).getText());
            }
        });
    }

    @After
    public void stopMessaging() {
        MessagingServices.stop((PetstarApplication) RuntimeEnvironment.getApplication());
    }

    @Test
    public void theInviteCodeAndSignInTasksEarnTheirCoins() throws Exception {
        StubServer.start();
        // Messaging must run before any coins are credited, or the push toast that awaitCoinToast
        // waits for would never arrive.
        MessagingServices.start((PetstarApplication) RuntimeEnvironment.getApplication());
        PetServicesEndpoints.get().addTask(PetServicesEndpoints.TASK_INVITE_CODE, "Invite code", 1, 100);
        // The third argument is the task's total count and the fourth its reward, as the rows
        // show: "Sign in (0/30)" and, for the invite task, a score of "100".
        PetServicesEndpoints.get().addTask(19, "Sign in", 30, 5);
        PetServicesEndpoints.get().addTask(1, "Profile", 1, 10);
        AppFlow.signUp("Ben");
        // Ben exists only to own an invite code; his uid is kept, his login cleared, and Ann
        // becomes the logged-in user who uses his code.
        long inviter = AccountManager.getInstance().getLoginAccount().getUid();
        AccountManager.getInstance().clearLoginAccount();
        MainActivity main = AppFlow.signUp("Ann");
        SocialTestSupport.Result<UserInfoBean> info = new SocialTestSupport.Result<>();
        UserController.getInstance().getUserInfo(AccountManager.getInstance().getLoginAccount(), false, inviter, info);
        String code = info.get().code;

        AppFlow.tab(main, MainActivity.TAB_ME).getView().findViewById(R.id.me_coins).performClick();
        CoinAccountActivity coins = next(CoinAccountActivity.class);
        coins.findViewById(R.id.tv_free_obtain).performClick();
        final CoinTasksActivity tasks = next(CoinTasksActivity.class);
        final RecyclerView list = (RecyclerView) tasks.findViewById(R.id.recycler_view);
        // Rows come in the order the tasks were added, each shown as name and done/total.
        awaitRow(list, 0, "Invite code (0/1)");
        assertEquals("Sign in (0/30)", rowName(list, 1));
        assertEquals("100", ((TextView) list.getChildAt(0).findViewById(R.id.score)).getText().toString());

        list.getChildAt(0).performClick();
        final InviteCodeTaskDetailActivity detail = next(InviteCodeTaskDetailActivity.class);
        assertEquals("+100", ((TextView) detail.findViewById(R.id.score_num)).getText().toString());
        // Sending an empty code is refused with a toast before any request.
        detail.findViewById(R.id.invitecode_send).performClick();
        assertEquals(detail.getString(R.string.pet_text_1076), ShadowToast.getTextOfLatestToast());

        Thread.sleep(700);
        // An unknown code is sent to the server, which answers with an error; the page shows it
        // and stays open.
        AppFlow.type(detail, R.id.invitecode_edit, "IV1");
        detail.findViewById(R.id.invitecode_send).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "invalid invite code".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(detail.isFinishing());

        Thread.sleep(700);
        // Ben's real code is accepted, and the detail page finishes on success.
        AppFlow.type(detail, R.id.invitecode_edit, code);
        detail.findViewById(R.id.invitecode_send).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.isFinishing();
            }
        });
        awaitCoinToast("Invite code +100");
        // The list refreshes to 1 of 1 and shows the completed mark.
        awaitRow(list, 0, "Invite code (1/1)");
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.shop_task_complete).getVisibility());

        // The sign-in page reports today's sign-in with its app command.
        Thread.sleep(700);
        list.getChildAt(1).performClick();
        SignTaskWebViewActivity sign = next(SignTaskWebViewActivity.class);
        // The sign-in page reports completion through the "signFinish" app command, which the
        // activity handles and which counts today's sign-in.
        assertTrue(sign.executeCommand("youchong://signFinish"));
        awaitRow(list, 1, "Sign in (1/30)");

        // Any other task opens its page, whose button leads to where the task is done.
        Thread.sleep(700);
        // Row 2 is the profile task added above; its page gets a button once loaded.
        list.getChildAt(2).performClick();
        final CoinTaskWebViewActivity page = next(CoinTaskWebViewActivity.class);
        final TextView button = (TextView) page.findViewById(R.id.task_button);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return button.getVisibility() == View.VISIBLE;
            }
        });
        // The button's label leads to the profile screen, AccountInfoActivity.
        assertEquals(page.getString(R.string.pet_text_372), button.getText().toString());
        Thread.sleep(700);
        button.performClick();
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AccountInfoActivity.class.getName(), profile.getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anAdvertTheOperatorPlacesShowsOnTheCoinPageAndOpensItsPage() throws Exception {
        StubServer.start();
        // 14: the place of the coin page
        String page = AppFlow.placeAdvert(14, "gold", 0xffddaa22);
        MainActivity main = AppFlow.signUp("Cid");
        AppFlow.tab(main, MainActivity.TAB_ME).getView().findViewById(R.id.me_coins).performClick();
        CoinAccountActivity coins = next(CoinAccountActivity.class);
        final View banner = coins.findViewById(R.id.banner);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The banner appears only after the advert has loaded from the server, so the test
                // waits for both visibility and the image view.
                return banner.getVisibility() == View.VISIBLE && banner.findViewById(R.id.img) != null;
            }
        });
        View advert = banner.findViewById(R.id.img);
        // The advert must be laid out with a non-zero size; on failure the message shows the
        // measured width and height.
        assertTrue(advert.getWidth() + " x " + advert.getHeight(), advert.isShown() && advert.getWidth() > 0 && advert.getHeight() > 0);
        advert.performClick();
        AppFlow.seeAdvertPage("Gold week", page);
    }
}
