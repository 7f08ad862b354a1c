/*
 * Adds pets through the me tab's pet list under Robolectric, with the stub server and fake media
 * devices behind it. The add row follows the pets: it is cell 0 when there are no pets and cell 1
 * after one is added. A full add is built from helpers, where fill calls avatar, the name, breed,
 * the girl row and birthday. Screens started for a result report back only when handBack passes
 * their result to the starter, because the test feeds these results in itself. Avatar and breed
 * each pass through two screens, and results are handed back innermost first. Races are registered
 * once per class loading through a static flag, while breeds are added again before every test.
 */
package callara.client.android.petstar.ui.pet.me;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.media.MediaDevices;
import callara.client.android.media.gallery.MultiMediaSelectorActivity;
import callara.client.android.media.photo.outside.CropImageActivity;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.person.me.MyPetListActivity;
import callara.client.android.petstar.ui.pet.PetBreedChoiceOneActivity;
import callara.client.android.petstar.ui.pet.PetBreedChoiceTwoActivity;
import callara.client.android.petstar.ui.pet.PetFlow;
import callara.client.android.uilibrary.picker.CharacterPickerView;
import callara.client.android.uilibrary.widget.RoundLetterView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.PetServicesEndpoints;
import stubserver.StubServer;

import static callara.client.android.media.MediaDevices.tap;
import static callara.client.android.petstar.AppFlow.await;
import static callara.client.android.petstar.AppFlow.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My pets, from the me tab: each pet added through the add row (avatar picked from the gallery and
 * cut, name, breed chosen by race, gender, birthday; the avatar is asked for first) is listed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class MyPetsTest {

    /**
     * Static, so it outlives each test instance; the races are added only by the first setUp,
     * while the breeds below are added every time.
     */
    private static boolean sRaces;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        MediaDevices.setUp();
        if (!sRaces) {
            sRaces = true;
            PetServicesEndpoints.get().addRace(PetBreedBean.RACE_ID_DOG, "Dog");
            PetServicesEndpoints.get().addRace(PetBreedBean.RACE_ID_CAT, "Cat");
        }
        // Collie is given the colour #e8655a, which the first test reads back from the row's breed
        // tag. Persian is given no colour.
        PetServicesEndpoints.get().addBreed(11, PetBreedBean.RACE_ID_DOG, "Collie", "#e8655a");
        PetServicesEndpoints.get().addBreed(21, PetBreedBean.RACE_ID_CAT, "Persian");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void twoPetsAddedFromMyPetsAreListed() throws Exception {
        // The fake gallery holds one red picture, which avatar picks as grid cell 0.
        MediaDevices.addPicture("rex.jpg", MediaDevices.red());
        MainActivity main = AppFlow.signUp("Owner");
        View me = AppFlow.tab(main, MainActivity.TAB_ME).getView();
        me.findViewById(R.id.me_pets).performClick();
        MyPetListActivity list = next(MyPetListActivity.class);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.pets_recycler_view);
        // With no pets yet, cell 0 is the add row; once Rex is listed, the add row moves to cell
        // 1.
        tap(MediaDevices.cell(rows, 0));
        final AddPetActivity add = next(AddPetActivity.class);
        // Done on an empty form is refused with the toast pet_text_409.
        tap(add.findViewById(R.id.done_button));
        assertEquals("pet_text_409", ShadowToast.getTextOfLatestToast());
        fill(add, "Rex", "Dog", "Collie");
        // Waits for the add screen to finish, then hands its result to the list so that the new
        // pet is shown.
        handBack(list, add);

        tap(MediaDevices.cell(rows, 1));
        AddPetActivity second = next(AddPetActivity.class);
        fill(second, "Tom", "Cat", "Persian");
        handBack(list, second);

        List<PetBean> pets = AccountManager.getInstance().getLoginAccount().getPets();
        assertEquals(2, pets.size());
        assertEquals("Rex", pets.get(0).name);
        assertEquals(11, pets.get(0).breed.id);
        // Gender 2 follows from fill tapping girl_layout.
        assertEquals(2, pets.get(0).gender);
        // The stored birthday must equal 2020-3-7 at midnight in the default time zone, as
        // SimpleDateFormat parses it.
        assertEquals(new SimpleDateFormat("yyyy-M-d").parse("2020-3-7").getTime(), pets.get(0).birthday);
        // The stored icon is an http address.
        assertTrue(pets.get(0).icon.startsWith("http"));
        assertEquals("Persian", pets.get(1).breed.name);
        assertEquals("Rex", ((TextView) MediaDevices.cell(rows, 0).findViewById(R.id.nickname)).getText().toString());
        assertEquals("Tom", ((TextView) MediaDevices.cell(rows, 1).findViewById(R.id.nickname)).getText().toString());
        RoundLetterView tag = (RoundLetterView) MediaDevices.cell(rows, 0).findViewById(R.id.type);
        assertEquals("Collie", tag.getTitleText());
        // PetFlow.seeBreedTag checks the row's tag against Collie's colour registered in setUp.
        PetFlow.seeBreedTag(tag, Color.parseColor("#e8655a"));
        // The count is two pets plus the add row.
        assertEquals(3, rows.getAdapter().getItemCount());
    }

    @Test
    public void theAddScreenAsksForAvatarNameBreedAndBirthdayInTurn() throws Exception {
        MediaDevices.addPicture("rex.jpg", MediaDevices.red());
        MainActivity main = AppFlow.signUp("Owner");
        AppFlow.tab(main, MainActivity.TAB_ME).getView().findViewById(R.id.me_pets).performClick();
        MyPetListActivity list = next(MyPetListActivity.class);
        tap(MediaDevices.cell((RecyclerView) list.findViewById(R.id.pets_recycler_view), 0));
        AddPetActivity add = next(AddPetActivity.class);
        AppFlow.type(add, R.id.petname_edit, "Rex");
        breed(add, "Dog", "Collie");
        birthday(add);
        tap(add.findViewById(R.id.done_button));
        // Reaching this toast needs only the avatar to be missing, since name, breed and birthday
        // are already filled.
        assertEquals("pet_text_409", ShadowToast.getTextOfLatestToast()); // the avatar first

        avatar(add);
        // A name of only spaces is refused with the toast pet_text_1428, the same as an empty
        // name.
        AppFlow.type(add, R.id.petname_edit, "   ");
        tap(add.findViewById(R.id.done_button));
        assertEquals("pet_text_1428", ShadowToast.getTextOfLatestToast());

        // A fresh add screen, so the breed and birthday chosen above are gone and only the avatar
        // and name are set again.
        AddPetActivity second = restart(list, add);
        avatar(second);
        AppFlow.type(second, R.id.petname_edit, "Rex");
        tap(second.findViewById(R.id.done_button));
        // With an avatar and a name but no breed, the toast is pet_text_641; with a breed added,
        // it becomes pet_text_1333.
        assertEquals("pet_text_641", ShadowToast.getTextOfLatestToast());
        breed(second, "Dog", "Collie");
        tap(second.findViewById(R.id.done_button));
        assertEquals("pet_text_1333", ShadowToast.getTextOfLatestToast());
        // After every refused done, the screen stays open and the account still holds no pets.
        assertFalse(second.isFinishing());
        assertEquals(0, AccountManager.getInstance().getLoginAccount().getPets().size());
    }

    @Test
    public void myPetsTurnedSidewaysShowOneList() throws Exception {
        MainActivity main = AppFlow.signUp("Turner");
        AppFlow.tab(main, MainActivity.TAB_ME).getView().findViewById(R.id.me_pets).performClick();
        // The list gets its own controller, built from the intent the me tab started, so the test
        // can call recreate on it.
        ActivityController<MyPetListActivity> pets = Robolectric.buildActivity(MyPetListActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        // recreate rebuilds the activity the way a configuration change does. Afterwards the
        // fragment manager must hold exactly one fragment, not a restored one alongside a new one.
        pets.recreate();
        assertEquals(1, pets.get().getSupportFragmentManager().getFragments().size());
    }

    /** Back to my pets and its add row again. */
    private static AddPetActivity restart(MyPetListActivity list, AddPetActivity add) throws Exception {
        // The back press finishes the add screen, and handBack then passes whatever result it left
        // back to the list.
        add.onBackPressed();
        handBack(list, add);
        tap(MediaDevices.cell((RecyclerView) list.findViewById(R.id.pets_recycler_view), 0));
        return next(AddPetActivity.class);
    }

    /** The Activity a screen started for a result gets it back once the started screen closes. */
    private static void handBack(Activity from, final Activity started) throws Exception {
        // The started screen sets its result before finishing, so waiting for isFinishing ensures
        // the result is there to copy.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return started.isFinishing();
            }
        });
        // Takes the starter's pending started-for-result intent so the result matches its request,
        // then passes on the finished screen's result code and data.
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
                shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    /** The row of a race or breed by its name. */
    private static int position(AdapterView<?> list, String name) throws Exception {
        // Reads each item's public field "name" by reflection, so races and breeds of any bean
        // class can be found. An item without that field throws NoSuchFieldException, and a name
        // found on no row fails with an AssertionError.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (name.equals(item.getClass().getField("name").get(item))) {
                return i;
            }
        }
        throw new AssertionError("no " + name);
    }

    private static void fill(AddPetActivity add, String name, String race, String breed) throws Exception {
        avatar(add);
        AppFlow.type(add, R.id.petname_edit, name);
        breed(add, race, breed);
        tap(add.findViewById(R.id.girl_layout));
        birthday(add);
        tap(add.findViewById(R.id.done_button));
    }

    /** The avatar: picked from the gallery and cut. */
    private static void avatar(AddPetActivity add) throws Exception {
        // The image opens an action sheet, shown once the main looper is idled.
        tap(add.findViewById(R.id.profile_image));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet's buttons are reached through the cancel button's parent. Child 1 is the entry
        // that starts the gallery, as the next() call that follows expects.
        ViewGroup buttons = (ViewGroup) sheet.findViewById(callara.client.android.uilibrary.R.id.actionsheet_cancel_button_id).getParent();
        buttons.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MultiMediaSelectorActivity gallery = next(MultiMediaSelectorActivity.class);
        // Picks grid cell 0, the picture the test added.
        tap(MediaDevices.cell((RecyclerView) gallery.findViewById(yourpet.client.android.R.id.media_grid), 0));
        // The gallery's result goes to the add screen, which then starts the crop screen.
        handBack(add, gallery);
        final CropImageActivity crop = next(CropImageActivity.class);
        // Waits until the latest dialog is gone or hidden, so the confirm tap reaches the crop
        // screen itself.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        tap(crop.findViewById(yourpet.client.android.R.id.title_bar_right));
        // The cut image is handed back to the add screen, completing the avatar.
        handBack(add, crop);
    }

    private static void breed(AddPetActivity add, String race, String breed) throws Exception {
        tap(add.findViewById(R.id.breed_layout));
        PetBreedChoiceOneActivity one = next(PetBreedChoiceOneActivity.class);
        // Races are loaded into the adapter after the screen opens, so the item click waits until
        // at least one row is present.
        final AdapterView<?> races = (AdapterView<?>) one.findViewById(R.id.breed_recycler_view);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return races.getAdapter().getCount() > 0;
            }
        });
        shadowOf(races).performItemClick(position(races, race));
        // Choosing a race opens the second screen, whose breed list is likewise waited for before
        // a breed is clicked.
        PetBreedChoiceTwoActivity two = next(PetBreedChoiceTwoActivity.class);
        final AdapterView<?> breeds = (AdapterView<?>) two.findViewById(R.id.breed_recycler_view);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return breeds.getAdapter().getCount() > 0;
            }
        });
        shadowOf(breeds).performItemClick(position(breeds, breed));
        // Two's result goes to one first, because one only finishes, and so reports to the add
        // screen, after receiving the breed.
        handBack(one, two);
        handBack(add, one);
    }

    /** 2020-3-7 */
    private static void birthday(AddPetActivity add) throws Exception {
        // The picker pop-up is shown after 200 ms of main-looper time and is then taken as the
        // application's latest pop-up window.
        tap(add.findViewById(R.id.birthday_layout));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((CharacterPickerView) popup.getContentView().findViewById(R.id.picker)).setSelectOptions(2020 - 1900, 2, 6);
        // The options set just above are year minus 1900, a zero-based month and a zero-based day,
        // so 120, 2, 6 gives 2020-3-7. Done writes that date into the form.
        tap(popup.getContentView().findViewById(R.id.done));
    }
}
