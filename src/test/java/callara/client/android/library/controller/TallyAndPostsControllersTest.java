/*
 * Robolectric tests that drive the tally, pet, mate and my-posts controllers against StubServer
 * and check that each account sees and changes only its own data. catalogue seeds dog breed 11 and
 * tally category 901 once, and every account books under them. Each SocialTestSupport.register
 * leaves the new account logged in, so a test must call switchTo before it acts again as an
 * earlier user.
 */
package callara.client.android.library.controller;

import android.net.Uri;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ImageListBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.PosterListBean;
import callara.client.android.library.bean.TallyBean;
import callara.client.android.library.bean.TallyCategoryBean;
import callara.client.android.library.bean.TallyCategoryListBean;
import callara.client.android.library.bean.TallyListBean;
import callara.client.android.library.bean.TallyReportListBean;
import callara.client.android.library.http.bean.GetMateDetailBean;

import java.util.Calendar;
import java.util.LinkedList;

import stubserver.PetServicesEndpoints;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The tally and my-posts requests against the stand-in server: whose data each one reaches. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTestSupport.App.class)
public class TallyAndPostsControllersTest {

    /**
     * Runs once before all tests, so the seeded breed and category are shared across tests.
     */
    @BeforeClass
    public static void catalogue() throws Exception {
        StubServer.start();
        // addPet in myPostsAreTheCallersOwnOnly passes breed 11.
        PetServicesEndpoints.get().addBreed(11, PetBreedBean.RACE_ID_DOG, "Collie");
        // Category 901 is the id that book uses for Food entries.
        PetServicesEndpoints.get().addTallyCategory(901, "Food", null);
    }

    /**
     * Returns the booked entry, or null when the controller reported no result. It uses
     * await().next rather than get, so a refused booking can be asserted as null instead of
     * failing inside the helper.
     */
    private static TallyBean book(Account account, long categoryId, long cents, long time) throws Exception {
        SocialTestSupport.Result<TallyBean> booked = new SocialTestSupport.Result<>();
        TallyController.getInstance().addTally(account, categoryId, cents, "", null, time, booked);
        return booked.await().next;
    }

    @Test
    public void entriesArePagedSummedByPeriodAndKeptToTheirOwner() throws Exception {
        Account ann = SocialTestSupport.register();
        SocialTestSupport.Result<TallyCategoryBean> vet = new SocialTestSupport.Result<>();
        // Ann's own category. It holds her entry from last year and later shows that Bob cannot
        // book under it.
        TallyController.getInstance().addCategory(ann, "Vet", vet);
        long vetId = vet.get().id;
        SocialTestSupport.Result<TallyCategoryListBean> categories = new SocialTestSupport.Result<>();
        TallyController.getInstance().getCategories(ann, categories);
        // Expects 2 categories: the seeded Food and Ann's Vet.
        assertEquals(2, categories.get().categories.size());

        Calendar lastYear = Calendar.getInstance();
        // One year back, so the entry falls outside the current-year report.
        lastYear.add(Calendar.YEAR, -1);
        long now = System.currentTimeMillis();
        // Booking times increase from last year to now-2000 to now-1000, so the 100-cent entry is
        // the newest.
        book(ann, vetId, 3000, lastYear.getTimeInMillis());
        book(ann, 901, 250, now - 2000);
        TallyBean newest = book(ann, 901, 100, now - 1000);
        // A zero amount is refused and no entry is stored, so it counts in neither list nor
        // report.
        assertNull(book(ann, 901, 0, now)); // no amount

        SocialTestSupport.Result<TallyListBean> first = new SocialTestSupport.Result<>();
        // A cursor of 0 asks for the first page of size 2, newest first: the 100 entry and then
        // the 250 entry.
        TallyController.getInstance().getTallyList(ann, 0, 2, first);
        assertEquals(2, first.get().tallys.size());
        assertEquals(newest.tallybookId, first.next.tallys.get(0).tallybookId);
        SocialTestSupport.Result<TallyListBean> second = new SocialTestSupport.Result<>();
        // The second page is keyed by the createTime of the last entry on page one. Only last
        // year's Vet entry of 3000 is older, so the page holds exactly 1.
        TallyController.getInstance().getTallyList(ann, first.next.tallys.get(1).createTime, 2, second);
        assertEquals(1, second.get().tallys.size());
        assertEquals("Vet", second.next.tallys.get(0).name);

        SocialTestSupport.Result<TallyReportListBean> year = new SocialTestSupport.Result<>();
        // The report is for the current year string. Its single row sums 250 + 100 = 350; last
        // year's 3000 is excluded and the zero booking was never stored.
        TallyController.getInstance().summaryReport(ann, false, String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), year);
        assertEquals(1, year.get().reports.size());
        assertEquals(350, year.next.reports.get(0).money);

