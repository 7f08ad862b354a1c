/*
 * Drives the discovery screens reached from the show tab's head against the stub server. It checks
 * which shares and users each screen lists, and which share a tap opens. Each test first builds a
 * small set of other users' content through others(), then signs up a fresh viewer, so the lists
 * hold only what others published. The helpers open a screen from a head entry, wait for its
 * RecyclerView adapter to hold enough rows, tap a row and read which share the resulting pager
 * shows. Every wait polls through until or AppFlow.next; the only fixed delays are 700 ms pauses
 * between successive taps.
 */
package callara.client.android.petstar.ui.shares;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.FriendLikePetBean;
import callara.client.android.library.bean.NearPetShareBean;
import callara.client.android.library.bean.NewComerBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.StarPetBean;
import callara.client.android.library.http.bean.MomentsRecomdBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.SocialTestSupport;
import callara.client.android.library.controller.UserController;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.main.ShowFlow;
import callara.client.android.petstar.ui.person.other.ReportActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;

import java.util.List;
import java.util.concurrent.Callable;

import com.wenchao.cardstack.CardStack;

import stubserver.PetServicesEndpoints;
import stubserver.StubServer;

import static callara.client.android.petstar.ui.main.ShowFlow.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The discovery screens the show tab's head opens, over what two other users published: newcomers,
 * what others liked, star pets, the day's rank, pets nearby and finding friends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class DiscoveryTest {

    /** Ann, with her dog Rex, published two shares of him; Bob published one and liked Ann's newest. */
    private ShareBean[] others() throws Exception {
        // Each step that calls the server waits on its Result with get() before the next step
        // relies on what it created.
        StubServer.start();
        // The breed is registered first because the pet added below names breed 11 and the dog
        // race.
        PetServicesEndpoints.get().addBreed(11, PetBreedBean.RACE_ID_DOG, "Collie");
        Account ann = SocialTestSupport.register(SocialTestSupport.newMobile(), "secret1");
        name(ann, "Ann");
        SocialTestSupport.Result<Boolean> pet = new SocialTestSupport.Result<>();
        PetController.getInstance().addPet(ann, "Rex", "http://img/p.jpg", 1, 11, "2020-1-2", null, pet);
        pet.get();
        // Reads Rex's id off the login account, which relies on Ann's registration having left her
        // logged in. Both of Ann's shares are then published as Rex, the older one first.
        long rex = AccountManager.getInstance().getLoginAccount().getLastPet().id;
        ShareBean annOld = ShowFlow.publish(ann, "Rex at the lake", rex);
        ShareBean annNew = ShowFlow.publish(ann, "Rex asleep", rex);
        Account bob = SocialTestSupport.register(SocialTestSupport.newMobile(), "secret1");
        name(bob, "Bob");
        ShareBean bobs = ShowFlow.publish(bob, "my garden");
        SocialTestSupport.Result<Boolean> like = new SocialTestSupport.Result<>();
        // Bob likes only Ann's newer share, which gives the liked list its single row and puts Ann
        // above Bob by likes.
        ShareController.getInstance().likeShare(bob, annNew, like);
        like.get();
        // Logs the last registered user out, so the test's own sign-up starts without a login
        // account.
        AccountManager.getInstance().clearLoginAccount();
        return new ShareBean[]{annOld, annNew, bobs};
    }

    private static void name(Account account, String nickName) throws Exception {
        // Sets the nickname and blocks on the result, so the name is stored before any screen
        // lists this user.
        SocialTestSupport.Result<Boolean> named = new SocialTestSupport.Result<>();
        UserController.getInstance().updateNickName(account, nickName, named);
        named.get();
    }

    /** Opens a discovery screen from the show tab's head. */
    private static <T extends Activity> T open(MainActivity main, final int entry, Class<T> screen) throws Exception {
        // Waits until the head has built the entry view, then pauses 700 ms so the click never
        // lands right after an earlier tap. AppFlow.next returns the screen the click started,
        // typed as requested.
        final View head = ShowFlow.showTab(main, 0).getView();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return head.findViewById(entry) != null;
            }
        });
        Thread.sleep(700);
        head.findViewById(entry).performClick();
        return AppFlow.next(screen);
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> rows(final Activity screen, final int list, final int count) throws Exception {
        // Polls until the adapter holds at least count items. The returned list is the adapter's
        // own data, so with count 2 and three loaded rows, all three come back.
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView view = (RecyclerView) screen.findViewById(list);
                return ((CommonRcvAdapter<?>) view.getAdapter()).getDataCount() >= count;
            }
        });
        return ((CommonRcvAdapter<T>) ((RecyclerView) screen.findViewById(list)).getAdapter()).getData();
    }

    /**
     * Linear search by share id, returning -1 when the id is absent. That makes the order checks
     * fail: for example, Ann at 0 and Bob missing gives 0 < -1, which is false.
     */
    private static int indexOf(List<ShareBean> shares, long id) {
        for (int i = 0; i < shares.size(); i++) {
            if (shares.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the picture of a row (or the row) and returns the share pager it opens. */
    private static ShareListDetailActivity tap(Activity screen, int list, final int position, int picture) throws Exception {
        final RecyclerView view = (RecyclerView) screen.findViewById(list);
        // Scrolling alone may leave the row unbound, so the wait polls the layout manager until a
        // view exists at that position.
        view.scrollToPosition(position);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getLayoutManager().findViewByPosition(position) != null;
            }
        });
        // A picture id of 0 taps the whole row instead of a child view; Android resource ids are
        // never 0.
        View row = view.getLayoutManager().findViewByPosition(position);
        (picture == 0 ? row : row.findViewById(picture)).performClick();
        return AppFlow.next(ShareListDetailActivity.class);
    }

    private static long shown(ShareListDetailActivity pager) {
        // The pager receives all share ids plus the index of the opened one, so the shown id is
        // shareIds[position]. For example, ids {7, 9, 4} with position 1 gives 9. A missing
        // position reads as -1 and fails with an out-of-bounds error.
        return pager.getIntent().getLongArrayExtra("shareIds")[pager.getIntent().getIntExtra("position", -1)];
    }

    @Test
    public void newcomersWhatOthersLikedStarPetsAndTheDaysRank() throws Exception {
        StubServer.start();
        // Cy first shared before twenty others did: among the newcomers he is on a later page
        Account cy = SocialTestSupport.register(SocialTestSupport.newMobile(), "secret1");
        ShowFlow.publish(cy, "Cy's cat");
        // Twenty later newcomers each publish once, pushing Cy's share off the first page of
        // newest authors.
        for (int i = 0; i < 20; i++) {
            ShowFlow.publish(SocialTestSupport.register(SocialTestSupport.newMobile(), "secret1"), "newcomer " + i);
        }
        ShareBean[] shares = others();
        ShareBean annNew = shares[1], bobs = shares[2];
        MainActivity main = AppFlow.signUp("Gus");

        // newcomers: the newest authors first, each with his newest share
        NewComerPetsActivity comers = open(main, R.id.share_entry_new_comers, NewComerPetsActivity.class);
        // Bob published after Ann, so his share leads, followed by Ann's newest rather than her
        // older one.
        List<NewComerBean> newPets = rows(comers, R.id.recycler_view, 2);
        AppFlow.seeLaidOut(comers, R.id.drawee_view_content, R.id.user_icon);
        assertEquals(bobs.id, newPets.get(0).share.id);
        assertEquals(annNew.id, newPets.get(1).share.id);
        final RecyclerView comerList = (RecyclerView) comers.findViewById(R.id.recycler_view);
        final long cyUid = cy.getUid();
        // The callable rescans all adapter data on each check, so it holds as soon as any loaded
        // page contains Cy's uid.
        ShowFlow.pagedUntil(comerList, new Callable<Boolean>() { // Cy, on a later page
            @Override
            public Boolean call() {
                for (NewComerBean comer : ((CommonRcvAdapter<NewComerBean>) comerList.getAdapter()).getData()) {
                    if (comer.user.uid == cyUid) {
                        return true;
                    }
                }
                return false;
            }
        });
        // Row 1 is Ann's; tapping its picture must open the pager on her newest share.
        assertEquals(annNew.id, shown(tap(comers, R.id.recycler_view, 1, R.id.drawee_view_content)));

        // what others liked lately: Bob's like of Ann's newest share
        FriendsLikePetsActivity liked = open(main, R.id.share_entry_friends_like, FriendsLikePetsActivity.class);
        List<FriendLikePetBean> likes = rows(liked, R.id.recycler_view, 1);
        AppFlow.seeLaidOut(liked, R.id.drawee_view_content, R.id.user_icon);
        assertEquals(annNew.id, likes.get(0).share.id);
        assertEquals("Bob", likes.get(0).user.nickName);
        assertEquals(annNew.id, shown(tap(liked, R.id.recycler_view, 0, R.id.drawee_view_content)));

        // star pets: the authors by the likes their shares got, Ann above Bob
        StarAndPetsActivity stars = open(main, R.id.share_entry_star_pets, StarAndPetsActivity.class);
        final RecyclerView starList = (RecyclerView) stars.findViewById(R.id.recycler_view);
        rows(stars, R.id.recycler_view, 2);
        // One-element arrays let the anonymous Callable write indexes back to the test. Each keeps
        // the last matching row and stays -1 until found; with rows [Ann, Cy, Bob] they end at 0
        // and 2, and 0 < 2 passes.
        final int[] ann = {-1}, bob = {-1};
        ShowFlow.pagedUntil(starList, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<StarPetBean> starPets = ((CommonRcvAdapter<StarPetBean>) starList.getAdapter()).getData();
                for (int i = 0; i < starPets.size(); i++) {
                    ann[0] = starPets.get(i).user.uid == annNew.user.uid ? i : ann[0];
                    bob[0] = starPets.get(i).user.uid == bobs.user.uid ? i : bob[0];
                }
                // The condition holds once Bob is found. Ann must rank higher, so her row has
                // already been scanned by then.
                return bob[0] >= 0;
            }
        });
        assertTrue(ann[0] >= 0 && ann[0] < bob[0]);

        // the day's rank: today's shares, most liked first; the history holds the days before
        ShareRankActivity rank = open(main, R.id.share_entry_rank, ShareRankActivity.class);
        // Waits for the three shares from others(). Ann's liked newest share must come before
        // Bob's unliked one.
        List<ShareBean> day = rows(rank, R.id.recycler_view, 3);
        assertTrue(indexOf(day, annNew.id) >= 0 && indexOf(day, annNew.id) < indexOf(day, bobs.id));
        // Picture id 0, so the rank row itself is tapped.
        assertEquals(annNew.id, shown(tap(rank, R.id.recycler_view, indexOf(day, annNew.id), 0)));
        ((ViewPager) rank.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Takes the second fragment in the fragment manager's list as the history page, after the
        // pager has moved to item 1.
        final HistoryRankFragment history = (HistoryRankFragment) rank.getSupportFragmentManager().getFragments().get(1);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // empty unless the run has crossed midnight: then the shares of the day before show
                RecyclerView days = (RecyclerView) history.getView().findViewById(R.id.recycler_view);
                return history.getView().findViewById(R.id.loadingView).getVisibility() == View.VISIBLE || !((CommonRcvAdapter<?>) days.getAdapter()).isDataEmpty();
            }
        });
    }

    @Test
    public void petsNearbyAndFindingFriendsByTheirCards() throws Exception {
        ShareBean[] shares = others();
        final MainActivity main = AppFlow.signUp("Hal");
        final Account me = main.getLoginAccount();
        ShowFlow.avatar(me);

        // pets nearby, once the phone knows where it is: Rex, with his newest share
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled before the screen opens; the fix below is only delivered after the screen
        // exists.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        NearPetsActivity near = open(main, R.id.share_entry_near_pets, NearPetsActivity.class);
        // Builds a GPS fix stamped with the current time.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
        List<NearPetShareBean> pets = rows(near, R.id.recycler_view, 1);
        AppFlow.seeLaidOut(near, R.id.top_layout, R.id.icon);
        // Finds Rex's row by Ann's newest share id. If no row matches, rex stays -1 and pets.get
        // fails.
        int rex = -1;
        for (int i = 0; i < pets.size(); i++) {
            rex = pets.get(i).share.id == shares[1].id ? i : rex;
        }
        assertEquals("Rex", pets.get(rex).pet.name);
        assertEquals(shares[1].id, shown(tap(near, R.id.recycler_view, rex, R.id.drawee_view_content)));

        // finding friends: the top card liked, the next one ignored (its share leaves my feed)
        final FindFriendsActivity find = open(main, R.id.share_entry_find_friends, FindFriendsActivity.class);
        final CardStack cards = (CardStack) find.findViewById(R.id.card_stack);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Bob must be the top card first, so the first and second cards are Bob's share
                // and then Ann's newest.
                return "Bob".equals(((TextView) cards.getTopView().findViewById(R.id.tv_name)).getText().toString());
            }
        });
        final ShareBean first = shares[2], second = shares[1];
        // The right swipe likes the top card. The wait needs the stack at index 1 and the server
        // reporting my like of Bob's share.
        find.findViewById(R.id.btn_right_swipe).performClick();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return cards.getCurrIndex() == 1 && ShowFlow.share(me, first.id).isLike();
            }
        });
        Thread.sleep(700);
        // The left swipe passes over the second card; the wait only needs the stack to reach index
        // 2.
        find.findViewById(R.id.btn_left_swipe).performClick();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cards.getCurrIndex() == 2;
            }
        });
        // Closes the finder and refreshes the feed. The wait holds once the feed contains Bob's
        // share and no longer Ann's ignored one.
        find.finish();
        ShowFlow.refresh(main);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<ShareBean> feed = ShowFlow.feed(main);
                return !feed.isEmpty() && indexOf(feed, first.id) >= 0 && indexOf(feed, second.id) < 0;
            }
        });
    }

    /** The discovery row of the show tab's head with this tag, once shown. */
    private static View discoverRow(MainActivity main, final int tag) throws Exception {
        final View show = ShowFlow.showTab(main, 0).getView();
        // A single-element holder carries the matching row out of the callable.
        final View[] row = new View[1];
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.view.ViewGroup rows = (android.view.ViewGroup) show.findViewById(R.id.share_discover_layout);
                // The group may not exist yet, so a null group counts as no match and the poll
                // retries.
                for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
                    TextView name = (TextView) rows.getChildAt(i).findViewById(R.id.tv_tag);
                    // A row matches when its tag text equals MomentsRecomdBean.TAG_NAMES[tag], so
                    // tag is an index into that table.
                    if (MomentsRecomdBean.TAG_NAMES[tag].equals(name.getText().toString())) {
                        row[0] = rows.getChildAt(i);
                        return true;
                    }
                }
                return false;
            }
        });
        return row[0];
    }

    @Test
    public void theShowTabsDiscoveryRowsLeadToTheSharesAndScreens() throws Exception {
        ShareBean[] shares = others();
        MainActivity main = AppFlow.signUp("Ida");
        // the latest shares: Bob's first, opened in the pager over the row
        discoverRow(main, MomentsRecomdBean.TYPE_LATEST).findViewById(R.id.icon1).performClick();
        ShareListDetailActivity latest = AppFlow.next(ShareListDetailActivity.class);
        // shares[2] is Bob's share, the last one published.
        assertEquals(shares[2].id, shown(latest));
        // the newcomers: Bob, then Ann
        Thread.sleep(700);
        // The second icon of the newcomers row holds Ann's newest share, shares[1].
        discoverRow(main, MomentsRecomdBean.TYPE_NEW_COMER_PETS).findViewById(R.id.icon2).performClick();
        assertEquals(shares[1].id, shown(AppFlow.next(ShareListDetailActivity.class)));
        // the star pets lead to their screen
        Thread.sleep(700);
        discoverRow(main, MomentsRecomdBean.TYPE_STAR_AND_PETS).findViewById(R.id.icon1).performClick();
        AppFlow.next(StarAndPetsActivity.class);
    }

    @Test
    public void theFirstPageOfTheSharesPagerOpensItsMenu() throws Exception {
        ShareBean[] shares = others();
        MainActivity main = AppFlow.signUp("Jo");
        discoverRow(main, MomentsRecomdBean.TYPE_LATEST).findViewById(R.id.icon1).performClick();
        final ShareListDetailActivity latest = AppFlow.next(ShareListDetailActivity.class);
        // Waits for the pager's like text to show before using the menu, so its first page is
        // bound.
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View like = latest.findViewById(R.id.like_text);
                return like != null && like.getVisibility() == View.VISIBLE;
            }
        });
        Thread.sleep(700);
        latest.findViewById(R.id.title_bar_right).performClick();
        // On another user's share, sheet item 1 opens the report screen, whose reportId must be
        // Bob's share.
        ShowFlow.sheet(1);
        assertEquals(shares[2].id, AppFlow.next(ReportActivity.class).getIntent().getLongExtra("reportId", 0));
    }
}
