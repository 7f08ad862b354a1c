/*
 * Tests the pet space screen against the stub server. Each test signs up, adds pets through
 * PetFlow and opens the space by way of the me tab. Records are created from the space's floating
 * menu, whose buttons lie directly in the activity's content view and are found with children. The
 * space's list is read by position with assertRow: 0 is the head and 1 the tabs, so the newest
 * record sits at 2. Screens started for a result are built apart from their caller, so handBack
 * passes their results back. The last tests cover a pet deleted behind the app's back and a
 * recreated activity.
 */
package callara.client.android.petstar.ui.pet;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetFoodBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.SocialTestSupport;
import callara.client.android.library.http.bean.AddShareBean;
import callara.client.android.library.http.bean.GetUserRecordListBean;
import callara.client.android.library.store.remote.HttpPetStore;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.PetRecordBean;
import callara.client.android.media.MediaDevices;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.person.me.MyPetListActivity;
import callara.client.android.petstar.ui.shares.PicturesShowTest;
import callara.client.android.petstar.ui.shares.TextPublishActivity;

import java.io.File;
import java.util.ArrayList;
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
 * My pet's space, opened from my pets on the me tab: its records (its shares among them), added
 * from its floating button as texts and events and deleted by a long press; its info tab with the
 * staple food; its card; and a pet deleted elsewhere, whose space closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class PetSpaceActivityTest {

    /**
     * Returns only the direct children of parent that are instances of clazz, in child order;
     * nested views are not searched.
     */
    private static <T extends View> List<T> children(ViewGroup parent, Class<T> clazz) {
        List<T> out = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (clazz.isInstance(parent.getChildAt(i))) {
                out.add(clazz.cast(parent.getChildAt(i)));
            }
        }
        return out;
    }

    /** Waits for the space's row at a position of its list (0 the head, 1 the tabs, then the records) to read the text. */
    static void assertRow(final PetSpaceActivity space, final int position, final String text) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // findViewByPosition gives null while that position has no laid-out view, and the
                // poll then keeps going.
                View cell = PetFlow.list(space).getLayoutManager().findViewByPosition(position);
                // Rows without a share_text view never match, so the head and tab rows cannot
                // satisfy the check.
                TextView share = cell == null ? null : (TextView) cell.findViewById(R.id.share_text);
                return share != null && text.equals(share.getText().toString());
            }
        });
    }

    @Test
    public void floatingButtonLeadsToTextRecordsThatTheSpaceLists() throws Exception {
        MediaDevices.setUp();
        MainActivity main = AppFlow.signUp("Owner");
        PetServicesEndpoints.get().addBreed(11, PetBreedBean.RACE_ID_DOG, "Collie");
        // Bo is added first and Rex second; the space opened at row 1 of my pets is Rex's, as the
        // petId check below confirms.
        PetFlow.addPet("Bo", 11);
        final PetBean pet = PetFlow.addPet("Rex", 11);
        File photo = MediaDevices.addPicture("garden.jpg", MediaDevices.red());
        SocialTestSupport.Result<AddShareBean> shared = new SocialTestSupport.Result<>();
        // The share is made for Rex with a red picture before the space opens, so it is already
        // among the records when the list loads.
        ShareController.getInstance().addShare(AccountManager.getInstance().getLoginAccount(), null, pet.id, photo.getPath(), null,
                "In the garden", 1, false, 0, null, shared);
        shared.get();
        final PetSpaceActivity space = PetFlow.openSpace(main, 1);
        assertRow(space, 2, "In the garden"); // a share of the pet is one of its records
        assertEquals(pet.id, space.getIntent().getLongExtra("petId", 0));

        ViewGroup content = (ViewGroup) space.findViewById(android.R.id.content);
        List<FloatingActionButton> buttons = children(content, FloatingActionButton.class);
        // Before any tap there is exactly one floating button and no sub buttons in the content
        // view.
        assertEquals(1, buttons.size());
        assertEquals(0, children(content, SubActionButton.class).size());

        for (String text : new String[]{"Walked in the park", "Ate a bone"}) {
            tap(buttons.get(0));
            List<SubActionButton> subs = children(content, SubActionButton.class);
            // A tap on the floating button opens the menu with four sub buttons; the last, at
            // index 3, makes a text record.
            assertEquals(4, subs.size());
            // on a quarter circle from the left of the button to above it
            FloatingActionButton button = buttons.get(0);
            // The first sub button's centre lies left of the main button, and the last one's
            // centre lies above it.
            assertTrue(subs.get(0).getLeft() + subs.get(0).getWidth() / 2 < button.getLeft());
            assertTrue(subs.get(3).getTop() + subs.get(3).getHeight() / 2 < button.getTop());

            tap(subs.get(3));
            final TextPublishActivity publish = next(TextPublishActivity.class);
            AppFlow.seeLaidOut(publish, R.id.editText);
            assertEquals(pet.id, publish.getIntent().getLongExtra("petId", 0));
            // Choosing a sub button closes the menu, and its sub buttons leave the content view.
            assertFalse(children(content, SubActionButton.class).size() > 0);
            tap(publish.findViewById(R.id.title_bar_right)); // nothing to publish yet
            // With no text typed, the publish tap is ignored and the screen stays open.
            assertFalse(publish.isFinishing());
            AppFlow.type(publish, R.id.editText, text);
            tap(publish.findViewById(R.id.title_bar_right));
            // The publish screen finishes only once the text record has been published.
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return publish.isFinishing();
                }
            });
        }
        // Newest first: the second text, then the first text, then the earlier share.
        assertRow(space, 2, "Ate a bone");
        assertRow(space, 3, "Walked in the park");
        assertRow(space, 4, "In the garden");
    }

    @Test
    public void eventsChosenFromTheDialogAreRecordedAndDeletedByALongPress() throws Exception {
        StubServer.start();
        // Two record events for the dialog to list, in this order: Vet at position 0 and Bath at
        // position 1.
        PetServicesEndpoints.get().addRecordEvent("Vet", "Went to the vet", "http://img/vet.png");
        PetServicesEndpoints.get().addRecordEvent("Bath", "Had a bath", "http://img/bath.png");
        MainActivity main = AppFlow.signUp("Owner");
        PetServicesEndpoints.get().addBreed(11, PetBreedBean.RACE_ID_DOG, "Collie");
        PetFlow.addPet("Rex", 11);
        final PetSpaceActivity space = PetFlow.openSpace(main, 0);
        ViewGroup content = (ViewGroup) space.findViewById(android.R.id.content);
        for (int event : new int[]{0, 1}) {
            tap(children(content, FloatingActionButton.class).get(0));
            // Sub button 0 opens the EventDialog. The dialog is not assumed to be showing at once,
            // hence the poll.
            tap(children(content, SubActionButton.class).get(0));
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowDialog.getLatestDialog() instanceof EventDialog && ShadowDialog.getLatestDialog().isShowing();
                }
            });
            EventDialog dialog = (EventDialog) ShadowDialog.getLatestDialog();
            tap(dialog.findViewById(R.id.ok)); // nothing chosen: nothing recorded
            assertFalse(dialog.isShowing());
            // The same dialog is shown again instead of being opened anew from the menu.
            dialog.show();
            // event indexes the dialog's list, so the first pass records Vet and the second Bath;
            // the chosen event's text fills event_content.
            tap(MediaDevices.cell((RecyclerView) dialog.findViewById(R.id.list), event));
            assertEquals(event == 0 ? "Went to the vet" : "Had a bath", ((TextView) dialog.findViewById(R.id.event_content)).getText().toString());
            tap(dialog.findViewById(R.id.ok));
        }
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Four items: the head, the tabs and the two event records.
                return PetFlow.list(space).getAdapter().getItemCount() == 4;
            }
        });
        assertRow(space, 2, "Had a bath");
        assertRow(space, 3, "Went to the vet");

        // A long press on the newest record opens a MaterialDialog menu.
        MediaDevices.cell(PetFlow.list(space), 2).performLongClick();
        MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The main looper is idled so the menu's list has view holders before position 0 is
        // tapped; that entry deletes the record.
        shadowOf(Looper.getMainLooper()).idle();
        menu.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return PetFlow.list(space).getAdapter().getItemCount() == 3;
            }
        });
        assertRow(space, 2, "Went to the vet");
        // The server is asked directly for the pet's records, with the arguments as they stand, to
        // check that the deletion reached it.
        SocialTestSupport.Result<GetUserRecordListBean> records = new SocialTestSupport.Result<>();
        PetController.getInstance().getUserRecordList(AccountManager.getInstance().getLoginAccount(), false,
                space.getIntent().getLongExtra("petId", 0), 20, 0, records);
        assertEquals(1, records.get().records.size());
        assertEquals(PetRecordBean.TYPE_EVENT, records.next.records.get(0).type);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theStapleFoodIsChosenFromTheInfoTabAndThenShownInFull() throws Exception {
        StubServer.start();
        PetServicesEndpoints.get().addBreed(11, PetBreedBean.RACE_ID_DOG, "Collie");
        // Two dog foods and one cat food are registered, so a dog's food list must leave out 303.
        PetServicesEndpoints.get().addFood(301, PetBreedBean.RACE_ID_DOG, "Beef bites", "Acme");
        PetServicesEndpoints.get().addFood(302, PetBreedBean.RACE_ID_DOG, "Chicken mix", "Farm");
        PetServicesEndpoints.get().addFood(303, PetBreedBean.RACE_ID_CAT, "Fish flakes", "Sea");
        MainActivity main = AppFlow.signUp("Owner");
        PetFlow.addPet("Rex", 11);
        final PetSpaceActivity space = PetFlow.openSpace(main, 0);
        View info = PetFlow.info(space);
        assertEquals("Collie", ((TextView) info.findViewById(R.id.breed)).getText().toString());
        // Before any food is chosen, the food field shows the literal text pet_text_1416.
        assertEquals("pet_text_1416", ((TextView) info.findViewById(R.id.food)).getText().toString());

        tap(info.findViewById(R.id.food_layout));
        PetFoodListActivity foods = next(PetFoodListActivity.class);
        final ListView rows = (ListView) foods.findViewById(R.id.pinned_section_list_view);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter() != null && rows.getAdapter().getCount() >= 2;
            }
        });
        // Every row is checked against the cat food, and the row holding food 302 is clicked.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            assertTrue(((PetFoodBean) rows.getAdapter().getItem(i)).id != 303); // a cat food
            if (((PetFoodBean) rows.getAdapter().getItem(i)).id == 302) {
                shadowOf(rows).performItemClick(i);
            }
        }
        final PetFoodDetailActivity detail = next(PetFoodDetailActivity.class);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) detail.findViewById(R.id.brand)).getText().length() > 0;
            }
        });
        assertEquals("Farm", ((TextView) detail.findViewById(R.id.brand)).getText().toString());
        AppFlow.seeLaidOut(detail, R.id.icon);
        // The right title button picks the food shown and closes the detail.
        tap(detail.findViewById(R.id.title_bar_right));
        // Results are passed back one screen at a time, the detail's to the food list first and
        // then the food list's to the space. The space's info row then shows the chosen food.
        handBack(foods, detail);
        handBack(space, foods);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "Chicken mix".equals(((TextView) MediaDevices.cell(PetFlow.list(space), 2).findViewById(R.id.food)).getText().toString());
            }
        });

        tap(MediaDevices.cell(PetFlow.list(space), 2).findViewById(R.id.food_layout));
        PetFoodDetailActivity shown = next(PetFoodDetailActivity.class);
        // Once a food has been chosen, the food row opens food 302's detail directly.
        assertEquals(302, shown.getIntent().getIntExtra("petFoodId", 0));
        tap(shown.findViewById(R.id.title_bar_right));
        // From this detail, the right title button leads to the food list so the food can be
        // changed.
        assertEquals(PetFoodListActivity.class.getName(), next(PetFoodListActivity.class).getComponentName().getClassName());

        // The space's right title button opens the pet's card, which shows its name and breed.
        tap(space.findViewById(R.id.title_bar_right));
        PetCardActivity card = next(PetCardActivity.class);
        assertEquals("Rex", ((TextView) card.findViewById(R.id.nickname)).getText().toString());
        assertEquals("Collie", ((TextView) card.findViewById(R.id.breed)).getText().toString());
        AppFlow.seeLaidOut(card, R.id.pet_card, R.id.icon, R.id.user_icon);
        // The card's background image must be drawn, recognised by its colour.
        PicturesShowTest.awaitDrawn((SimpleDraweeView) card.findViewById(R.id.pet_card), 0xFFD9A441); // the card's background
    }

    @Test
    public void theSpaceOfAPetDeletedOnAnotherPhoneCloses() throws Exception {
        StubServer.start();
        PetServicesEndpoints.get().addBreed(11, PetBreedBean.RACE_ID_DOG, "Collie");
        MainActivity main = AppFlow.signUp("Owner");
        PetBean pet = PetFlow.addPet("Rex", 11);
        AppFlow.tab(main, MainActivity.TAB_ME).getView().findViewById(R.id.me_pets).performClick();
        MyPetListActivity list = next(MyPetListActivity.class);
        View row = MediaDevices.cell((RecyclerView) list.findViewById(R.id.pets_recycler_view), 0);
        // deleted through the server, as the owner's other phone does: this phone still lists it
        assertTrue(AccountManager.getInstance().getLoginAccount().getHttpStoreManager().getStore(HttpPetStore.class).delPet("", pet.id));

        tap(row);
        final PetSpaceActivity space = next(PetSpaceActivity.class);
        // Opening the space of a pet the server no longer has finishes the space.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return space.isFinishing();
            }
        });
    }

    @Test
    public void aSpaceRecreatedAsOnARotationShowsItsPetAgain() throws Exception {
        StubServer.start();
        PetServicesEndpoints.get().addBreed(11, PetBreedBean.RACE_ID_DOG, "Collie");
        MainActivity main = AppFlow.signUp("Owner");
        PetFlow.addPet("Rex", 11);
        AppFlow.tab(main, MainActivity.TAB_ME).getView().findViewById(R.id.me_pets).performClick();
        MyPetListActivity list = next(MyPetListActivity.class);
        tap(MediaDevices.cell((RecyclerView) list.findViewById(R.id.pets_recycler_view), 0));
        // The space is built from the intent the tap started, through PetFlow.start, so the test
        // holds its controller and can recreate it.
        final ActivityController<PetSpaceActivity> space = PetFlow.start(PetSpaceActivity.class);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) space.get().findViewById(R.id.nickname)).getText().length() > 0;
            }
        });
        // The activity is recreated, and the name is read straight after, with no polling.
        space.recreate();
        assertEquals("Rex", ((TextView) space.get().findViewById(R.id.nickname)).getText().toString());
    }

    /**
     * Waits until started has finished, then delivers its result code and intent to from, as the
     * result of from's next recorded start-for-result. Each call consumes one such start, so calls
     * must run in the order the screens were started.
     */
    static void handBack(Activity from, final Activity started) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return started.isFinishing();
            }
        });
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
                shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }
}
