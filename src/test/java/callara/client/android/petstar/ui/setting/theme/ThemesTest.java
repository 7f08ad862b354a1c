/*
 * Fills the stub server's theme catalogue and builds up a coin balance, then drives the shop page
 * and the my-themes page. row() finds a theme's cell by scrolling the list one position at a time,
 * awaitCost() polls that cell's cost label, and confirm() presses the positive button of the
 * latest dialog. The balance is built before the shop opens. A second account is signed up for its
 * invite code, then Ann signs up and uses that code, and the shop shows 100 coins. Against that
 * balance the 500-coin theme is refused and the 30-coin one leaves 70.
 */
package callara.client.android.petstar.ui.setting.theme;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.ShopController;
import callara.client.android.library.controller.SocialTestSupport;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.title.TitleBar;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import stubserver.PetServicesEndpoints;
import stubserver.ResourceEndpoints;
import stubserver.StubServer;
import stubserver.WebEndpoints;

import static callara.client.android.petstar.AppFlow.await;
import static callara.client.android.petstar.AppFlow.next;
import static callara.client.android.petstar.ui.services.ServicesFlow.scrolledTo;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.SocialEndpoints.o;

/**
 * Themes, from the me tab: a theme is exchanged for coins (the server refuses one beyond the
 * balance), downloaded and applied; my themes hold it and the default, which puts the app's own
 * look back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class ThemesTest {

    /** The list's cell of this theme, scrolled into sight (the shop holds every theme on offer). */
    private static View row(final RecyclerView list, final String name) throws Exception {
        // A one-slot array carries the found cell out of the anonymous Callable.
        final View[] row = new View[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
                    // Scrolling and then idling the main looper lets the list bind the holder for
                    // this position; positions left unbound give a null holder and are passed
                    // over.
                    list.scrollToPosition(position);
                    shadowOf(Looper.getMainLooper()).idle();
                    RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
                    TextView theme = holder == null ? null : (TextView) holder.itemView.findViewById(R.id.tv_theme_name);
                    if (theme != null && name.equals(theme.getText().toString())) {
                        row[0] = holder.itemView;
                        return true;
                    }
                }
                // The theme is not found yet, for instance before its page has loaded, so await
                // polls again.
                return false;
            }
        });
        return row[0];
    }

    private static void awaitCost(final RecyclerView list, final String name, final String cost) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Each poll finds the cell anew, because the list can rebind its cells between
                // polls.
                return cost.equals(((TextView) row(list, name).findViewById(R.id.tv_cost)).getText().toString());
            }
        });
    }

    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void aThemeIsExchangedForCoinsDownloadedAndApplied() throws Exception {
        StubServer.start();
        PetServicesEndpoints.get().addTask(PetServicesEndpoints.TASK_INVITE_CODE, "Invite code", 1, 100);
        // A skin is a package of resources: the app's own resource package stands for one.
        byte[] skin = Files.readAllBytes(Paths.get("target/resources.ap_"));
        // Classic is the default theme, the one shown as in use before any exchange.
        ResourceEndpoints.get().addTheme(o("themeName", "Classic", "isDefault", 1, "consumeType", 1));
        ResourceEndpoints.get().addTheme(o("themeName", "Ocean", "consumeType", 2, "consumeCount", 30, "size", skin.length,
                "packageName", "callara.client.android.petstar", "downloadUrl", WebEndpoints.get().addFile("ocean.skin", skin)));
        ResourceEndpoints.get().addTheme(o("themeName", "Sunset", "consumeType", 2, "consumeCount", 500, "size", skin.length,
                "packageName", "callara.client.android.petstar", "downloadUrl", WebEndpoints.get().addFile("sunset.skin", skin)));
        // Listed after these: the shop has a second page.
        for (int i = 1; i <= 20; i++) {
            ResourceEndpoints.get().addTheme(o("themeName", "Meadow " + i, "consumeType", 1));
        }
        AppFlow.signUp("Ben");
        // Ben's uid is kept so that his invite code can be looked up once Ann is signed in.
        long ben = AccountManager.getInstance().getLoginAccount().getUid();
        AccountManager.getInstance().clearLoginAccount();
        MainActivity main = AppFlow.signUp("Ann");
        // Robolectric starts no services: FileDownloader's own (in-process) one is started here.
        AppFlow.startDownloader();
        Account ann = AccountManager.getInstance().getLoginAccount();
        SocialTestSupport.Result<UserInfoBean> info = new SocialTestSupport.Result<>();
        // Reads Ben's profile for his code; Ann using that code is what leaves her with the 100
        // coins awaited below.
        UserController.getInstance().getUserInfo(ann, false, ben, info);
        SocialTestSupport.Result<Boolean> used = new SocialTestSupport.Result<>();
        ShopController.getInstance().useInviteCode(ann, info.get().code, used);
        // The result is read before the shop opens, so the code has been used by the time the
        // balance is shown.
        used.get();

        AppFlow.tab(main, MainActivity.TAB_ME).getView().findViewById(R.id.me_themes).performClick();
        ThemeListActivity shop = next(ThemeListActivity.class);
        final TextView coins = (TextView) shop.findViewById(R.id.tv_balance_coin);
        RecyclerView themes = (RecyclerView) shop.findViewById(R.id.recycler_view);
        awaitCost(themes, "Classic", shop.getString(R.string.using));
        assertEquals("30", ((TextView) row(themes, "Ocean").findViewById(R.id.tv_cost)).getText().toString());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "100".equals(coins.getText().toString());
            }
        });
        // Reaching Meadow 20 makes the shop load its second page before any exchange is made.
        scrolledTo(themes, "Meadow 20");

        // Sunset costs more than Ann has: the server refuses.
        row(themes, "Sunset").findViewById(R.id.tv_theme_size).performClick();
        confirm();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // 500 coins are asked against a balance of 100.
                return "not enough coins".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // Ocean, for 30 coins: downloaded and put on.
        Thread.sleep(700);
        row(themes, "Ocean").findViewById(R.id.tv_theme_size).performClick();
        confirm();
        awaitCost(themes, "Ocean", shop.getString(R.string.using));
        // 100 - 30 = 70.
        assertEquals("70", coins.getText().toString());
        assertEquals("", ((TextView) row(themes, "Classic").findViewById(R.id.tv_cost)).getText().toString());

        // My themes: the default puts the app's own look back.
        ((TitleBar) shop.findViewById(R.id.titleBar)).getRightView().performClick();
        MyThemesActivity mine = next(MyThemesActivity.class);
        RecyclerView myThemes = (RecyclerView) mine.findViewById(R.id.recycler_view);
        awaitCost(myThemes, "Ocean", shop.getString(R.string.using));
        row(myThemes, "Classic").findViewById(R.id.sel_theme).performClick();
        awaitCost(myThemes, "Classic", shop.getString(R.string.using));
        assertEquals("", SkinManager.getInstance().getCurPluginPath());
    }
}
