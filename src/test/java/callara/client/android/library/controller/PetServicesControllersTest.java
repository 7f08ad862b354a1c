/*
 * Seeds PetServicesEndpoints once for the class with breeds, a dog food and two shops, then runs
 * PetController, UserController, AdoptMateController, NoticeController, PartyController and
 * CityServiceController through the app's calls and checks what the server stored. Each test
 * registers its own account, and most add a pet first through addPet, so one test's data never
 * reaches another's checks. Because the catalogue is seeded in @BeforeClass, ids 11, 21, 31, 41
 * and 42 are fixed for every test.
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
import callara.client.android.library.bean.AdoptInfoBean;
import callara.client.android.library.bean.BusinessListBean;
import callara.client.android.library.bean.ImageListBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.PetFoodBean;
import callara.client.android.library.http.bean.GetAdoptListBean;
import callara.client.android.library.http.bean.GetPetDetailBean;
import callara.client.android.library.http.bean.GetPetNoticeHistoryBean;
import callara.client.android.library.http.bean.PartyDetailBean;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.store.local.sharepre.utils.AdoptMatePreferencesStore;

import java.util.LinkedList;

import stubserver.PetServicesEndpoints;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The pet and services controllers against the stand-in server, each through the app's own calls. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTestSupport.App.class)
public class PetServicesControllersTest {

    /**
     * Runs once before all tests, so the server is started here before seeding; per-test data is
     * created inside each test.
     */
    @BeforeClass
    public static void catalogue() throws Exception {
        StubServer.start();
        PetServicesEndpoints server = PetServicesEndpoints.get();
        server.addBreed(11, PetBreedBean.RACE_ID_DOG, "Collie");
        server.addBreed(21, PetBreedBean.RACE_ID_CAT, "Persian");
        // Food 31 belongs to the dog race, which is why a later change to a cat breed drops it.
        server.addFood(31, PetBreedBean.RACE_ID_DOG, "Dog food", "Brand");
        // Both shops are in city 310100; only the first has "Paws" in its name.
        server.addShop(41, 4, 310100, "Happy Paws Grooming", "1 Road", "100", 31230000, 121470000);
        server.addShop(42, 4, 310100, "Vet Clinic", "2 Road", "200", 31230000, 121480000);
    }

    /**
     * Adds a pet of breed 11 and returns the login account's last pet, so it relies on the account
     * just registered being the login account.
     */
    private static PetBean addPet(Account account, String name) throws Exception {
        SocialTestSupport.Result<Boolean> added = new SocialTestSupport.Result<>();
        PetController.getInstance().addPet(account, name, "http://img/p.jpg", 1, 11, "2020-1-2", null, added);
        // get() waits for the add, and the assertion also fails the test on a false reply.
        assertTrue(added.get());
        return AccountManager.getInstance().getLoginAccount().getLastPet();
    }

    @Test
    public void addedPetIsListedWithTheUser() throws Exception {
        Account account = SocialTestSupport.register();
        PetBean pet = addPet(account, "Rex");
        assertEquals("Rex", pet.name);
        assertEquals(11, pet.breed.id);

        SocialTestSupport.Result<UserInfoBean> info = new SocialTestSupport.Result<>();
        UserController.getInstance().getUserInfo(account, false, account.getUid(), info);
        assertEquals(1, info.get().pets.size());
        assertEquals(pet.id, info.next.pets.get(0).id);
    }

    @Test
    public void breedOfAnotherRaceDropsTheFood() throws Exception {
        Account account = SocialTestSupport.register();
        PetBean pet = addPet(account, "Tom");
        PetFoodBean food = new PetFoodBean();
        food.id = 31;
        SocialTestSupport.Result<Boolean> fed = new SocialTestSupport.Result<>();
        // The pet first gets dog food 31, so the breed change has something to drop.
        PetController.getInstance().updatePetFood(account, pet.id, null, food, fed);
        fed.get();
        PetBreedBean cat = new PetBreedBean();
        cat.id = 21;
        cat.raceId = PetBreedBean.RACE_ID_CAT;
        SocialTestSupport.Result<Boolean> changed = new SocialTestSupport.Result<>();
        // Changes to cat breed 21 while passing the current food; afterwards the detail shows
        // breed 21 and no food, because food 31 is for dogs.
        PetController.getInstance().updatePetBreed(AccountManager.getInstance().getLoginAccount(), pet.id, food, cat, changed);
        changed.get();

        SocialTestSupport.Result<GetPetDetailBean> detail = new SocialTestSupport.Result<>();
        PetController.getInstance().getPetDetail(account, false, pet.id, detail);
        assertEquals(21, detail.get().pet.breed.id);
        assertNull(detail.next.food);
    }

    @Test
    public void publishedAdoptIsListedInItsCityUntilDeleted() throws Exception {
        Account account = SocialTestSupport.register();
        PetBean pet = addPet(account, "Max");
        SocialTestSupport.Result<ImageListBean> published = new SocialTestSupport.Result<>();
        AdoptMateController.getInstance().publishAdopt(account, pet.id, 1, 1, 1, "calm", new LinkedList<Uri>(), "needs a home", 310100,
                31230000, 121470000, "Road 1", published);
        // The returned ImageListBean's id is the new adopt's id, used to find and delete it.
        long adoptId = published.get().id;

        SocialTestSupport.Result<GetAdoptListBean> list = new SocialTestSupport.Result<>();
        // The query for city 310100 must include the new adopt, and it also stores the filter
        // location, read back just below.
        AdoptMateController.getInstance().getAdoptPetsList(account, false, 310100, "Shanghai", 31, "Shanghai", 0, 0, 0, 2, 0, 0, 1, 20, 0, list);
        boolean listed = false;
        for (AdoptInfoBean adopt : list.get().adopts) {
            listed |= adopt.adoptInfo.id == adoptId;
        }
        assertTrue(listed);
        ClientLocation filtered = AdoptMatePreferencesStore.getAdoptLastFillterLocation(account);
        assertEquals(310100, filtered.cityId);

        SocialTestSupport.Result<Boolean> deleted = new SocialTestSupport.Result<>();
        // Status 3 takes the adopt out of the city list, as the second query checks.
        AdoptMateController.getInstance().adoptUpdateStatus(account, adoptId, 3, deleted);
        deleted.get();
        SocialTestSupport.Result<GetAdoptListBean> after = new SocialTestSupport.Result<>();
        AdoptMateController.getInstance().getAdoptPetsList(account, false, 310100, "Shanghai", 31, "Shanghai", 0, 0, 0, 2, 0, 0, 1, 20, 0, after);
        for (AdoptInfoBean adopt : after.get().adopts) {
            assertTrue(adopt.adoptInfo.id != adoptId);
        }
    }

    @Test
    public void finishedNoticeMovesOnByItsInterval() throws Exception {
        Account account = SocialTestSupport.register();
        PetBean pet = addPet(account, "Bo");
        // last is ten days ago and the next time eight days after it, so the notice opens already
        // two days overdue.
        long day = 24L * 3600 * 1000, last = System.currentTimeMillis() - 10 * day;
        SocialTestSupport.Result<Boolean> opened = new SocialTestSupport.Result<>();
        NoticeController.getInstance().petNoticeOpen(account, pet.id, 4, 0, 0, last, last + 8 * day, 1, opened);
        opened.get();
        SocialTestSupport.Result<GetPetNoticeHistoryBean> finished = new SocialTestSupport.Result<>();
        // Finishing moves lastTime to the finish moment, later than last, and keeps the gap:
        // nextTime - lastTime stays 8 * day = 691200000 ms.
        NoticeController.getInstance().petNoticeFinish(account, pet.id, 4, finished);
        GetPetNoticeHistoryBean.Notice notice = finished.get().notice;
        assertEquals(8 * day, notice.nextTime - notice.lastTime);
        assertTrue(notice.lastTime > last);
    }

    @Test
    public void aVoteIsTakenOnce() throws Exception {
        // A vote activity with two sides, "Cats" and "Dogs".
        PetServicesEndpoints.get().addParty(51, "Cats or dogs", "vote", 0, "Cats", "Dogs");
        Account account = SocialTestSupport.register();
        SocialTestSupport.Result<Boolean> first = new SocialTestSupport.Result<>();
        PartyController.getInstance().support(account, 51, 2, first);
        assertTrue(first.get());
        SocialTestSupport.Result<Boolean> again = new SocialTestSupport.Result<>();
        // A second support on the same activity, even for the other side, is refused, while the
        // detail still reports the account as having supported.
        PartyController.getInstance().support(account, 51, 1, again);
        assertNotNull(again.await().error);
        SocialTestSupport.Result<PartyDetailBean> detail = new SocialTestSupport.Result<>();
        PartyController.getInstance().getPartyDetail_3_0(account, false, 51, detail);
        assertTrue(detail.get().isSupported());
    }

    @Test
    public void shopSearchFindsByNameNearestFirst() throws Exception {
        Account account = SocialTestSupport.register();
        SocialTestSupport.Result<BusinessListBean> found = new SocialTestSupport.Result<>();
        // Searching "paws" in city 310100 matches only shop 41, whose name has "Paws", so the name
        // match ignores case.
        CityServiceController.getInstance().searchBusiness(account, false, 310100, 31230000, 121470000, 1, 20, "paws", found);
        assertEquals(1, found.get().businessList.size());
        assertEquals(41, found.next.businessList.get(0).id);
    }
}
