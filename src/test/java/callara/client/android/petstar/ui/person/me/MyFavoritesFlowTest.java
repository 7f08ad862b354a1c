/*
 * Checks the favorites list under Robolectric. Ann signs up, then the login switches to a newly
 * registered Bob, who publishes an adoption and a question, and the login switches back so Ann can
 * collect both. The list must show the later collect first; removing a marked row in edit mode
 * must reach the server; and tapping a row opens the item, which the server reports as collected.
 * The logged-in account in AccountManager is shared by every controller call, so bobsPosts must
 * restore Ann before anything else runs.
 */
package callara.client.android.petstar.ui.person.me;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.CollectListBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.ImageListBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.controller.AdoptMateController;
import callara.client.android.library.controller.ExpertHelpController;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.SocialTestSupport;
import callara.client.android.library.controller.SocialTestSupport.Result;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.http.bean.GetAdoptDetailBean;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.services.adopt.AdoptDetailActivity;
import callara.client.android.uilibrary.title.TitleBar;

import java.util.LinkedList;
import java.util.concurrent.Callable;

import stubserver.PetServicesEndpoints;
import stubserver.StubServer;

import static callara.client.android.petstar.ui.person.ProfileFlow.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My favorites from the me tab: what I collected, newest first; marked rows removed; a row opens its item. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class MyFavoritesFlowTest {

    /**
     * Runs once for the class; breed 31 is the one Bob's pet is added with.
     */
    @BeforeClass
    public static void catalogue() throws Exception {
        StubServer.start();
        PetServicesEndpoints.get().addBreed(31, PetBreedBean.RACE_ID_DOG, "Beagle");
    }

    /** Another phone: Bob gives a pet up for adoption and asks a question; returns {adoptId, helpId}. */
    private static long[] bobsPosts(Account me) throws Exception {
        // Clearing Ann's login lets Bob's registration become the logged-in account, which the pet
        // lookup below relies on.
        AccountManager.getInstance().clearLoginAccount();
        Account bob = SocialTestSupport.register(AppFlow.newMobile(), AppFlow.PASSWORD);
        Result<Boolean> named = new Result<>();
        UserController.getInstance().updateNickName(bob, "Bob", named);
        named.get();
        Result<Boolean> added = new Result<>();
        PetController.getInstance().addPet(bob, "Rex", "http://img/p.jpg", 1, 31, "2020-1-2", null, added);
        added.get();
        // The pet id is read from the login account, which at this point is Bob's.
        long petId = AccountManager.getInstance().getLoginAccount().getLastPet().id;
        Result<ImageListBean> adopt = new Result<>();
        // No pictures are attached, so an empty list is passed.
        AdoptMateController.getInstance().publishAdopt(bob, petId, 1, 1, 1, "calm", new LinkedList<Uri>(), "needs a home", 310100,
                31230000, 121470000, "Road 1", adopt);
        long adoptId = adopt.get().id;
        Thread.sleep(5);
        Result<IdBean> help = new Result<>();
        ExpertHelpController.getInstance().publicHelp(bob, 1, "Why does he bark?", "at night", new LinkedList<Uri>(), 0, help);
        long helpId = help.get().id;
        // Ann is logged in again so the collects and list reads that follow act for her.
        AccountManager.getInstance().saveLoginAccount(me);
        return new long[]{adoptId, helpId};
    }

    /**
     * Collects one item for the logged-in account and waits for the result; the callers pass type
     * 2 for the adoption and type 1 for the question.
     */
    private static void collect(int type, long id) throws Exception {
        Result<Boolean> done = new Result<>();
        UserController.getInstance().collect(AccountManager.getInstance().getLoginAccount(), type, id, done);
        done.get();
        Thread.sleep(5);
    }

    /**
     * Reads the content text of the row at screen position i, which must already be laid out.
     */
    private static String title(RecyclerView rows, int i) {
        return ((TextView) rows.getChildAt(i).findViewById(R.id.content)).getText().toString();
    }

    @Test
    public void collectedItemsListedRemovedAndOpened() throws Exception {
        MainActivity main = AppFlow.signUp("Ann");
        Account me = AccountManager.getInstance().getLoginAccount();
        long[] posts = bobsPosts(me);
        // as the adopt and help screens collect them
        collect(2, posts[0]);
        collect(1, posts[1]);

        View meTab = AppFlow.tab(main, MainActivity.TAB_ME).getView();
        meTab.findViewById(R.id.me_favorites).performClick();
        final MyFavoriteListActivity favorites = AppFlow.next(MyFavoriteListActivity.class);
        final RecyclerView rows = (RecyclerView) favorites.findViewById(R.id.recycler_view);
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                layout(favorites.getWindow().getDecorView());
                return rows.getChildCount() == 2;
            }
        });
        assertEquals("Why does he bark?", title(rows, 0));
        assertEquals("needs a home", title(rows, 1));
        // The adoption row's title carries the publisher's nickname, Bob.
        assertEquals("Bob", ((TextView) rows.getChildAt(1).findViewById(R.id.title)).getText().toString());

        // edit: mark the question and remove it
        ((TitleBar) favorites.findViewById(R.id.titleBar)).getRightView().performClick();
        layout(favorites.getWindow().getDecorView());
        rows.getChildAt(0).findViewById(R.id.check).performClick();
        // The delete button's text counts the marked rows, here 1.
        assertEquals(String.format(favorites.getString(R.string.my_favorite_delete), 1),
                ((TextView) favorites.findViewById(R.id.delete)).getText().toString());
        favorites.findViewById(R.id.delete).performClick();
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                layout(favorites.getWindow().getDecorView());
                return rows.getChildCount() == 1;
            }
        });
        assertEquals("needs a home", title(rows, 0));
        Result<CollectListBean> left = new Result<>();
        // Reads the first page of up to 20 collects straight from the server to confirm the
        // removal.
        UserController.getInstance().getMyCollectList(me, false, 1, 20, left);
        assertEquals(1, left.get().collects.size());
        // The one collect left must be the adoption, type 2.
        assertEquals(2, left.next.collects.get(0).type);

        // out of edit mode a row opens its item, which knows it is collected
        Thread.sleep(700);
        // With edit mode left, a row tap opens the item and is no longer taken as marking the row.
        rows.getChildAt(0).performClick();
        AdoptDetailActivity detail = AppFlow.next(AdoptDetailActivity.class);
        // The detail screen receives the adoption's id as the adopt_id extra.
        assertEquals(posts[0], detail.getIntent().getLongExtra("adopt_id", 0));
        Result<GetAdoptDetailBean> seen = new Result<>();
        AdoptMateController.getInstance().getAdoptDetail(me, false, posts[0], seen);
        // The server reports the adoption as collected for Ann.
        assertTrue(seen.get().isCollect());
    }
}
