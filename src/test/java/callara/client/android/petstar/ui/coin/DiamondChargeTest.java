/*
 * Checks buying diamond packages through the pay screen and exchanging diamonds for coins against
 * a stub server. The first test goes through the UI: the package list, the pay screen, then the
 * result passed back to the charge screen, which must update its diamond count. The second drives
 * the controllers and PayHandler directly to check the server's exchange rules. Payment succeeds
 * only while PayHandler.setPaidForTest(true) is on. Each test turns it off again in a finally
 * block so that no later payment is paid.
 */
package callara.client.android.petstar.ui.coin;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.switfpass.pay.lib.PayHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.PrepaymentBean;
import callara.client.android.library.controller.PayController;
import callara.client.android.library.bean.UserWalletInfo;
import callara.client.android.library.controller.GiftController;
import callara.client.android.library.controller.SocialTestSupport;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.bean.GiftExchangeBean;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.pay.PayActivity;

import java.util.concurrent.Callable;

import stubserver.CoinEndpoints;
import stubserver.PetServicesEndpoints;
import stubserver.StubServer;

import static callara.client.android.petstar.AppFlow.await;
import static callara.client.android.petstar.AppFlow.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Diamonds, from the me tab's coin page: a package is paid through the pay screen; the pay service
 * answers unpaid and the screen says so, and only a payment the test lets through brings the
 * package's diamonds. Diamonds are then exchanged for coins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class DiamondChargeTest {

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /** The list's row of this package (the list holds every package on offer). */
    private static View row(final RecyclerView list, final String name) throws Exception {
        // A one-element array lets the anonymous Callable hand the found row back to the method.
        final View[] row = new View[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (name.equals(text((TextView) list.getChildAt(i).findViewById(R.id.diamond_value)))) {
                        row[0] = list.getChildAt(i);
                        return true;
                    }
                }
                return false;
            }
        });
        return row[0];
    }

    /** Taps the package and pays it with WeChat Pay; returns the pay screen once it has closed. */
    private static PayActivity pay(RecyclerView list, String name) throws Exception {
        // Pauses before tapping the package row.
        Thread.sleep(700);
        row(list, name).performClick();
        final PayActivity pay = next(PayActivity.class);
        // Chooses WeChat Pay, then waits until the pay screen finishes on its own after the pay
        // service answers.
        pay.findViewById(R.id.wechatpay_layout).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pay.isFinishing();
            }
        });
        return pay;
    }

    @Test
    public void onlyAPaidPackageBringsItsDiamonds() throws Exception {
        StubServer.start();
        // The price string is in hundredths, as the displayed money shows: "600" becomes 6.00 and
        // "3000" becomes 30.00.
        PetServicesEndpoints.get().addDiamondGoods("c60", "60 diamonds", "600", 60);
        PetServicesEndpoints.get().addDiamondGoods("c300", "300 diamonds", "3000", 300);
        MainActivity main = AppFlow.signUp("Ann");
        AppFlow.tab(main, MainActivity.TAB_ME).getView().findViewById(R.id.me_coins).performClick();
        CoinAccountActivity coins = next(CoinAccountActivity.class);
        coins.findViewById(R.id.tv_recharge).performClick();
        final DiamondChargeActivity charge = next(DiamondChargeActivity.class);
        final RecyclerView list = (RecyclerView) charge.findViewById(R.id.diamond_charge_list);
        final TextView value = (TextView) charge.findViewById(R.id.value);
        assertEquals("pet_text_2099 30.00", text((TextView) row(list, "300 diamonds").findViewById(R.id.money)));
        assertEquals("pet_text_2099 6.00", text((TextView) row(list, "60 diamonds").findViewById(R.id.money)));
        // A new user starts with zero diamonds.
        assertEquals("0", text(value));

        // Not paid: the pay screen says so and closes without a result; no diamonds.
        PayActivity unpaid = pay(list, "300 diamonds");
        assertEquals(charge.getString(R.string.pet_text_2166), ShadowToast.getTextOfLatestToast());
        // The unpaid attempt ends with RESULT_CANCELED, so the charge screen gets nothing to
        // credit.
        assertEquals(PayActivity.RESULT_CANCELED, shadowOf(unpaid).getResultCode());

        PayHandler.getInstance().setPaidForTest(true);
        try {
            PayActivity paid = pay(list, "60 diamonds");
            assertEquals(charge.getString(R.string.pet_text_2165), ShadowToast.getTextOfLatestToast());
            // Robolectric does not pass the finished pay screen's result back to the charge
            // screen, so the test hands over its request intent, result code and result intent
            // itself.
            shadowOf(charge).receiveResult(paid.getIntent(), shadowOf(paid).getResultCode(), shadowOf(paid).getResultIntent());
        } finally {
            PayHandler.getInstance().setPaidForTest(false);
        }
        // The diamond count reaches 60 only after the server has credited the paid package.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "60".equals(text(value));
            }
        });
    }

    @Test
    public void diamondsAreExchangedForCoinsOnlyAtAnOfferedRate() throws Exception {
        StubServer.start();
        // Ten coins per diamond is offered from the start, so the first refusal below comes only
        // from the empty wallet.
        CoinEndpoints.get().setCoinsPerDiamond(10);
        PetServicesEndpoints.get().addDiamondGoods("x10", "10 diamonds", "100", 10);
        Account account = SocialTestSupport.register(AppFlow.newMobile(), AppFlow.PASSWORD);
        SocialTestSupport.Result<GiftExchangeBean> none = new SocialTestSupport.Result<>();
        // Exchanging with no diamonds fails; the test reads the error from await() rather than a
        // value.
        GiftController.getInstance().exchangeCoin(account, none);
        assertEquals("no diamonds", none.await().error.getDetail());

        SocialTestSupport.Result<PrepaymentBean> order = new SocialTestSupport.Result<>();
        PayController.getInstance().createWechatPayOrder(account, "x10", order);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PayHandler.getInstance().setPaidForTest(true);
        try {
            // Payment goes straight through PayHandler with the order's token while paid mode is
            // on, crediting the package's 10 diamonds.
            PayHandler.getInstance().pay(activity, 1, order.get().tokenId, order.next.type, order.next.type, "app");
        } finally {
            PayHandler.getInstance().setPaidForTest(false);
        }
        assertEquals(10, wallet(account).diamond);

        // A rate of 0 means no exchange is offered, and the server refuses the exchange even
        // though diamonds are present.
        CoinEndpoints.get().setCoinsPerDiamond(0);
        SocialTestSupport.Result<GiftExchangeBean> noRate = new SocialTestSupport.Result<>();
        GiftController.getInstance().exchangeCoin(account, noRate);
        assertEquals("no exchange offered", noRate.await().error.getDetail());

        // At 10 coins per diamond, all 10 diamonds become 100 coins and the diamond balance drops
        // to 0.
        CoinEndpoints.get().setCoinsPerDiamond(10);
        SocialTestSupport.Result<GiftExchangeBean> exchanged = new SocialTestSupport.Result<>();
        GiftController.getInstance().exchangeCoin(account, exchanged);
        exchanged.get();
        UserWalletInfo after = wallet(account);
        assertEquals(0, after.diamond);
        assertEquals(100, after.coin);
    }

    /**
     * Reads the account's wallet from the server, blocking until the callback delivers it.
     */
    private static UserWalletInfo wallet(Account account) throws Exception {
        SocialTestSupport.Result<UserWalletInfo> wallet = new SocialTestSupport.Result<>();
        UserController.getInstance().getWalletInfo(account, wallet);
        return wallet.get();
    }
}