        // Another user can neither book under Ann's category nor delete her entry.
        Account bob = SocialTestSupport.register();
        // register made Bob the logged-in account, and his booking under Ann's category reports no
        // result.
        assertNull(book(bob, vetId, 500, now));
        SocialTestSupport.Result<Boolean> deleted = new SocialTestSupport.Result<>();
        TallyController.getInstance().deleteTally(bob, newest, deleted);
        // Bob's delete of Ann's entry must end in an error rather than a result.
        assertNotNull(deleted.await().error);

        // Requests carry the logged-in session, so Ann must log in again before she can delete her
        // entry.
        ann = SocialTestSupport.switchTo(ann);
        deleted = new SocialTestSupport.Result<>();
        TallyController.getInstance().deleteTally(ann, newest, deleted);
        // get asserts that a Boolean came back, and assertTrue requires its value to be true.
        assertTrue(deleted.get());
        SocialTestSupport.Result<TallyListBean> after = new SocialTestSupport.Result<>();
        TallyController.getInstance().getTallyList(ann, 0, 20, after);
        // With a page size of 20, the remaining 250 and 3000 entries both appear: three booked
        // minus the deleted one.
        assertEquals(2, after.get().tallys.size());
    }

    @Test
    public void myPostsAreTheCallersOwnOnly() throws Exception {
        Account ann = SocialTestSupport.register();
        SocialTestSupport.Result<Boolean> added = new SocialTestSupport.Result<>();
        // Uses breed 11 seeded in catalogue.
        PetController.getInstance().addPet(ann, "Rex", "http://img/p.jpg", 1, 11, "2020-1-2", null, added);
        added.get();
        SocialTestSupport.Result<ImageListBean> mate = new SocialTestSupport.Result<>();
        // The pet id comes from the login account, which is Ann after her registration.
        AdoptMateController.getInstance().publishMate(ann, AccountManager.getInstance().getLoginAccount().getLastPet().id,
                new LinkedList<Uri>(), "a friend", 310100, 0, 0, "Road 1", mate);
        // get fails here if publishing reported an error, so mateId is only read from a result.
        long mateId = mate.get().id;
        SocialTestSupport.Result<PosterListBean> mine = new SocialTestSupport.Result<>();
        // This list starts at page 1, unlike the tally list's cursor of 0.
        UserController.getInstance().getMyPosts(ann, false, 1, 20, mine);
        assertEquals(1, mine.get().posts.size());
        // Ann's only post wraps the mate she just published.
        assertEquals(mateId, mine.next.posts.get(0).getMateDetailBean().id);

        Account bob = SocialTestSupport.register();
        SocialTestSupport.Result<PosterListBean> his = new SocialTestSupport.Result<>();
        // Bob has published nothing, so his list is empty even though Ann's post exists.
        UserController.getInstance().getMyPosts(bob, false, 1, 20, his);
        assertTrue(his.get().posts.isEmpty());
        SocialTestSupport.Result<GetMateDetailBean> missing = new SocialTestSupport.Result<>();
        // An id 1000 above Ann's post is expected not to exist, so the controller reports an
        // error.
        AdoptMateController.getInstance().getMateDetail(bob, false, mateId + 1000, missing);
        assertNotNull(missing.await().error);
    }
}
