/*
 * Checks the coin records list against a stub server. It sets up a user who earns the invite-code
 * reward and spends coins on a theme through the controllers, without the UI. It then walks from
 * the me tab to the coin page and its records screen, waiting each time until the views hold the
 * server's data. The rows must show the exchange first and the reward second.
 */
package callara.client.android.petstar.ui.coin;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.SettingController;
import callara.client.android.library.controller.ShopController;
import callara.client.android.library.controller.SocialTestSupport;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.http.bean.ExchangeBean;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.uilibrary.title.TitleBar;

import java.util.concurrent.Callable;

import stubserver.PetServicesEndpoints;
import stubserver.ResourceEndpoints;
import stubserver.SocialEndpoints;
import stubserver.StubServer;

import static callara.client.android.petstar.AppFlow.await;
import static callara.client.android.petstar.AppFlow.next;
import static callara.client.android.petstar.AppFlow.signUp;
import static org.junit.Assert.assertEquals;

/**
 * The coin records screen, from the me tab's coin page: the coins the user got for a task and spent
 * on a theme, newest first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class CoinRecordsActivityTest {

    /**
     * Text of the TextView with the given id inside a list row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheTaskRewardAndTheExchangeOfTheUser() throws Exception {
        StubServer.start();
        // The invite-code task pays 100 coins.
        PetServicesEndpoints.get().addTask(PetServicesEndpoints.TASK_INVITE_CODE, "Invite code", 1, 100);
        // A theme costing 30, which the user later buys with coins.
        long theme = ResourceEndpoints.get().addTheme(SocialEndpoints.o("themeName", "Blue", "consumeType", 2, "consumeCount", 30));
        signUp("Ben");
        // Ben signs up first only to supply an inviter; his uid is kept and his login cleared, so
        // Ann signs up as a fresh user.
        long inviter = AccountManager.getInstance().getLoginAccount().getUid();
        AccountManager.getInstance().clearLoginAccount();
        MainActivity main = signUp("Ann");
        Account account = AccountManager.getInstance().getLoginAccount();

        SocialTestSupport.Result<UserInfoBean> info = new SocialTestSupport.Result<>();
        // Ann fetches Ben's user info to read his invite code; the Result holder blocks in get()
        // until the callback fills it.
        UserController.getInstance().getUserInfo(account, false, inviter, info);
        SocialTestSupport.Result<Boolean> used = new SocialTestSupport.Result<>();
        // Using Ben's code credits Ann with the task's 100 coins; used.get() waits until the
        // server has done so.
        ShopController.getInstance().useInviteCode(account, info.get().code, used);
        used.get();
        SocialTestSupport.Result<ExchangeBean> bought = new SocialTestSupport.Result<>();
        SettingController.getInstance().exchangeTheme(account, theme, bought);
        // Balance after the purchase: 100 earned minus 30 spent leaves "70".
        assertEquals("70", bought.get().coin);

        View me = AppFlow.tab(main, MainActivity.TAB_ME).getView();
        me.findViewById(R.id.me_coins).performClick();
        final CoinAccountActivity coins = next(CoinAccountActivity.class);
        // The coin page loads the balance asynchronously; waiting for "70" makes sure it shows the
        // server's state before moving on.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "70".equals(((TextView) coins.findViewById(R.id.tv_gold)).getText().toString());
            }
        });
        ((TitleBar) coins.findViewById(R.id.titleBar)).getRightView().performClick();
        CoinRecordsActivity records = next(CoinRecordsActivity.class);
        final RecyclerView list = (RecyclerView) records.findViewById(R.id.recycler_view);
        // Exactly two records are expected: the reward and the exchange.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 2;
            }
        });
        // The newest record, the theme exchange, comes first, shown as a negative amount with its
        // delivery status.
        View exchange = list.getChildAt(0);
        assertEquals("Blue", text(exchange, R.id.name));
        assertEquals("-30", text(exchange, R.id.score));
        assertEquals("Delivered", text(exchange, R.id.status));
        // The older invite-code reward comes second, with a positive amount.
        View reward = list.getChildAt(1);
        assertEquals("Invite code", text(reward, R.id.name));
        assertEquals("100", text(reward, R.id.score));
    }
}
