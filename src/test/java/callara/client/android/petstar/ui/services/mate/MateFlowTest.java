/*
 * Drives the mate screens end to end under Robolectric against the stub server, with a shadow
 * geocoder turning positions into place names. The publish helper walks from the list through the
 * pet choice to the publish screen, checking the length and picture rules before the post goes
 * through. Tests then read the posts back in the list, in its sex filter and in a publish screen
 * rebuilt from saved state. In the detail test the post is made by another account through
 * AdoptMateController and approved on the server, so Finn sees someone else's post; nextScreen
 * reads the screens its taps start.
 */
package callara.client.android.petstar.ui.services.mate;

import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ImageListBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.controller.AdoptMateController;
import callara.client.android.library.controller.SocialTestSupport;
import callara.client.android.library.controller.SocialTestSupport.Result;
import callara.client.android.media.MediaDevices;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.services.ServicesFlow;
import callara.client.android.petstar.ui.services.adopt.AdoptPetFillterActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.utils.ScreenUtils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.PetServicesEndpoints;
import stubserver.StubServer;

import static callara.client.android.petstar.AppFlow.await;
import static callara.client.android.petstar.AppFlow.next;
import static callara.client.android.petstar.AppFlow.signUp;
import static callara.client.android.petstar.AppFlow.type;
import static callara.client.android.petstar.ui.services.ServicesFlow.avatar;
import static callara.client.android.petstar.ui.services.ServicesFlow.awaitTexts;
import static callara.client.android.petstar.ui.services.ServicesFlow.awaitThat;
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
import static org.robolectric.Shadows.shadowOf;

