/*
 * Exercises the settings screens against the stub server. Each test signs up fresh and opens
 * SettingActivity through settings(). Later steps return to that same settings screen and tap its
 * next row, waiting 700 ms between taps. Results are read both from what the screens show and from
 * the logged-in Account or the controllers, so each setting is checked where it is stored as well
 * as where it is seen. Asynchronous answers are awaited by polling a condition with AppFlow.await.
 */
package callara.client.android.petstar.ui.setting;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.SocialTestSupport.Result;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.store.local.sharepre.utils.SystemPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.guide.GuideActivity;
import callara.client.android.petstar.ui.login.EditPasswordActivity;
import callara.client.android.petstar.ui.login.StartActivity;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.message.ChatFlow;
import callara.client.android.petstar.ui.message.theme.ChoiceChatBackgroundCommActivity;
import callara.client.android.petstar.ui.person.ProfileFlow;
import callara.client.android.petstar.ui.setting.bind.OAuthAccountBindActivity;
import callara.client.android.petstar.ui.setting.invite.InviteFriendActivity;
import callara.client.android.uilibrary.switchbutton.SwitchButton;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.utils.Helper;
import callara.client.android.utils.java.BitUtils;

import java.util.concurrent.Callable;

import stubserver.CommonEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings from the me tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class SettingsFlowTest {

    private static SettingActivity settings(MainActivity main) throws Exception {
        // Taps the me tab's settings row and returns the SettingActivity that this tap started.
        View meTab = AppFlow.tab(main, MainActivity.TAB_ME).getView();
        meTab.findViewById(R.id.me_settings).performClick();
        return AppFlow.next(SettingActivity.class);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The cache's size and clearing it, inviting friends, the welcome pages, and logging out. */
    @Test
    public void cacheInviteAboutAndLogout() throws Exception {
        MainActivity main = AppFlow.signUp("Ann");
        final SettingActivity settings = settings(main);
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The size label is filled in only once the cache size has been worked out, and
                // its opening parenthesis is the sign of that.
                return text(settings.getWindow().getDecorView(), R.id.clear_size).startsWith("(");
            }
        });
        settings.findViewById(R.id.clear_cache_layout).performClick();
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The clear finishes asynchronously, so the toast is polled for instead of being
                // read at once.
                return PetStringUtil.getString(R.string.pet_text_101).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Spaces this tap 700 ms from the previous one, the same spacing the tally test uses to
        // get past a fast-click guard.
        Thread.sleep(700);
        settings.findViewById(R.id.invite_friend_layout).performClick();
        InviteFriendActivity invite = AppFlow.next(InviteFriendActivity.class);
        ProfileFlow.layout(invite.getWindow().getDecorView());
        // The shown code must be the logged-in account's own code; the length check on the next
        // line keeps the test from passing when both are empty.
        assertEquals(AccountManager.getInstance().getLoginAccount().getCode(), text(invite.getWindow().getDecorView(), R.id.invite_code));
        assertTrue(text(invite.getWindow().getDecorView(), R.id.invite_code).length() > 0);

        Thread.sleep(700);
        settings.findViewById(R.id.about_layout).performClick();
        AboutActivity about = AppFlow.next(AboutActivity.class);
        about.findViewById(R.id.welcome).performClick();
        // The about page's welcome row opens the guide pages.
        AppFlow.next(GuideActivity.class);

        Thread.sleep(700);
        settings.findViewById(R.id.logout_layout).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the logout lands on the start screen, and the account manager then holds a
        // visitor account.
        AppFlow.next(StartActivity.class);
        assertTrue(AccountManager.getInstance().getLoginAccount().isVistor());
    }

    /** My bound accounts (the mobile I signed up with; a third-party one cannot be had here) and a new password. */
    @Test
    public void boundAccountsAndPassword() throws Exception {
        MainActivity main = AppFlow.signUp("Ann");
        Account me = AccountManager.getInstance().getLoginAccount();
        final SettingActivity settings = settings(main);
        settings.findViewById(R.id.oauth_bind_layout).performClick();
        final OAuthAccountBindActivity binds = AppFlow.next(OAuthAccountBindActivity.class);
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return binds.findViewById(R.id.bind_mobile_account_layout).getVisibility() == View.VISIBLE;
            }
        });
        String mobile = me.getUserName();
        // The shown mobile keeps its first three characters and everything from index 7 on, with
        // indices 3 to 6 masked: an 11-digit 13812345678 shows as 138****5678.
        assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7), text(binds.getWindow().getDecorView(), R.id.bind_mobile_account_txt));
        // The mobile the account signed up with is shown with a disabled switch.
        assertFalse(binds.findViewById(R.id.bind_mobile).isEnabled());
        // Weibo answers that it is not there: the switch goes back off, nothing is bound
        binds.findViewById(R.id.bind_sina).performClick();
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The tap turns the switch on, so the poll waits until it reads unchecked again
                // after the failed attempt.
                return !((SwitchButton) binds.findViewById(R.id.bind_sina)).isChecked();
            }
        });
        assertEquals(View.GONE, binds.findViewById(R.id.bind_sina_account_layout).getVisibility());
        Result<java.util.List<callara.client.android.library.bean.BindAccount>> bound = new Result<>();
        // Asks the server directly, so the single bound account it counts is the mobile, with
        // nothing added for Weibo.
        UserController.getInstance().getBindAccountList(me, bound);
        assertEquals(1, bound.get().size());

        // a new password: a second entry that differs is refused
        Thread.sleep(700);
        settings.findViewById(R.id.edit_password_layout).performClick();
        final EditPasswordActivity password = AppFlow.next(EditPasswordActivity.class);
        AppFlow.type(password, R.id.old_password_edit, AppFlow.PASSWORD);
        AppFlow.type(password, R.id.new_password_password_edit, "newsecret1");
        AppFlow.type(password, R.id.again_new_password_password_edit, "newsecret2");
        ((TitleBar) password.findViewById(R.id.titleBar)).getRightView().performClick();
        // A second entry that differs is caught on the screen with this toast, before the matching
        // entry is typed in below.
        assertEquals(PetStringUtil.getString(R.string.pet_text_922), ShadowToast.getTextOfLatestToast());
        AppFlow.type(password, R.id.again_new_password_password_edit, "newsecret1");
        Thread.sleep(700);
        ((TitleBar) password.findViewById(R.id.titleBar)).getRightView().performClick();
        // The screen finishing is the sign that the change was accepted.
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return password.isFinishing();
            }
        });
        // After the login account is cleared, the new password alone must log the mobile back in
        // to the same uid.
        AccountManager.getInstance().clearLoginAccount();
        Result<Account> login = new Result<>();
        UserController.getInstance().login(AccountManager.getInstance().getLoginAccount(), Account.LOGIN_TYPE_MOBILE, mobile, "newsecret1",
                null, 0, "86", login);
        assertEquals(me.getUid(), login.get().getUid());
    }

    /** How videos play, in shares and in chats, kept apart; message notices saved on the server. */
    @Test
    public void playAndNoticeSettings() throws Exception {
        MainActivity main = AppFlow.signUp("Ann");
        SettingActivity settings = settings(main);
        settings.findViewById(R.id.video_play_layout).performClick();
        VideoPlaySettingActivity shares = AppFlow.next(VideoPlaySettingActivity.class);
        // Wi-Fi-only play is the starting choice for shares.
        assertTrue(((CheckBox) shares.findViewById(R.id.wifi_play)).isChecked());
        shares.findViewById(R.id.auto_play_layout).performClick();
        shares.findViewById(R.id.title_bar_left).performClick();
        // Choosing auto-play stores 1 in the account's share setting by the time the page is left
        // through its back button.
        assertEquals(1, AccountManager.getInstance().getLoginAccount().getVideoSharePlaySetting());

        Thread.sleep(700);
        settings.findViewById(R.id.comm_setting_layout).performClick();
        SettingCommActivity common = AppFlow.next(SettingCommActivity.class);
        common.findViewById(R.id.layout_video_play).performClick();
        VideoPlayMessageSettingActivity chats = AppFlow.next(VideoPlayMessageSettingActivity.class);
        assertTrue(((CheckBox) chats.findViewById(R.id.wifi_play)).isChecked());
        chats.findViewById(R.id.not_auto_play_layout).performClick();
        chats.findViewById(R.id.title_bar_left).performClick();
        Thread.sleep(700);
        common.findViewById(R.id.layout_chat_bg).performClick();
        ChoiceChatBackgroundCommActivity backgrounds = AppFlow.next(ChoiceChatBackgroundCommActivity.class);
        // Waits until the backgrounds page has its layout, then lays it out and searches it for
        // the entry that applies to all chats.
        AppFlow.await(() -> backgrounds.findViewById(R.id.chat_bg_comm_layout) != null);
        AppFlow.seeLaidOut(backgrounds, R.id.chat_bg_comm_layout);
        assertNotNull(ChatFlow.text(backgrounds.findViewById(R.id.chat_bg_comm_layout), backgrounds.getString(R.string.chat_background_for_all_chats)));
        Account account = AccountManager.getInstance().getLoginAccount();
        // Not-auto-play for chats stores 0 in the message setting while the share setting keeps
        // its 1, so the two settings are held apart.
        assertEquals(0, account.getVideoMessagePlaySetting());
        assertEquals(1, account.getVideoSharePlaySetting());

        Thread.sleep(700);
        settings.findViewById(R.id.msg_notice_layout).performClick();
        MessageNoticeSettingActivity notices = AppFlow.next(MessageNoticeSettingActivity.class);
        final boolean quiet = ((SwitchButton) notices.findViewById(R.id.quiet_switch)).isChecked();
        notices.findViewById(R.id.quiet_switch).performClick();
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Helper.int2Bytes splits the stored notice setting into bytes. Bit 0 of the
                // fourth byte is the bit the quiet switch flips, so the poll ends when it differs
                // from the switch's starting state.
                byte[] flags = Helper.int2Bytes(AccountManager.getInstance().getLoginAccount().getNoticeSetting());
                return BitUtils.checkBitValue(flags[3], 0) != quiet;
            }
        });
        // The switch shows the new state as well.
        assertTrue(((SwitchButton) notices.findViewById(R.id.quiet_switch)).isChecked() != quiet);
    }

    /**
     * The version check: up to date until the operator publishes a newer version, then its dialog shows the version's
     * notes and its button starts the apk's download. (No other test publishes a version.)
     */
    @Test
    public void aNewerVersionShowsItsNotesAndDownloadsItsApk() throws Exception {
        MainActivity main = AppFlow.signUp("Ann");
        final SettingActivity first = settings(main);
        AppFlow.await(new Callable<Boolean>() { // the tap does nothing until the version check has answered
            @Override
            public Boolean call() {
                // Tapping inside the poll repeats the check until the expected toast appears.
                first.findViewById(R.id.check_app_version_layout).performClick();
                return PetStringUtil.getString(R.string.pet_text_273).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // publishVersion returns the apk's URL, which the download request is compared with below;
        // the 2048 bytes serve only as the file's body.
        String apk = CommonEndpoints.get().publishVersion(311, "3.1.1", "Faster chats", false, "petstar-311.apk", new byte[2048]);
        // A fresh settings screen is opened so that the version check runs again and finds the
        // published version.
        first.finish();

        Thread.sleep(700);
        final SettingActivity settings = settings(main);
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The new-version icon shows once the check has found 3.1.1.
                return settings.findViewById(R.id.new_version_icon).getVisibility() == View.VISIBLE;
            }
        });
        Thread.sleep(700);
        settings.findViewById(R.id.check_app_version_layout).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog's content is the version's notes exactly as they were published.
        assertEquals("Faster chats", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        // The download id is kept in SystemPreferencesStore, and looking it up in the shadow
        // DownloadManager gives the request that was queued.
        long id = SystemPreferencesStore.getInstance().getDownloadApkId(settings);
        DownloadManager manager = (DownloadManager) settings.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(Uri.parse(apk), shadowOf(shadowOf(manager).getRequest(id)).getUri());
        assertEquals(PetStringUtil.getString(R.string.pet_text_643), ShadowToast.getTextOfLatestToast());
    }
}
