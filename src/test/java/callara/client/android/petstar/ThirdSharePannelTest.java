/*
 * Tests the share panel opened from a pet's card and from a share's detail, plus the settings' SMS
 * invite. petCard builds a fresh account with one pet that has a picture on the server and opens
 * that pet's card. share taps a title-bar button, waits for the ActionShareView fragment tagged
 * "actionShare" to show, and clicks a platform item in its dialog. Outcomes are read from the
 * latest toast, the latest MaterialDialog, ERROR logs tagged "ThirdShare", and the statistics
 * events with id 12095. later() spaces consecutive taps so the title bar does not drop them.
 */
package callara.client.android.petstar;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.SocialTestSupport;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.main.ShowFlow;
import callara.client.android.petstar.ui.pet.PetCardActivity;
import callara.client.android.petstar.ui.pet.PetFlow;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.setting.SettingActivity;
import callara.client.android.petstar.ui.setting.invite.InviteFriendActivity;
import callara.client.android.petstar.ui.shares.ShareDetailActivity;
import callara.client.android.sharelib.ActionShareView;
import callara.client.android.uilibrary.title.TitleBar;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.CommonEndpoints;
import stubserver.PetServicesEndpoints;
import stubserver.StubServer;
import stubserver.WebEndpoints;

import static callara.client.android.petstar.AppFlow.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing out through the share panel (of a pet's card, of a share's detail): each platform is
 * handed the content and, as no platform client is installed here, the panel says the share did
 * not go out; a text message (the settings' invite) goes to the system's message editor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class ThirdSharePannelTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once per class and not stopped here.
        StubServer.start();
    }

    /** The pet card of a new pet (with a picture on the server) of a new account: me tab, my pets, its space, its card. */
    private static PetCardActivity petCard(String owner, final String pet) throws Exception {
        MainActivity main = AppFlow.signUp(owner);
        // Breed id 11 registered here is the breed id passed to addPet below.
        PetServicesEndpoints.get().addBreed(11, PetBreedBean.RACE_ID_DOG, "Collie");
        // Stores four bytes on the server under the pet's name; the returned value is passed to
        // addPet as the pet's icon.
        String icon = WebEndpoints.get().addFile(pet + ".jpg", new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        SocialTestSupport.Result<Boolean> added = new SocialTestSupport.Result<>();
        PetController.getInstance().addPet(main.getLoginAccount(), pet, icon, 1, 11, "2020-1-2", null, added);
        // The pet must be on the server before its space is opened.
        assertTrue(added.get());
        // Position 0 is the new account's only pet.
        final PetSpaceActivity space = PetFlow.openSpace(main, 0);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The nickname matching shows the space has loaded this pet before its title bar
                // is tapped.
                return pet.equals(((TextView) space.findViewById(R.id.nickname)).getText().toString());
            }
        });
        later();
        ((TitleBar) space.findViewById(R.id.titleBar)).getRightView().performClick();
        return AppFlow.next(PetCardActivity.class);
    }

    /** A person's next tap comes a moment later (the title bar drops one that follows too fast). */
    private static void later() throws Exception {
        // Both the looper's clock and the wall clock move forward 700 ms, so the gap is there
        // whichever of the two measures it; due main-thread messages run during idleFor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        Thread.sleep(700);
    }

    private static ActionShareView shownPanel(final PetstarActivity activity) throws Exception {
        // A one-element array lets the anonymous Callable store the found fragment, since captured
        // locals must be effectively final.
        final ActionShareView[] panel = new ActionShareView[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                panel[0] = (ActionShareView) activity.getSupportFragmentManager().findFragmentByTag("actionShare");
                // Being attached is not enough: the panel must be showing before its dialog's
                // items can be clicked.
                return panel[0] != null && panel[0].isShowing();
            }
        });
        return panel[0];
    }

    /** Taps the card's share button and, on the panel it opens, the platform's item. */
    private static void share(PetCardActivity card, int item) throws Exception {
        later();
        ((TitleBar) card.findViewById(R.id.titleBar)).getRightView().performClick();
        // The item view is looked up inside the panel's dialog, not the activity's own layout.
        shownPanel(card).getDialog().findViewById(item).performClick();
    }

    private static String awaitToast() throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        String text = ShadowToast.getTextOfLatestToast();
        // Cleared so that the next call waits for a newer toast instead of returning this same
        // text again.
        ShadowToast.reset();
        return text;
    }

    private static String dialogContent() throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest dialog is checked; callers that expect a new dialog reset
                // ShadowDialog before tapping.
                return ShadowDialog.getLatestDialog() instanceof MaterialDialog;
            }
        });
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    @Test
    public void aPetCardGoesToEachPlatformAndThePanelSaysItDidNotGoOut() throws Exception {
        PetCardActivity card = petCard("Ann", "Bean");
        Context app = RuntimeEnvironment.getApplication();

        // Without a network the panel does not open.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be put back before the shares below, which need it.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ((TitleBar) card.findViewById(R.id.titleBar)).getRightView().performClick();
        assertEquals(app.getString(R.string.pet_text_1459), awaitToast());
        // The tap must not have added the panel fragment at all, not merely left it hidden.
        assertNull(card.getSupportFragmentManager().findFragmentByTag("actionShare"));
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // Weibo and QZone (after the pet's picture is fetched) answer that they are not there;
        // WeChat is checked first and a dialog says it is not installed.
        share(card, callara.client.android.sharelib.R.id.sina_layout);
        assertEquals(app.getString(R.string.pet_text_761), awaitToast());
        share(card, callara.client.android.sharelib.R.id.qq_zone_layout);
        assertEquals(app.getString(R.string.third_share_QQZone_QQClientNotExistException), awaitToast());
        share(card, callara.client.android.sharelib.R.id.wechat_layout);
        assertEquals(app.getString(R.string.pet_text_289), dialogContent());
    }

    @Test
    public void aShareOfTheFeedGoesToEachPlatformAndEachAnswerIsCounted() throws Exception {
        // The author's share gives the feed a row whose thumbnail opens its detail.
        Account author = ShowFlow.publisher("Rex on the beach");
        MainActivity main = AppFlow.signUp("Bob");
        long uid = main.getLoginAccount().getUid();
        ShowFlow.rowOf(main, author.getUid()).findViewById(R.id.thumb).performClick();
        final ShareDetailActivity detail = AppFlow.next(ShareDetailActivity.class);
        // The share button may be missing or hidden until the detail has loaded.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View share = detail.findViewById(R.id.share_text);
                return share != null && share.getVisibility() == View.VISIBLE;
            }
        });
        // The panel's items in its order (positions 0 to 4).
        int[] items = {callara.client.android.sharelib.R.id.sina_layout, callara.client.android.sharelib.R.id.qq_layout,
                callara.client.android.sharelib.R.id.qq_zone_layout, callara.client.android.sharelib.R.id.wechat_layout,
                callara.client.android.sharelib.R.id.wechat_circle_layout};
        List<String> wechatDialogs = new ArrayList<>();
        // Cleared so that failures() counts only errors from this loop.
        ShadowLog.clear();
        for (int i = 0; i < items.length; i++) {
            later();
            // Reset before each tap, so dialogContent waits for the dialog of this tap and not one
            // left from the tap before.
            ShadowDialog.reset();
            detail.findViewById(R.id.share_text).performClick();
            shownPanel(detail).getDialog().findViewById(items[i]).performClick();
            // (each after the share's picture is fetched) Weibo, QQ and QZone fail, WeChat is not installed
            if (i < 3) {
                // The expected count is copied into a final local for the anonymous class: at i =
                // 0 it waits for 1 failure, at i = 2 for 3.
                final int failed = i + 1;
                await(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return failures().size() == failed;
                    }
                });
            } else {
                // Positions 3 and 4, WeChat and its moments, each show the not-installed dialog.
                wechatDialogs.add(dialogContent());
            }
        }
        // The messages appear in tap order: Weibo, QQ, QZone.
        assertEquals("[share to weibo fail, share to qq fail, share to qzone fail]", failures().toString());
        String notInstalled = RuntimeEnvironment.getApplication().getString(R.string.pet_text_289);
        assertEquals("[" + notInstalled + ", " + notInstalled + "]", wechatDialogs.toString());
        // Each answer (WeChat, not installed, gives none) is counted as the panel's position's type: 0, 1, 2 as 3, 1, 2.
        awaitShareEvents(uid, "[{\"type\":3}, {\"type\":1}, {\"type\":2}]");
    }

    private static List<String> failures() {
        List<String> failures = new ArrayList<>();
        // Keeps only ERROR entries under the tag, in the order they were logged.
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("ThirdShare")) {
            if (log.type == Log.ERROR) {
                failures.add(log.msg);
            }
        }
        return failures;
    }

    /** The share events (12095) the statistics server has of this user, as their key values. */
    private static void awaitShareEvents(final long uid, final String expected) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> events = new ArrayList<>();
                for (JsonObject event : CommonEndpoints.get().statistics()) {
                    // Only events of this uid with id 12095 count; their keyValues are collected
                    // in the server's order.
                    if (event.get("uid").getAsLong() == uid && event.get("eventId").getAsInt() == 12095) {
                        events.add(event.get("keyValues").getAsString());
                    }
                }
                // The list must match exactly, count and order included.
                return events.toString().equals(expected);
            }
        });
    }

    @Test
    public void anInviteByTextMessageGoesToTheSystemsMessageEditor() throws Exception {
        MainActivity main = AppFlow.signUp("Cat");
        // Path to the invite list: the me tab's settings, then invite friends.
        AppFlow.tab(main, MainActivity.TAB_ME).getView().findViewById(R.id.me_settings).performClick();
        AppFlow.next(SettingActivity.class).findViewById(R.id.invite_friend_layout).performClick();
        InviteFriendActivity invite = AppFlow.next(InviteFriendActivity.class);
        RecyclerView list = (RecyclerView) invite.findViewById(R.id.invite_list);
        // RecyclerView returns null for a position that is not bound and laid out, so the list's
        // first row must already be on screen here.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.invite_friend_contact_layout).performClick();

        // Robolectric records the started intent; no message editor actually opens.
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // smsto: with no number leaves the recipient for the user to choose.
        assertEquals("smsto:", sms.getDataString());
        String text = sms.getStringExtra("sms_body");
        String code = main.getLoginAccount().getInviteCode();
        // The message text is the failure message. The code must be non-empty, since contains on
        // an empty string is always true and would pass without checking anything.
        assertTrue(text, code != null && !code.isEmpty() && text.contains(code)
                && text.contains(WebUrlConfig.getSiteIndexUrl(WebUrlConfig.SHARE_FROM_WEIBO)));
    }
}
