/*
 * End-to-end Robolectric flows for adoption posts, run against a stub server that is started once
 * and given breed 21, which every pet here uses. Each test signs up an account, adds an avatar and
 * pets, then reaches the adopt list through the me tab. From there the tests publish through the
 * screens, filter the list, review and collect another account's post, and use the owner's menu to
 * mark adopted, edit and delete. The publish helper drives the screen chain list → pet choice →
 * health info → publish. The post helper instead sends a post straight through AdoptMateController
 * for the logged-in account, and the server must approve it before the list shows it.
 */
package callara.client.android.petstar.ui.services.adopt;

import android.app.Instrumentation;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.facebook.drawee.view.SimpleDraweeView;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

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
import callara.client.android.petstar.ui.pet.PetFlow;
import callara.client.android.petstar.ui.services.ServicesFlow;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.widget.RoundLetterView;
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
import static callara.client.android.petstar.ui.shares.PicturesShowTest.awaitDrawn;
import static callara.client.android.petstar.ui.services.ServicesFlow.avatar;
import static callara.client.android.petstar.ui.services.ServicesFlow.awaitTexts;
import static callara.client.android.petstar.ui.services.ServicesFlow.awaitThat;
import static callara.client.android.petstar.ui.services.ServicesFlow.texts;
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
 * Adoption posts as people use them from the me tab: publishing one for each pet (pet, its health,
 * text, a picture and the phone's city), the list of them and its filter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class, shadows = ServicesFlow.PlaceGeocoder.class)
public class AdoptFlowTest {

    /**
     * Runs once for the class, so the server and breed 21 are shared by all tests; the breed's
     * colour is what the Rex tag is checked against later.
     */
    @BeforeClass
    public static void catalogue() throws Exception {
        StubServer.start();
        PetServicesEndpoints.get().addBreed(21, PetBreedBean.RACE_ID_DOG, "Collie", "#e8655a");
    }

    /** From the list's publish button through the pet, its health and the post's text and picture. */
    private static void publish(AdoptPetActivity list, String petName, String about, String content) throws Exception {
        // Precondition: the pet has no post yet. A pet that already has one only gets a hint
        // toast, and the pet screen chain would never open.
        tap(list.findViewById(R.id.publish_adopt_layout));
        AdoptPetChoiceActivity choice = next(AdoptPetChoiceActivity.class);
        RecyclerView pets = (RecyclerView) choice.findViewById(R.id.recycler_view);
        tap(row(pets, petName));
        AdoptPetPerfectInfoActivity info = next(AdoptPetPerfectInfoActivity.class);
        // Sterilisation yes and immunisation no are the health choices every post published here
        // carries.
        tap(info.findViewById(R.id.sterilization_y));
        tap(info.findViewById(R.id.immune_n));
        type(info, R.id.description_edit, about);
        titleRight(info);
        final AdoptPublishActivity publish = next(AdoptPublishActivity.class);
        // Sets a device location, then waits for the publish screen to resolve and show it.
        fix(31.23, 121.47);
        awaitTexts(publish.findViewById(R.id.location), "上海 上海");

        // Text, then a picture, are asked for before anything is sent.
        titleRight(publish);
        // Sending with no text gives one toast; once text is in, sending with no picture gives
        // another. Only after both checks pass is anything sent.
        assertEquals(publish.getString(R.string.pet_text_44), ShadowToast.getTextOfLatestToast());
        type(publish, R.id.content, content);
        titleRight(publish);
        assertEquals(publish.getString(R.string.pet_text_1275), ShadowToast.getTextOfLatestToast());
        RecyclerView pictures = (RecyclerView) publish.findViewById(R.id.imgs_recycler_view);
        // Laying the picture list out creates its child views, so the last child, the add tile,
        // can be found.
        rows(pictures);
        // the add tile, its picture drawn
        awaitDrawn((SimpleDraweeView) pictures.getChildAt(pictures.getChildCount() - 1).findViewById(R.id.img), 0xFF26765D);
        // Picks one picture through the add tile, taken from what MediaDevices holds.
        pickPictures(publish, pictures.getChildAt(pictures.getChildCount() - 1), 1);
        titleRight(publish);
        // The publish screen finishes once the post is sent. The choice and info screens must have
        // finished with it, returning the user to the list.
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
    public void theFirstPictureLeftAfterAPickGetsTheInset() throws Exception {
        MainActivity main = signUp("Ida");
        avatar();
        pet("Toby", 1, 21);
        meRow(main, R.id.me_adopt);
        tap(next(AdoptPetActivity.class).findViewById(R.id.publish_adopt_layout));
        AdoptPetChoiceActivity choice = next(AdoptPetChoiceActivity.class);
        tap(row((RecyclerView) choice.findViewById(R.id.recycler_view), "Toby"));
        AdoptPetPerfectInfoActivity info = next(AdoptPetPerfectInfoActivity.class);
        tap(info.findViewById(R.id.sterilization_y));
        tap(info.findViewById(R.id.immune_n));
        type(info, R.id.description_edit, "Calm");
        titleRight(info);
        AdoptPublishActivity publish = next(AdoptPublishActivity.class);
        RecyclerView pictures = (RecyclerView) publish.findViewById(R.id.imgs_recycler_view);
        Uri a = Uri.parse("file:///a.jpg"), b = Uri.parse("file:///b.jpg"), c = Uri.parse("file:///c.jpg");
        // Calls the picker callback directly with three pictures, then with two. This moves b from
        // position 1 to position 0.
        publish.onPickerImages(Arrays.asList(a, b, c));
        shadowOf(Looper.getMainLooper()).idle();
        // Picked again without the first.
        publish.onPickerImages(Arrays.asList(b, c));
        shadowOf(Looper.getMainLooper()).idle();
        View first = pictures.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img);
        // The 12 dp left margin belongs to whatever tile is first, so b must gain it after the
        // second pick.
        assertEquals(ScreenUtils.dp2px(publish, 12), ((ViewGroup.MarginLayoutParams) first.getLayoutParams()).leftMargin);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void postsPublishedForTwoPetsShowInTheListAndItsFilter() throws Exception {
        // Puts one red picture on the device for the pick inside publish; it is not cleared
        // between the two posts.
        MediaDevices.setUp();
        MediaDevices.addPicture("rex.jpg", MediaDevices.red());
        place("上海");
        MainActivity main = signUp("Ada");
        avatar();
        pet("Rex", 1, 21);
        // Bella is added with a different second argument from Rex, and the girls filter later
        // keeps only her.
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
        // The hint is the pet's name followed by a fixed string. Since no next screen opens, the
        // choice screen is closed by hand.
        assertEquals("Rex" + choice.getString(R.string.pet_text_1412), ShadowToast.getTextOfLatestToast());
        choice.finish();
        publish(list, "Bella", "Calm and small", "Bella looks for a family");

        ((PullToRefreshView) list.findViewById(R.id.pull_to_refresh)).setRefreshing();
        final RecyclerView posts = (RecyclerView) list.findViewById(R.id.recycler_view);
        // Rex's breed tag: its name drawn in the breed's colour.
        PetFlow.seeBreedTag((RoundLetterView) row(posts, "Rex", "Friendly collie").findViewById(R.id.type), Color.parseColor("#e8655a"));
        List<List<String>> shown = rows(posts);
        // Bella, published last, comes first.
        assertTrue(shown.toString(), shown.size() == 2 && shown.get(0).contains("Bella") && shown.get(1).contains("Rex"));

        // Girls only.
        titleRight(list);
        AdoptPetFillterActivity filter = next(AdoptPetFillterActivity.class);
        tap(filter.findViewById(R.id.sex_girl));
        assertTrue(filter.findViewById(R.id.sex_girl).isSelected());
        assertFalse(filter.findViewById(R.id.sex_other).isSelected());
        titleRight(filter);
        // Passes the filter's result back to the list, which reloads asynchronously; hence the
        // await that follows.
        returnResult(list, filter);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<List<String>> shown = rows(posts);
                return shown.size() == 1 && shown.get(0).contains("Bella");
            }
        });
    }

    /** An adopt post of the logged-in account's pet, as the publish screen sends it; its id. */
    private static long post(long petId, String content) throws Exception {
        // Fresh media with one red picture named after the pet id, so repeated calls don't clash.
        MediaDevices.setUp();
        LinkedList<Uri> pictures = new LinkedList<>();
        pictures.add(Uri.fromFile(MediaDevices.addPicture(petId + ".jpg", MediaDevices.red())));
        Result<ImageListBean> published = new Result<>();
        AdoptMateController.getInstance().publishAdopt(AccountManager.getInstance().getLoginAccount(), petId, 2, 1, 3, "Gentle", pictures,
                content, 101, 39900000, 121470000, "上海 Road 1", published);
        // The post's id comes from the bean the publish reply carries.
        return published.get().id;
    }

    /** The detail's list, laid out. */
    private static RecyclerView detailList(AdoptDetailActivity detail) {
        return (RecyclerView) detail.findViewById(R.id.list_view);
    }

    private static void comment(AdoptDetailActivity detail, String text) throws Exception {
        tap(detail.findViewById(R.id.comment_text_layout));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.input_bar).getVisibility());
        type(detail, R.id.message_edit, text);
        tap(detail.findViewById(R.id.done_input_text));
    }

    private static void menu(AdoptDetailActivity detail, int index) throws Exception {
        titleRight(detail);
        shadowOf(Looper.getMainLooper()).idle();
        // The action sheet's buttons are siblings of its cancel button, so index picks the nth
        // option in the order it is laid out.
        ViewGroup buttons = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.actionsheet_cancel_button_id).getParent();
        tap(buttons.getChildAt(index));
    }

    @Test
    public void othersReviewAndCollectAPublishedPost() throws Exception {
        // Cy's post, passed by the operator.
        StubServer.start();
        // Logged out so a fresh account, Cy's, registers and owns the post; it is cleared again
        // below so Bo is a different user.
        AccountManager.getInstance().clearLoginAccount();
        SocialTestSupport.register(SocialTestSupport.newMobile(), "secret1");
        // pet returns the new pet's id, which the post is published for.
        long adoptId = post(pet("Max", 1, 21), "Max needs a garden");
        // Only approved posts are listed for others.
        PetServicesEndpoints.get().approve(adoptId);

        AccountManager.getInstance().clearLoginAccount();
        MainActivity main = signUp("Bo");
        avatar();
        meRow(main, R.id.me_adopt);
        AdoptPetActivity list = next(AdoptPetActivity.class);
        tap(row((RecyclerView) list.findViewById(R.id.recycler_view), "Max"));
        final AdoptDetailActivity detail = next(AdoptDetailActivity.class);
        // Waits until every given text appears somewhere in the detail list.
        awaitTexts(detailList(detail), "Max", "Max needs a garden", "Gentle", detail.getString(R.string.pet_text_1350));
        assertTrue(texts(detailList(detail)).contains("上海 Road 1"));
        // Someone else's post offers a chat with its publisher.
        awaitThat(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.findViewById(R.id.bottom_layout).getVisibility() == View.VISIBLE;
            }
        });

        tap(detail.findViewById(R.id.collect_text_layout));
        awaitTexts(detailList(detail), detail.getString(R.string.pet_text_262));
        // Collecting shows a label in the list and a toast; both are awaited because the reply is
        // asynchronous.
        awaitToast(detail.getString(R.string.pet_text_1422));

        comment(detail, "Is he good with cats?");
        awaitTexts(detailList(detail), "Is he good with cats?", "Bo");
        comment(detail, "We have a garden");
        // After the second review, the count label reads "2" followed by a fixed string.
        awaitTexts(detailList(detail), "We have a garden", "2" + detail.getString(R.string.pet_text_320));

        // Seen again, the post keeps its reviews, newest first, and is still collected.
        detail.finish();
        tap(row((RecyclerView) list.findViewById(R.id.recycler_view), "Max"));
        final AdoptDetailActivity again = next(AdoptDetailActivity.class);
        awaitTexts(detailList(again), "We have a garden", "Is he good with cats?", again.getString(R.string.pet_text_262));
        List<String> shown = texts(detailList(again));
        // Reviews come back from the server newest first on reopening.
        assertTrue(shown.toString(), shown.indexOf("We have a garden") < shown.indexOf("Is he good with cats?"));
    }

    @Test
    public void theOwnerMarksHisPetAdoptedEditsAndDeletesThePost() throws Exception {
        place("上海");
        MainActivity main = signUp("Dee");
        avatar();
        long adoptId = post(pet("Lola", 2, 21), "Lola is looking for a home");
        PetServicesEndpoints.get().approve(adoptId);
        meRow(main, R.id.me_adopt);
        AdoptPetActivity list = next(AdoptPetActivity.class);
        final RecyclerView posts = (RecyclerView) list.findViewById(R.id.recycler_view);
        final View lola = row(posts, "Lola");
        // The status icon stays hidden until the post is marked adopted.
        assertEquals(View.GONE, lola.findViewById(R.id.status_icon).getVisibility());
        tap(lola);
        AdoptDetailActivity detail = next(AdoptDetailActivity.class);
        awaitTexts(detailList(detail), "Lola is looking for a home");
        // The owner gets no chat button.
        assertEquals(View.GONE, detail.findViewById(R.id.bottom_layout).getVisibility());

        // Published (2): mark adopted, edit, delete.
        menu(detail, 0);
        awaitToast(detail.getString(R.string.pet_text_87));
        awaitThat(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                try {
                    // call declares no checked exception here, so the one row may throw is
                    // wrapped.
                    return row(posts, "Lola").findViewById(R.id.status_icon).getVisibility() == View.VISIBLE;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });

        // Adopted (4): open again, edit, delete. Editing goes through the health and text screens again.
        menu(detail, 1);
        AdoptPetPerfectInfoActivity info = next(AdoptPetPerfectInfoActivity.class);
        // The info screen is prefilled from the post's saved health flags and text, "Gentle" from
        // post().
        assertTrue(info.findViewById(R.id.sterilization_y).isSelected());
        assertEquals("Gentle", ((TextView) info.findViewById(R.id.description_edit)).getText().toString());
        type(info, R.id.description_edit, "Gentle and calm");
        titleRight(info);
        final AdoptPublishActivity publish = next(AdoptPublishActivity.class);
        assertEquals("Lola is looking for a home", ((TextView) publish.findViewById(R.id.content)).getText().toString());
        // Brought back from what it saved, it still edits the post with its one picture.
        Bundle state = new Bundle();
        new Instrumentation().callActivityOnSaveInstanceState(publish, state);
        AdoptPublishActivity restored = Robolectric.buildActivity(AdoptPublishActivity.class, publish.getIntent()).create(state).get();
        assertFalse(restored.isFinishing());
        assertEquals(1, ((CommonRcvAdapter<?>) ((RecyclerView) restored.findViewById(R.id.imgs_recycler_view)).getAdapter()).getDataCount());
        // Editing continues on the original screen; the restored copy is only checked.
        type(publish, R.id.content, "Lola found no home yet");
        fix(31.23, 121.47);
        awaitTexts(publish.findViewById(R.id.location), "上海 上海");
        titleRight(publish);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return publish.isFinishing();
            }
        });
        // After the edit is sent, the open detail shows the new text and description.
        awaitTexts(detailList(detail), "Lola found no home yet", "Gentle and calm");

        // Deleting shows a toast, finishes the detail and drops the row from the list.
        menu(detail, 2);
        awaitToast(detail.getString(R.string.pet_text_1156));
        assertTrue(detail.isFinishing());
        awaitThat(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !rows(posts).toString().contains("Lola");
            }
        });
    }

    /**
     * Polls until the latest toast equals text, and returns the text.
     */
    private static String awaitToast(final String text) throws Exception {
        awaitThat(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        return text;
    }
}
