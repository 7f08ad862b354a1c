/*
 * Drives the person screens end to end on Robolectric against StubServer. Accounts are made
 * through ProfileFlow.otherUser and UserController before any screen opens. Then each step taps a
 * view, takes the next started screen from AppFlow.next, and polls with AppFlow.await until the
 * view shows the server's data. After each change the server state is checked again through
 * ProfileFlow.info, and reports are read back from CommonEndpoints. Results between screens are
 * handed over with ProfileFlow.returnResult.
 */
package callara.client.android.petstar.ui.person;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.google.gson.JsonObject;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.SocialTestSupport;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.person.other.OtherAttentionListActivity;
import callara.client.android.petstar.ui.person.other.ReportActivity;
import callara.client.android.petstar.ui.person.other.UserInfoSettingActivity;
import callara.client.android.petstar.ui.person.other.UserNoteSettingActivity;
import callara.client.android.petstar.ui.setting.SettingActivity;
import callara.client.android.petstar.ui.users.MyBlackUserListActivity;
import callara.client.android.petstar.ui.users.UsersListActivity;
import callara.client.android.uilibrary.stickylistheaders.StickyListHeadersAdapter;
import callara.client.android.uilibrary.switchbutton.SwitchButton;
import callara.client.android.uilibrary.title.TitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.CommonEndpoints;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A user's space: my own from the me tab's head, and a fan's from my fans list, where I follow him back, follow
 * him specially, give him a note and block him.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class UserSpaceFlowTest {

    @Test
    public void mySpaceAndAFanFollowedBackNotedAndBlocked() throws Exception {
        // Ann is signed up and logged in, and her account is the one every later call acts for.
        // The other users are made while the login is swapped away, and then it is restored.
        MainActivity main = AppFlow.signUp("Ann");
        final Account me = AccountManager.getInstance().getLoginAccount();
        // following others asks for an avatar first
        SocialTestSupport.Result<Boolean> avatar = new SocialTestSupport.Result<>();
        // get() waits for the update before Bob and Cid are made.
        UserController.getInstance().updateAvatar(me, null, StubServer.host() + "/ann.png", avatar);
        avatar.get();
        // Bob and then Cid each register and follow Ann, so Ann has two fans and follows nobody.
        // Bob is kept for the checks on his space.
        final Account bob = ProfileFlow.otherUser(me, "Bob", me);
        ProfileFlow.otherUser(me, "Cid", me);

        View meTab = AppFlow.tab(main, MainActivity.TAB_ME).getView();
        meTab.findViewById(R.id.me_head_layout).performClick();
        final UserSpaceActivity mine = AppFlow.next(UserSpaceActivity.class);
        // The name and the fan count arrive separately, so the wait holds until both are there:
        // the name anywhere in the window and the count non-empty.
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ProfileFlow.texts(mine.getWindow().getDecorView()).contains("Ann")
                        && ((TextView) mine.findViewById(R.id.fans_num)).getText().length() > 0;
            }
        });
        final TextView fansNum = (TextView) mine.findViewById(R.id.fans_num);
        // The count ends with " 2", one for Bob and one for Cid. The text itself is the assert
        // message, so a failure shows what was there.
        assertTrue(fansNum.getText().toString(), fansNum.getText().toString().endsWith(" 2"));

        // my fans, and the newest one's space
        fansNum.performClick();
        final UsersListActivity fansList = AppFlow.next(UsersListActivity.class);
        final RecyclerView rows = (RecyclerView) fansList.findViewById(R.id.users_recycler_view);
        // The list loads from the server and gets rows only through a layout pass, so each poll
        // lays the window out again before counting.
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ProfileFlow.layout(fansList.getWindow().getDecorView());
                return rows.getChildCount() == 2;
            }
        });
        // Bob is expected first and Cid second, the order in which they followed Ann.
        assertEquals("Bob", ((TextView) rows.getChildAt(0).findViewById(R.id.nickname)).getText().toString());
        assertEquals("Cid", ((TextView) rows.getChildAt(1).findViewById(R.id.nickname)).getText().toString());
        rows.getChildAt(0).performClick();
        final UserSpaceActivity bobSpace = AppFlow.next(UserSpaceActivity.class);
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // his counts shown (the name comes from the fans row at once): a tap on follow before them finds no user
                return ProfileFlow.texts(bobSpace.getWindow().getDecorView()).contains("Bob")
                        && ((TextView) bobSpace.findViewById(R.id.fans_num)).getText().toString().endsWith(" 0");
            }
        });
        // follow him back: we are friends
        bobSpace.findViewById(R.id.isAttention).performClick();
        // Bob's fan count rising from 0 to 1 shows Ann's follow took effect before the button text
        // is read.
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) bobSpace.findViewById(R.id.fans_num)).getText().toString().endsWith(" 1");
            }
        });
        assertEquals(PetStringUtil.getString(R.string.pet_text_301), ((TextView) bobSpace.findViewById(R.id.isAttention)).getText().toString());

        // his settings: follow him specially, note him, block him
        ((TitleBar) bobSpace.findViewById(R.id.titleBar)).getRightView().performClick();
        // The settings screen opens with attention_text reading pet_text_1113 while Ann and Bob
        // follow each other.
        final UserInfoSettingActivity settings = AppFlow.next(UserInfoSettingActivity.class);
        assertEquals(PetStringUtil.getString(R.string.pet_text_1113), ((TextView) settings.findViewById(R.id.attention_text)).getText().toString());
        // Turning on the special switch asks for confirmation first. pet_text_602 as the latest
        // toast marks success, and then the server is asked whether Bob is special to Ann.
        settings.findViewById(R.id.special_checkbox).performClick();
        ProfileFlow.confirm();
        ProfileFlow.awaitToast(R.string.pet_text_602);
        assertTrue(ProfileFlow.info(me, bob).user.isSpecial());

        settings.findViewById(R.id.set_user_note).performClick();
        UserNoteSettingActivity note = AppFlow.next(UserNoteSettingActivity.class);
        // The note is typed with spaces around it and shown as "Bobby", so it is trimmed on its
        // way to the settings screen.
        AppFlow.type(note, R.id.edit, " Bobby ");
        ((TitleBar) note.findViewById(R.id.titleBar)).getRightView().performClick();
        // The note screen's result reaches settings only through this hand-over.
        ProfileFlow.returnResult(settings, note);
        assertEquals("Bobby", ((TextView) settings.findViewById(R.id.user_note)).getText().toString());

        settings.findViewById(R.id.report).performClick();
        ReportActivity report = AppFlow.next(ReportActivity.class);
        // Choosing textview3 is expected to go out as reportType 3, with the typed text as
        // content.
        report.findViewById(R.id.textview3).performClick();
        AppFlow.type(report, R.id.edit_view, "rude pictures");
        report.findViewById(R.id.submit).performClick();
        ProfileFlow.awaitToast(R.string.pet_text_1096);
        // The last report StubServer received is the one just sent. Its fields are checked against
        // Bob's uid, the type and the text.
        JsonObject sent = CommonEndpoints.get().reports().get(CommonEndpoints.get().reports().size() - 1);
        assertEquals(bob.getUid(), sent.get("targetId").getAsLong());
        assertEquals(3, sent.get("reportType").getAsInt());
        assertEquals("rude pictures", sent.get("content").getAsString());

        // Blocking also asks for confirmation. After the pet_text_110 toast the special switch is
        // off again and attention_text reads pet_text_300, so blocking undid both the special
        // follow and the follow.
        settings.findViewById(R.id.set_black_contact_checkbox).performClick();
        ProfileFlow.confirm();
        ProfileFlow.awaitToast(R.string.pet_text_110);
        assertTrue(!((SwitchButton) settings.findViewById(R.id.special_checkbox)).isChecked());
        assertEquals(PetStringUtil.getString(R.string.pet_text_300), ((TextView) settings.findViewById(R.id.attention_text)).getText().toString());

        // back in his space: the note names him, and I follow him no more
        settings.onBackPressed();
        ProfileFlow.returnResult(bobSpace, settings);
        assertEquals("Bobby", ((TitleBar) bobSpace.findViewById(R.id.titleBar)).getTitleView().getText().toString());
        // One fresh fetch from the server backs what the screens showed.
        UserInfoBean seen = ProfileFlow.info(me, bob);
        assertTrue(seen.isBlack());
        assertEquals("Bobby", seen.user.note);
        assertTrue(!seen.user.isAttentionOrFriend() && !seen.user.isSpecial());

        // the black list in my settings holds him; a long press unblocks him
        Thread.sleep(700);
        // The me tab's view found at the start of the test is used again to reach settings.
        meTab.findViewById(R.id.me_settings).performClick();
        SettingActivity setting = AppFlow.next(SettingActivity.class);
        setting.findViewById(R.id.black_user_layout).performClick();
        final MyBlackUserListActivity blacks = AppFlow.next(MyBlackUserListActivity.class);
        final RecyclerView blocked = (RecyclerView) blacks.findViewById(R.id.recycler_view);
        // The black list fills the same way as the fans list: lay out, then count, until exactly
        // one row is there.
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ProfileFlow.layout(blacks.getWindow().getDecorView());
                return blocked.getChildCount() == 1;
            }
        });
        assertEquals("Bob", ((TextView) blocked.getChildAt(0).findViewById(R.id.nickname)).getText().toString());
        blocked.getChildAt(0).performLongClick();
        // The long press shows a MaterialDialog menu. Its first item is chosen by calling
        // onItemSelected directly with position 0 and a bare View.
        MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
        menu.onItemSelected(menu, new View(blacks), 0, menu.getItems().get(0), false);
        // Success is read from the server, not the screen: the wait ends once info no longer
        // reports Bob as blocked.
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !ProfileFlow.info(me, bob).isBlack();
            }
        });
    }

    /** Another user's follows, seen from his space: first the users I follow too, then the others. */
    @Test
    public void anotherUsersFollowsShowTheOnesIFollowFirst() throws Exception {
        // Cid and Dan are made first, so that Bob can follow both of them when he is made.
        MainActivity main = AppFlow.signUp("Ann");
        Account me = AccountManager.getInstance().getLoginAccount();
        Account cid = ProfileFlow.otherUser(me, "Cid");
        Account dan = ProfileFlow.otherUser(me, "Dan");
        Account bob = ProfileFlow.otherUser(me, "Bob", cid, dan);
        // Ann follows Bob and Dan but not Cid. In Bob's follows, Dan is therefore one Ann follows
        // too and Cid is not.
        for (Account followed : new Account[]{bob, dan}) {
            SocialTestSupport.Result<Boolean> done = new SocialTestSupport.Result<>();
            UserController.getInstance().addFriend(me, followed.makeUserBean(), done);
            done.get();
        }

        View meTab = AppFlow.tab(main, MainActivity.TAB_ME).getView();
        meTab.findViewById(R.id.me_head_layout).performClick();
        final UserSpaceActivity mine = AppFlow.next(UserSpaceActivity.class);
        // Ann's follow count ends with " 2" once both follows show.
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) mine.findViewById(R.id.attention_num)).getText().toString().endsWith(" 2");
            }
        });
        mine.findViewById(R.id.attention_num).performClick();
        final UsersListActivity followed = AppFlow.next(UsersListActivity.class);
        final RecyclerView rows = (RecyclerView) followed.findViewById(R.id.users_recycler_view);
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ProfileFlow.layout(followed.getWindow().getDecorView());
                return rows.getChildCount() == 2;
            }
        });
        // Bob is expected on the first row of Ann's follows, and tapping that row opens his space.
        assertEquals("Bob", ((TextView) rows.getChildAt(0).findViewById(R.id.nickname)).getText().toString());
        rows.getChildAt(0).performClick();
        final UserSpaceActivity bobSpace = AppFlow.next(UserSpaceActivity.class);
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Bob's follow count of 2 is Cid and Dan.
                return ((TextView) bobSpace.findViewById(R.id.attention_num)).getText().toString().endsWith(" 2");
            }
        });
        bobSpace.findViewById(R.id.attention_num).performClick();
        final OtherAttentionListActivity his = AppFlow.next(OtherAttentionListActivity.class);
        // On this screen users_recycler_view is a ListView with sticky headers, not a
        // RecyclerView. So it is cast to ListView, and its adapter supplies the headers.
        final ListView list = (ListView) his.findViewById(R.id.users_recycler_view);
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ProfileFlow.layout(his.getWindow().getDecorView());
                // The wait asks for at least two children, not an exact count, and only the first
                // two are read after it.
                return list.getChildCount() >= 2;
            }
        });
        StickyListHeadersAdapter adapter = (StickyListHeadersAdapter) list.getAdapter();
        // Dan comes first as one Ann follows too, and Cid second. The headers for rows 0 and 1
        // must read attention_common_title and attention_other_title, one section each.
        assertEquals("Dan", ((TextView) list.getChildAt(0).findViewById(R.id.nickname)).getText().toString());
        assertEquals("Cid", ((TextView) list.getChildAt(1).findViewById(R.id.nickname)).getText().toString());
        assertEquals(PetStringUtil.getString(R.string.attention_common_title),
                ((TextView) adapter.getHeaderView(0, null, list).findViewById(R.id.sticky_title)).getText().toString());
        assertEquals(PetStringUtil.getString(R.string.attention_other_title),
                ((TextView) adapter.getHeaderView(1, null, list).findViewById(R.id.sticky_title)).getText().toString());
    }
}
