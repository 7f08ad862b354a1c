/*
 * Drives the app end to end against a stub server, in a fixed order. One registered account adds
 * four dogs of one breed. A second account follows it and publishes a share. A fresh sign-up then
 * walks from that share to the follower's space, to his follow list, to the owner's row of pet
 * slots, and through its last slot into the owner's full pet list. Each new screen is caught with
 * next, and each asynchronous load is polled with await. The test then opens the third pet and
 * checks that its space belongs to the owner and offers no editing.
 */
package callara.client.android.petstar.ui.pet.other;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.controller.SocialTestSupport;
import callara.client.android.library.controller.UserController;
import callara.client.android.media.MediaDevices;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.main.ShowFlow;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.OtherAttentionListActivity;
import callara.client.android.petstar.ui.pet.PetFlow;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.uilibrary.widget.SimpleListView;

import java.util.concurrent.Callable;

import stubserver.PetServicesEndpoints;
import stubserver.StubServer;

import static callara.client.android.media.MediaDevices.tap;
import static callara.client.android.petstar.AppFlow.await;
import static callara.client.android.petstar.AppFlow.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Another user's pets: from a list of users whose rows show up to three pets and a "more" slot,
 * the more slot lists all of that user's pets, and a pet opens its space, which is not editable.
 * The list of users is another user's follows, from his space (reached from his share in the feed).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class OtherPetListTest {

    @Test
    public void theMoreSlotListsAllPetsOfTheUserAndAPetOpensItsSpace() throws Exception {
        StubServer.start();
        // Breed 11 is registered before any pet refers to it, and every addPet below passes the
        // same id.
        PetServicesEndpoints.get().addBreed(11, PetBreedBean.RACE_ID_DOG, "Collie");
        Account owner = SocialTestSupport.register(SocialTestSupport.newMobile(), "secret1");
        String[] names = {"Ace", "Bo", "Cy", "Dot"};
        // Pets are added in array order, and the loop over names further down expects the full
        // list in exactly this order.
        for (String name : names) {
            PetFlow.addPet(name, 11);
        }
        Account follower = SocialTestSupport.register(SocialTestSupport.newMobile(), "secret1");
        SocialTestSupport.Result<Boolean> followed = new SocialTestSupport.Result<>();
        // addFriend reports through a Result, and get blocks until that callback arrives. So the
        // follow exists before the share is published and before any screen reads it.
        UserController.getInstance().addFriend(follower, owner.makeUserBean(), followed);
        followed.get();
        ShowFlow.publish(follower, "Out with my friends' dogs");
        // The login is cleared so that signUp below starts a third account instead of carrying on
        // as the follower.
        AccountManager.getInstance().clearLoginAccount();

        // The follower's share in the feed: its title opens his space, whose follow count lists whom he follows.
        MainActivity main = AppFlow.signUp("Ann");
        ShowFlow.rowOf(main, follower.getUid()).findViewById(R.id.share_title_view).performClick();
        final UserSpaceActivity space = next(UserSpaceActivity.class);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count only ends with " 1" once the follower's single follow has loaded;
                // tapping earlier could open an empty list.
                return ((TextView) space.findViewById(R.id.attention_num)).getText().toString().endsWith(" 1");
            }
        });
        space.findViewById(R.id.attention_num).performClick();
        OtherAttentionListActivity users = next(OtherAttentionListActivity.class);
        final ListView rows = (ListView) users.findViewById(R.id.users_recycler_view);
        // A one-element array lets the anonymous Callable hand the found pet row back out, since
        // the locals it captures must be final.
        final SimpleListView[] pets = new SimpleListView[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Every visible user row is scanned, and the first whose horizontal pet list
                // already has children is kept; with one follow that is the owner's row.
                for (int i = 0; i < rows.getChildCount(); i++) {
                    pets[0] = (SimpleListView) rows.getChildAt(i).findViewById(R.id.horizontal_pet_list);
                    if (pets[0] != null && pets[0].getChildCount() > 0) {
                        return true;
                    }
                }
                return false;
            }
        });
        tap(pets[0].getChildAt(pets[0].getChildCount() - 1)); // the fourth slot: more

        OtherPetListActivity list = next(OtherPetListActivity.class);
        final RecyclerView petRows = (RecyclerView) list.findViewById(R.id.pets_recycler_view);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Four items means the list shows every pet, not just the three slots the user row
                // had.
                return petRows.getAdapter().getItemCount() == 4;
            }
        });
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) MediaDevices.cell(petRows, i).findViewById(R.id.nickname)).getText().toString());
        }
        AppFlow.seeLaidOut(list, R.id.pets_recycler_view);
        // Cell 2 is the third name, Cy, which is the nickname awaited at the end.
        tap(MediaDevices.cell(petRows, 2));
        PetSpaceActivity petSpace = next(PetSpaceActivity.class);
        // The userId extra must be the owner's uid, so the space was opened for another user's
        // pet.
        assertEquals(owner.getUid(), petSpace.getIntent().getLongExtra("userId", 0));
        assertEquals(View.GONE, petSpace.findViewById(R.id.edit_view).getVisibility());
        assertEquals(View.VISIBLE, petSpace.findViewById(R.id.user_info_layout).getVisibility());
        View content = petSpace.findViewById(android.R.id.content);
        // Only the direct children of the content frame are checked; none may be the circular
        // menu's FloatingActionButton.
        for (int i = 0; i < ((android.view.ViewGroup) content).getChildCount(); i++) {
            assertEquals(false, ((android.view.ViewGroup) content).getChildAt(i) instanceof FloatingActionButton);
        }
        final TextView nickname = (TextView) petSpace.findViewById(R.id.nickname);
        // The nickname is filled in asynchronously, so it is polled instead of read once.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Cy".equals(nickname.getText().toString());
            }
        });
    }
}
