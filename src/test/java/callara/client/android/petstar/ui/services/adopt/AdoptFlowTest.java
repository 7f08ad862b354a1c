package callara.client.android.petstar.ui.services.adopt;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.media.MediaDevices;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.services.ServicesFlow;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;

import java.util.List;
import java.util.concurrent.Callable;

import stubserver.PetServicesEndpoints;
import stubserver.StubServer;

import static callara.client.android.petstar.AppFlow.await;
import static callara.client.android.petstar.AppFlow.next;
import static callara.client.android.petstar.AppFlow.signUp;
import static callara.client.android.petstar.AppFlow.type;
import static callara.client.android.petstar.ui.services.ServicesFlow.avatar;
import static callara.client.android.petstar.ui.services.ServicesFlow.fix;
import static callara.client.android.petstar.ui.services.ServicesFlow.meRow;
import static callara.client.android.petstar.ui.services.ServicesFlow.pet;
import static callara.client.android.petstar.ui.services.ServicesFlow.pickPictures;
import static callara.client.android.petstar.ui.services.ServicesFlow.place;
import static callara.client.android.petstar.ui.services.ServicesFlow.returnResult;
import static callara.client.android.petstar.ui.services.ServicesFlow.row;
import static callara.client.android.petstar.ui.services.ServicesFlow.rows;
import static callara.client.android.petstar.ui.services.ServicesFlow.tap;
import static callara.client.android.petstar.ui.services.ServicesFlow.titleRight;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Adoption posts as people use them from the me tab: publishing one for each pet (pet, its health,
 * text, a picture and the phone's city), the list of them and its filter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class, shadows = ServicesFlow.PlaceGeocoder.class)
public class AdoptFlowTest {

    @BeforeClass
    public static void catalogue() throws Exception {
        StubServer.start();
        PetServicesEndpoints.get().addBreed(21, PetBreedBean.RACE_ID_DOG, "Collie");
    }

    /** From the list's publish button through the pet, its health and the post's text and picture. */
    private static void publish(AdoptPetActivity list, String petName, String about, String content) throws Exception {
        tap(list.findViewById(R.id.publish_adopt_layout));
        AdoptPetChoiceActivity choice = next(AdoptPetChoiceActivity.class);
        RecyclerView pets = (RecyclerView) choice.findViewById(R.id.recycler_view);
        tap(row(pets, petName));
        AdoptPetPerfectInfoActivity info = next(AdoptPetPerfectInfoActivity.class);
        tap(info.findViewById(R.id.sterilization_y));
        tap(info.findViewById(R.id.immune_n));
        type(info, R.id.description_edit, about);
        titleRight(info);
        final AdoptPublishActivity publish = next(AdoptPublishActivity.class);
        fix(31.23, 121.47);

        // Text, then a picture, are asked for before anything is sent.
        titleRight(publish);
        assertEquals(publish.getString(R.string.pet_text_44), ShadowToast.getTextOfLatestToast());
        type(publish, R.id.content, content);
        titleRight(publish);
        assertEquals(publish.getString(R.string.pet_text_1275), ShadowToast.getTextOfLatestToast());
        RecyclerView pictures = (RecyclerView) publish.findViewById(R.id.imgs_recycler_view);
        rows(pictures);
        pickPictures(publish, pictures.getChildAt(pictures.getChildCount() - 1), 1);
        titleRight(publish);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return publish.isFinishing();
            }
        });
        assertTrue(choice.isFinishing() && info.isFinishing());
        // The list offers to see my posts: not now.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
    }

    @Test
    public void postsPublishedForTwoPetsShowInTheListAndItsFilter() throws Exception {
        MediaDevices.setUp();
        MediaDevices.addPicture("rex.jpg", MediaDevices.red());
        place("上海");
        MainActivity main = signUp("Ada");
        avatar();
        pet("Rex", 1, 21);
        pet("Bella", 2, 21);

        meRow(main, R.id.me_adopt);
        final AdoptPetActivity list = next(AdoptPetActivity.class);
        // The phone is in another city than the account's: the list offers to switch to it.
        fix(31.23, 121.47);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        publish(list, "Rex", "Friendly collie", "Rex needs a home");
        // A pet with a post already only gets a hint.
        tap(list.findViewById(R.id.publish_adopt_layout));
        AdoptPetChoiceActivity choice = next(AdoptPetChoiceActivity.class);
        tap(row((RecyclerView) choice.findViewById(R.id.recycler_view), "Rex"));
        assertEquals("Rex" + choice.getString(R.string.pet_text_1412), ShadowToast.getTextOfLatestToast());
        choice.finish();
        publish(list, "Bella", "Calm and small", "Bella looks for a family");

        ((PullToRefreshView) list.findViewById(R.id.pull_to_refresh)).setRefreshing();
        final RecyclerView posts = (RecyclerView) list.findViewById(R.id.recycler_view);
        row(posts, "Rex", "Friendly collie");
        List<List<String>> shown = rows(posts);
        assertTrue(shown.toString(), shown.size() == 2 && shown.get(0).contains("Bella") && shown.get(1).contains("Rex"));

        // Girls only.
        titleRight(list);
        AdoptPetFillterActivity filter = next(AdoptPetFillterActivity.class);
        tap(filter.findViewById(R.id.sex_girl));
        assertTrue(filter.findViewById(R.id.sex_girl).isSelected());
        assertFalse(filter.findViewById(R.id.sex_other).isSelected());
        titleRight(filter);
        returnResult(list, filter);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<List<String>> shown = rows(posts);
                return shown.size() == 1 && shown.get(0).contains("Bella");
            }
        });
    }
}