/**
 * Mate posts from the me tab: one published for each of two pets (text, picture, the phone's
 * city), listed and filtered; someone else's post seen in its detail, whose taps collect it, chat
 * with its publisher and open the pet's and the publisher's spaces.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class, shadows = ServicesFlow.PlaceGeocoder.class)
public class MateFlowTest {

    /**
     * Breed 31 is the breed that every pet() call in this class uses.
     */
    @BeforeClass
    public static void catalogue() throws Exception {
        StubServer.start();
        PetServicesEndpoints.get().addBreed(31, PetBreedBean.RACE_ID_CAT, "Siamese");
    }

    /**
     * Waits until the latest dialog is a MaterialDialog that is showing, so that one of its
     * buttons can be clicked.
     */
    private static void awaitDialog() throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    private static void publish(MatePetActivity list, String petName, String content) throws Exception {
        // The list's publish entry leads first to a choice of pet.
        tap(list.findViewById(R.id.publish_adopt_layout));
        MatePetChoiceActivity choice = next(MatePetChoiceActivity.class);
        tap(row((RecyclerView) choice.findViewById(R.id.recycler_view), petName));
        final MatePublishActivity publish = next(MatePublishActivity.class);
        // Fixes the phone's position; the location field must then show the place the geocoder
        // gives for it.
        fix(31.23, 121.47);
        awaitTexts(publish.findViewById(R.id.location), "上海 上海");
        // At most 100 letters, and a picture.
        type(publish, R.id.content, String.format("%0101d", 0));
        // 0 formatted with "%0101d" is 101 zeros, one past the limit, so the submit is refused
        // with the length toast.
        titleRight(publish);
        assertEquals(publish.getString(R.string.pet_text_990), ShadowToast.getTextOfLatestToast());
        type(publish, R.id.content, content);
        titleRight(publish);
        // Valid text without a picture is refused with another toast.
        assertEquals(publish.getString(R.string.pet_text_1275), ShadowToast.getTextOfLatestToast());
        RecyclerView pictures = (RecyclerView) publish.findViewById(R.id.imgs_recycler_view);
        // rows lets the picture list lay out; its last child is the tile that starts a pick, and
        // one picture is picked.
        rows(pictures);
        pickPictures(publish, pictures.getChildAt(pictures.getChildCount() - 1), 1);
        titleRight(publish);
        // Publishing is awaited by polling until the publish screen finishes.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return publish.isFinishing();
            }
        });
        // The choice screen is finished as well, leaving the list on top.
        assertTrue(choice.isFinishing());
        // A dialog follows the publish; it is closed with its negative button.
        awaitDialog();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
    }

    @Test
    public void postsForTwoPetsShowInTheListAndItsFilter() throws Exception {
        MediaDevices.setUp();
        // A red picture for pickPictures to pick.
        MediaDevices.addPicture("tom.jpg", MediaDevices.red());
        place("上海");
        MainActivity main = signUp("Eva");
        avatar();
        // Tom is made with 1 and Kitty with 2; the boy filter below keeps only Tom.
        pet("Tom", 1, 31);
        pet("Kitty", 2, 31);

        meRow(main, R.id.me_mate);
        MatePetActivity list = next(MatePetActivity.class);
        fix(31.23, 121.47);
        // A dialog shows once the position is fixed on the list; it is accepted with its positive
        // button.
        awaitDialog();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        publish(list, "Tom", "Tom looks for a bride");
        tap(list.findViewById(R.id.publish_adopt_layout));
        MatePetChoiceActivity choice = next(MatePetChoiceActivity.class);
        tap(row((RecyclerView) choice.findViewById(R.id.recycler_view), "Tom"));
        // Choosing Tom again, who already has a post, is refused with a toast that starts with his
        // name; the choice screen is then closed by hand.
        assertEquals("Tom" + choice.getString(R.string.pet_text_392), ShadowToast.getTextOfLatestToast());
        choice.finish();
        publish(list, "Kitty", "Kitty looks for a groom");

        ((PullToRefreshView) list.findViewById(R.id.pull_to_refresh)).setRefreshing();
        final RecyclerView posts = (RecyclerView) list.findViewById(R.id.recycler_view);
        row(posts, "Tom", "Tom looks for a bride");
        List<List<String>> shown = rows(posts);
        assertTrue(shown.toString(), shown.size() == 2 && shown.get(0).contains("Kitty"));

        // The title's right button opens the filter, whose result is handed back to the list.
        titleRight(list);
        AdoptPetFillterActivity filter = next(AdoptPetFillterActivity.class);
        tap(filter.findViewById(R.id.sex_boy));
        titleRight(filter);
        returnResult(list, filter);
        awaitThat(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<List<String>> shown = rows(posts);
                return shown.size() == 1 && shown.get(0).contains("Tom");
            }
        });
    }

    @Test
    public void theFirstPictureLeftAfterAPickGetsTheInset() throws Exception {
        // The same check as on the expert-help publish screen: after b and c replace a, b and c,
        // position 0 must get the 12 dp left margin.
        MainActivity main = signUp("Ivy");
        avatar();
        pet("Milo", 1, 31);
        meRow(main, R.id.me_mate);
        tap(next(MatePetActivity.class).findViewById(R.id.publish_adopt_layout));
        MatePetChoiceActivity choice = next(MatePetChoiceActivity.class);
        tap(row((RecyclerView) choice.findViewById(R.id.recycler_view), "Milo"));
        MatePublishActivity publish = next(MatePublishActivity.class);
        RecyclerView pictures = (RecyclerView) publish.findViewById(R.id.imgs_recycler_view);
        Uri a = Uri.parse("file:///a.jpg"), b = Uri.parse("file:///b.jpg"), c = Uri.parse("file:///c.jpg");
        publish.onPickerImages(Arrays.asList(a, b, c));
        shadowOf(Looper.getMainLooper()).idle();
        // Picked again without the first.
        publish.onPickerImages(Arrays.asList(b, c));
        shadowOf(Looper.getMainLooper()).idle();
        View first = pictures.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img);
        assertEquals(ScreenUtils.dp2px(publish, 12), ((ViewGroup.MarginLayoutParams) first.getLayoutParams()).leftMargin);
    }

    @Test
    public void thePublishScreenRestoredFromItsSavedStateKeepsItsPetAndPictures() throws Exception {
        MediaDevices.setUp();
        MediaDevices.addPicture("coco.jpg", MediaDevices.red());
        MainActivity main = signUp("Gus");
        avatar();
        pet("Coco", 2, 31);
        meRow(main, R.id.me_mate);
        MatePetActivity list = next(MatePetActivity.class);
        tap(list.findViewById(R.id.publish_adopt_layout));
        MatePetChoiceActivity choice = next(MatePetChoiceActivity.class);
        tap(row((RecyclerView) choice.findViewById(R.id.recycler_view), "Coco"));
        MatePublishActivity publish = next(MatePublishActivity.class);
        RecyclerView pictures = (RecyclerView) publish.findViewById(R.id.imgs_recycler_view);
        rows(pictures);
        // One picture is picked so that the saved state has something to keep.
        pickPictures(publish, pictures.getChildAt(pictures.getChildCount() - 1), 1);
        // The adapter's data after the pick, compared by equality with the restored screen's data.
        List<?> picked = ((CommonRcvAdapter<?>) pictures.getAdapter()).getData();
        assertEquals(1, picked.size());

        // The system ends the screen in the background and brings it back from what it saved.
        Bundle state = new Bundle();
        // Saves the screen's state into the bundle, as the system does before ending a screen in
        // the background.
        new Instrumentation().callActivityOnSaveInstanceState(publish, state);
        // A new screen is built from the same intent and the saved bundle; it is only created, not
        // started or resumed.
        MatePublishActivity restored = Robolectric.buildActivity(MatePublishActivity.class, publish.getIntent()).create(state).get();
        // Restoring must not finish the screen, and its adapter must hold an equal list of
        // pictures.
        assertFalse(restored.isFinishing());
        RecyclerView restoredPictures = (RecyclerView) restored.findViewById(R.id.imgs_recycler_view);
        assertEquals(picked, ((CommonRcvAdapter<?>) restoredPictures.getAdapter()).getData());
    }

    /**
     * Polls until a screen has been started and returns its class name; the screen itself is not
     * launched. getNextStartedActivity removes the intent it returns, so each call reports the
     * screen started after the one before.
     */
    private static String nextScreen() throws Exception {
        final Intent[] intent = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return intent[0] != null;
            }
        });
        return intent[0].getComponent().getClassName();
    }

    @Test
    public void theDetailCollectsChatsAndOpensThePetAndItsOwner() throws Exception {
        // Another account makes the post through the controller before Finn signs up.
        StubServer.start();
        MediaDevices.setUp();
        AccountManager.getInstance().clearLoginAccount();
        SocialTestSupport.register(SocialTestSupport.newMobile(), "secret1");
        // Leo belongs to that other account; pet returns the id that publishMate takes.
        long petId = pet("Leo", 1, 31);
        LinkedList<Uri> pictures = new LinkedList<>();
        pictures.add(Uri.fromFile(MediaDevices.addPicture("leo.jpg", MediaDevices.red())));
        Result<ImageListBean> published = new Result<>();
        AdoptMateController.getInstance().publishMate(AccountManager.getInstance().getLoginAccount(), petId, pictures, "Leo is ready",
                101, 39900000, 116400000, "北京 Road 2", published);
        // Approved on the server so that the post shows in other users' lists.
        PetServicesEndpoints.get().approve(published.get().id);
        AccountManager.getInstance().clearLoginAccount();

        MainActivity main = signUp("Finn");
        avatar();
        meRow(main, R.id.me_mate);
        MatePetActivity list = next(MatePetActivity.class);
        tap(row((RecyclerView) list.findViewById(R.id.recycler_view), "Leo"));
        MateDetailActivity detail = next(MateDetailActivity.class);
        // The detail shows the pet's name, the post's text, the address sent with it and a fixed
        // label.
        awaitTexts(detail.findViewById(R.id.pet_info), "Leo", "Leo is ready", "北京 Road 2", detail.getString(R.string.pet_text_1350));

        // Collecting changes the label and shows a toast.
        tap(detail.findViewById(R.id.collect_text_layout));
        awaitTexts(detail.findViewById(R.id.pet_info), detail.getString(R.string.pet_text_262));
        awaitThat(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RuntimeEnvironment.getApplication().getString(R.string.pet_text_1422).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        detail.finish();
        tap(row((RecyclerView) list.findViewById(R.id.recycler_view), "Leo"));
        // Reopened from the list, so the collected label must now come from the server.
        detail = next(MateDetailActivity.class);
        // Collected on the server: seen again, the post shows so.
        awaitTexts(detail.findViewById(R.id.pet_info), "Leo is ready", detail.getString(R.string.pet_text_262));

        // The chat, the pet icon and the publisher icon each start a different screen; nextScreen
        // reads which one.
        tap(detail.findViewById(R.id.comment_text_layout));
        assertEquals(UserMessageActivity.class.getName(), nextScreen());
        tap(detail.findViewById(R.id.icon));
        assertEquals(PetSpaceActivity.class.getName(), nextScreen());
        tap(detail.findViewById(R.id.publishIcon));
        assertEquals(UserSpaceActivity.class.getName(), nextScreen());
    }
}
