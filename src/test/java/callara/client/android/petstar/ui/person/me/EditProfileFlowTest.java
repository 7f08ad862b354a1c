/*
 * Drives the profile editors under Robolectric and checks each change twice: on the screen that
 * opened the editor, and in the user info read back from the server through ProfileFlow.myInfo.
 * Each test signs up a fresh user. The second and third tests start the stub server first, so that
 * the seeded cover and occupation group exist when the app loads them. Views are created lazily,
 * so the polls through AppFlow.await force a layout before they count rows. Finished editors hand
 * their results back through returnResult, or save as their controller is paused and stopped.
 */
package callara.client.android.petstar.ui.person.me;

import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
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
import callara.client.android.petstar.ui.person.ChoiceUserInfoBackgroundActivity;
import callara.client.android.petstar.ui.person.ProfileFlow;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.uilibrary.picker.CharacterPickerView;
import callara.client.android.uilibrary.title.TitleBar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import stubserver.CommonEndpoints;
import stubserver.PetServicesEndpoints;
import stubserver.StubServer;
import stubserver.UserEndpoints;

import static callara.client.android.petstar.ui.person.ProfileFlow.layout;
import static callara.client.android.petstar.ui.person.ProfileFlow.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Editing my profile from my space: nickname, gender, signature, city and avatar reach the server and the screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class EditProfileFlowTest {

    @Test
    public void editorsChangeMyProfile() throws Exception {
        MainActivity main = AppFlow.signUp("Ann");
        Account me = AccountManager.getInstance().getLoginAccount();
        final AccountInfoActivity profile = ProfileFlow.openProfile(main);
        // Waiting for the signed-up nickname shows the profile has loaded before any editor is
        // opened.
        ProfileFlow.awaitText(profile.getWindow().getDecorView(), R.id.nickname, "Ann");

        // nickname: an empty one is refused, then a new one is taken
        profile.findViewById(R.id.name_layout).performClick();
        EditNickNameActivity nickname = AppFlow.next(EditNickNameActivity.class);
        // A nickname of only spaces is refused with toast pet_text_797, and the editor stays open
        // for the next attempt.
        AppFlow.type(nickname, R.id.edit, "  ");
        ((TitleBar) nickname.findViewById(R.id.titleBar)).getRightView().performClick();
        assertEquals(PetStringUtil.getString(R.string.pet_text_797), ShadowToast.getTextOfLatestToast());
        AppFlow.type(nickname, R.id.edit, "Annie");
        Thread.sleep(700);
        ((TitleBar) nickname.findViewById(R.id.titleBar)).getRightView().performClick();
        // A valid nickname closes the editor as soon as it is saved, while the profile's label
        // changes later and is polled for.
        assertTrue(nickname.isFinishing());
        ProfileFlow.awaitText(profile.getWindow().getDecorView(), R.id.nickname, "Annie");

        // gender: a tap on a row saves it
        Thread.sleep(700);
        profile.findViewById(R.id.gender_layout).performClick();
        EditGenderActivity gender = AppFlow.next(EditGenderActivity.class);
        // A tap on the row saves at once with no title-button tap, and the profile is expected to
        // show pet_text_938.
        gender.findViewById(R.id.boy_layout).performClick();
        ProfileFlow.awaitText(profile.getWindow().getDecorView(), R.id.gender, PetStringUtil.getString(R.string.pet_text_938));

        // signature
        Thread.sleep(700);
        profile.findViewById(R.id.sign_layout).performClick();
        EditSignActivity sign = AppFlow.next(EditSignActivity.class);
        AppFlow.type(sign, R.id.edit, "I love dogs");
        ((TitleBar) sign.findViewById(R.id.titleBar)).getRightView().performClick();
        ProfileFlow.awaitText(profile.getWindow().getDecorView(), R.id.sign, "I love dogs");

        // city: a province, then one of its cities
        Thread.sleep(700);
        profile.findViewById(R.id.city_layout).performClick();
        final EditLocationActivity location = AppFlow.next(EditLocationActivity.class);
        // The id mentions a recycler view, but the view is a ListView holding the provinces.
        final ListView provinces = (ListView) location.findViewById(R.id.cities_recycler_view);
        // The wait needs more than two provinces so that position 2 exists when it is clicked.
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                layout(location.getWindow().getDecorView());
                return provinces.getAdapter().getCount() > 2;
            }
        });
        // Clicks the third province (view, position 2, id 0), which opens the city chooser.
        provinces.performItemClick(provinces.getChildAt(2), 2, 0);
        final ChoiceCityActivity cities = AppFlow.next(ChoiceCityActivity.class);
        final ListView cityList = (ListView) cities.findViewById(R.id.cities_recycler_view);
        // The city list is read after a single layout pass with no waiting, so its rows are
        // expected as soon as the screen opens.
        layout(cities.getWindow().getDecorView());
        // The first city's name is captured before the click so the profile label can be compared
        // with it later.
        String cityName = ((TextView) cityList.getChildAt(0).findViewById(R.id.name)).getText().toString();
        cityList.performItemClick(cityList.getChildAt(0), 0, 0);
        // Results travel back innermost first, from the city chooser to the province screen, then
        // from the province screen to the profile; in the other order the profile would receive
        // nothing new.
        returnResult(location, cities);
        returnResult(profile, location);
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) profile.findViewById(R.id.location)).getText().toString().length() > 0;
            }
        });
        // Only the ending of the label is checked against the chosen city.
        assertTrue(((TextView) profile.findViewById(R.id.location)).getText().toString().endsWith(cityName));

        // avatar: the picked picture is uploaded and becomes my icon
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 7, 7, 7});
        }
        // Calling the picker callback directly skips the picker UI and starts the upload.
        profile.onPickerImage(Uri.fromFile(picture));
        // A one-slot array lets the Callable keep the account it last read for the assertion at
        // the end.
        final Account[] now = new Account[1];
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The login account is fetched anew on every poll rather than reusing the one
                // captured at sign-up.
                now[0] = AccountManager.getInstance().getLoginAccount();
                return now[0].hasAvatar();
            }
        });

        // The server's info is read with the account captured right after sign-up.
        UserInfoBean info = ProfileFlow.myInfo(me);
        assertEquals("Annie", info.user.nickName);
        assertTrue(info.user.isBoy());
        assertEquals("I love dogs", info.user.signText);
        // Only that some city id was stored is checked, not which one.
        assertTrue(info.user.cityId > 0);
        // The icon on the server must match the avatar the local account holds after the upload.
        assertEquals(now[0].getAvatar(), info.user.icon);
    }

    /** The cover of my space: one of the pictures on offer, chosen from my space's head. */
    @Test
    public void coverChosenFromThePicturesOnOffer() throws Exception {
        // The server is started before seeding, and sign-up comes after it so the app sees the
        // added cover.
        StubServer.start();
        // addFile returns the served URL, which is used both to seed the cover and to check the
        // saved result.
        String url = CommonEndpoints.get().addFile("sea.png", new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        UserEndpoints.get().addCover(url, url);
        MainActivity main = AppFlow.signUp("Ann");
        Account me = AccountManager.getInstance().getLoginAccount();
        // The head of the me tab opens the user's own space.
        View meTab = AppFlow.tab(main, MainActivity.TAB_ME).getView();
        meTab.findViewById(R.id.me_head_layout).performClick();
        final UserSpaceActivity mine = AppFlow.next(UserSpaceActivity.class);
        // The isAttention label reading pet_text_448 is taken as the sign that the space has
        // loaded.
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PetStringUtil.getString(R.string.pet_text_448).equals(((TextView) mine.findViewById(R.id.isAttention)).getText().toString());
            }
        });
        ((ViewPager) mine.findViewById(R.id.view_pager)).getChildAt(0).performClick();
        // Running the main looper lets the action sheet opened by the pager tap appear before it
        // is looked up.
        ShadowLooper.idleMainLooper();
        // The sheet's buttons are reached through the cancel button's parent, and child 0, the
        // first action, opens the cover chooser.
        ViewGroup buttons = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.actionsheet_cancel_button_id).getParent();
        buttons.getChildAt(0).performClick();
        final ChoiceUserInfoBackgroundActivity covers = AppFlow.next(ChoiceUserInfoBackgroundActivity.class);
        final RecyclerView grid = (RecyclerView) covers.findViewById(R.id.background_grid_recycler_view);
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                layout(covers.getWindow().getDecorView());
                return grid.getAdapter().getItemCount() == 4; // the picture buttons, the default cover, the one on offer, the foot
            }
        });
        // Robolectric starts no services: FileDownloader's own (in-process) one is started here.
        AppFlow.startDownloader();
        // By the order noted above, child 2 is the cover on offer, and the chooser finishes once
        // the choice is done.
        grid.getChildAt(2).performClick();
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return covers.isFinishing();
            }
        });
        // The chosen URL must reach both the server's info and the local login account.
        assertEquals(url, ProfileFlow.myInfo(me).cover);
        assertEquals(url, AccountManager.getInstance().getLoginAccount().getCover());
    }

    /** The editors that offer a list: relationship, star sign and occupation; the choice is saved as the editor closes. */
    @Test
    public void listEditorsSaveTheChosenEntry() throws Exception {
        StubServer.start();
        // The group's entries are expected to take consecutive ids from 301, so Groomer, the
        // second, is saved as 302 below.
        PetServicesEndpoints.get().addOccupationGroup(300, "Animals", 301, "Vet", "Groomer", "Trainer");
        MainActivity main = AppFlow.signUp("Ann");
        Account me = AccountManager.getInstance().getLoginAccount();
        final AccountInfoActivity profile = ProfileFlow.openProfile(main);

        profile.findViewById(R.id.affective_layout).performClick();
        // The controller is kept so the test can pause and stop the editor, and the choice is
        // saved as it closes.
        ActivityController<EditAffectiveActivity> affective = ProfileFlow.nextController(EditAffectiveActivity.class);
        ListView affectives = (ListView) affective.get().findViewById(R.id.recycler_view);
        layout(affective.get().getWindow().getDecorView());
        // Row 1 is expected to be stored as 2, because the saved value is the position plus one.
        affectives.getChildAt(1).findViewById(R.id.choose_layout).performClick();
        affective.pause().stop();
        ProfileFlow.awaitText(profile.getWindow().getDecorView(), R.id.affective, EditAffectiveActivity.sAffectiveStr[1]);

        Thread.sleep(700);
        profile.findViewById(R.id.horoscope_layout).performClick();
        ActivityController<EditHoroscopeActivity> horoscope = ProfileFlow.nextController(EditHoroscopeActivity.class);
        ListView signs = (ListView) horoscope.get().findViewById(R.id.recycler_view);
        layout(horoscope.get().getWindow().getDecorView());
        signs.getChildAt(4).findViewById(R.id.choose_layout).performClick();
        // This editor finishes itself on the tap, yet it is still paused and stopped so that the
        // save runs.
        assertTrue(horoscope.get().isFinishing());
        horoscope.pause().stop();
        // Row 4 maps to stored value 5, following the same position plus one rule as above.
        ProfileFlow.awaitText(profile.getWindow().getDecorView(), R.id.horoscope, EditHoroscopeActivity.sHoroscopeStr[4]);

        // the occupations came with the main screen, from the server
        Thread.sleep(700);
        profile.findViewById(R.id.occupation_layout).performClick();
        final EditOccupationActivity occupation = AppFlow.next(EditOccupationActivity.class);
        // The jobs of the seeded group appear in this second list, and the wait expects all three
        // rows.
        final ListView jobs = (ListView) occupation.findViewById(R.id.recycler_view_2);
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                layout(occupation.getWindow().getDecorView());
                return jobs.getChildCount() == 3;
            }
        });
        assertEquals("Groomer", ((TextView) jobs.getChildAt(1).findViewById(R.id.name)).getText().toString());
        // The tap on Groomer's row closes the editor and updates the profile label.
        jobs.getChildAt(1).findViewById(R.id.rl_layout).performClick();
        ProfileFlow.awaitText(profile.getWindow().getDecorView(), R.id.occupation, "Groomer");

        // how long I have kept pets: three months on the wheel
        Thread.sleep(700);
        profile.findViewById(R.id.pet_feed_year_layout).performClick();
        PopupWindow months = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((CharacterPickerView) months.getContentView().findViewById(R.id.picker)).setSelectOptions(2);
        months.getContentView().findViewById(R.id.done).performClick();
        ProfileFlow.awaitText(profile.getWindow().getDecorView(), R.id.pet_feed_year_text, 3 + PetStringUtil.getString(R.string.pet_text_1127));

        UserInfoBean info = ProfileFlow.myInfo(me);
        assertEquals(3, info.petLife);
        assertEquals(2, info.affective);
        assertEquals(5, info.horoscope);
        assertEquals(302, info.occupation);
    }
}
