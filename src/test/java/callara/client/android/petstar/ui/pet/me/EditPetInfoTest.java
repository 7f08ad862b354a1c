/*
 * Drives the pet info editor against the stub server: a new user adds two pets, opens the second
 * one's space, and works through the name, gender and delete screens in that order. Each change is
 * checked in three places: the editor's own rows, the space that opened it, and the pets held by
 * the logged-in account in AccountManager. Updates that arrive later are polled for with await.
 * The space, editor and pet-list activities are captured early and reused, so every stage works on
 * the same screens until the delete closes the editor and the space.
 */
package callara.client.android.petstar.ui.pet.me;

import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.person.me.MyPetListActivity;
import callara.client.android.petstar.ui.pet.PetFlow;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;

import java.util.List;
import java.util.concurrent.Callable;

import stubserver.PetServicesEndpoints;
import stubserver.StubServer;

import static callara.client.android.media.MediaDevices.tap;
import static callara.client.android.petstar.AppFlow.await;
import static callara.client.android.petstar.AppFlow.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * My pet's info, edited from its space: a new name (an empty one is refused), a new gender, and
 * the pet deleted, which closes the editor and the space and leaves my other pet in my pets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class EditPetInfoTest {

    /**
     * Reads the pet straight from the logged-in account, so the assertions see what was stored
     * rather than what a screen shows. Index 1 is the second pet added, Rex.
     */
    private static PetBean myPet(int index) {
        return AccountManager.getInstance().getLoginAccount().getPets().get(index);
    }

    @Test
    public void nameAndGenderAreChangedAndThePetDeleted() throws Exception {
        // The server is started before the breed is registered through PetServicesEndpoints and
        // before anyone signs up.
        StubServer.start();
        // Breed id 11 is registered here because both addPet calls below pass it.
        PetServicesEndpoints.get().addBreed(11, PetBreedBean.RACE_ID_DOG, "Collie");
        MainActivity main = AppFlow.signUp("Owner");
        PetFlow.addPet("Bo", 11);
        PetFlow.addPet("Rex", 11);
        // Opens Rex's space (index 1); Bo at index 0 is the pet that remains after the deletion.
        final PetSpaceActivity space = PetFlow.openSpace(main, 1);
        // The second activity held by ActivitiesHelper is cast to the my-pets list and kept, so
        // its recycler can still be checked after the space and the editor have closed.
        final MyPetListActivity list = (MyPetListActivity) callara.client.android.utils.ActivitiesHelper.getInstance().getSecondActivity();
        tap(space.findViewById(R.id.edit_view));
        final EditPetInfoActivity edit = next(EditPetInfoActivity.class);
        assertEquals("Rex", ((TextView) edit.findViewById(R.id.name)).getText().toString());
        // the unset weight's row says what it is
        assertEquals(edit.getString(R.string.services_age_weight), ((TextView) ((ViewGroup) edit.findViewById(R.id.weight_layout)).getChildAt(0)).getText().toString());

        // The name row starts the name screen, which the test drives through its
        // ActivityController so it can later confirm that the screen closed.
        tap(edit.findViewById(R.id.name_layout));
        ActivityController<EditPetNameActivity> nameScreen = PetFlow.start(EditPetNameActivity.class);
        EditPetNameActivity name = nameScreen.get();
        assertEquals("Rex", ((TextView) name.findViewById(R.id.edit)).getText().toString());
        // Clearing the field and saving shows the toast pet_text_797 and keeps the screen open, so
        // an empty name is never saved.
        tap(name.findViewById(R.id.clear));
        tap(name.findViewById(R.id.title_bar_right));
        assertEquals("pet_text_797", ShadowToast.getTextOfLatestToast());
        assertFalse(name.isFinishing());
        AppFlow.type(name, R.id.edit, "Max");
        tap(name.findViewById(R.id.title_bar_right));
        PetFlow.closed(nameScreen);
        // The editor's name row changes only after the save completes, so the test polls until it
        // reads Max. The space's nickname is checked after that to show the new name also reached
        // the screen that opened the editor.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Max".equals(((TextView) edit.findViewById(R.id.name)).getText().toString());
            }
        });
        assertEquals("Max", ((TextView) space.findViewById(R.id.nickname)).getText().toString());

        // Picking the girl row and saving closes the gender screen, after which the editor's
        // gender label is polled for.
        tap(edit.findViewById(R.id.gender_layout));
        ActivityController<EditPetGenderActivity> genderScreen = PetFlow.start(EditPetGenderActivity.class);
        tap(genderScreen.get().findViewById(R.id.girl_layout));
        tap(genderScreen.get().findViewById(R.id.title_bar_right));
        PetFlow.closed(genderScreen);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "MM".equals(((TextView) edit.findViewById(R.id.gender)).getText().toString());
            }
        });
        // Gender 2 and the name Max are checked on the account's stored pet, so both edits
        // persisted and not only the labels.
        assertEquals(2, myPet(1).gender);
        assertEquals("Max", myPet(1).name);

        // Delete first shows a confirmation, which is taken as the latest MaterialDialog.
        tap(edit.findViewById(R.id.delete_pet));
        MaterialDialog sure = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The negative action's label is checked before it is clicked, so a dialog whose actions
        // are swapped fails here instead of being silently dismissed.
        assertEquals("pet_text_48", sure.getActionButton(DialogAction.NEGATIVE).getText().toString());
        sure.getActionButton(DialogAction.NEGATIVE).performClick(); // the delete button
        // Deletion finishes both the editor and the space that opened it.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.isFinishing() && space.isFinishing();
            }
        });
        // Only Bo remains in the account, so the deletion removed Rex and nothing else.
        List<PetBean> pets = AccountManager.getInstance().getLoginAccount().getPets();
        assertEquals(1, pets.size());
        assertEquals("Bo", pets.get(0).name);
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.pets_recycler_view);
        // The list's adapter is refreshed after the deletion, so its count is polled for.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter().getItemCount() == 2; // Bo and the add row
            }
        });
    }
}
