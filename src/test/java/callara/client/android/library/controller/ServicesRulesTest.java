/*
 * Checks the mate, adopt and expert-help rules by calling the app's controllers against
 * StubServer, with PetServicesEndpoints seeding breeds, approving posts and naming experts. Each
 * test registers fresh accounts through SocialTestSupport, so data from other tests on the shared
 * server does not disturb its assertions. Helpers wrap each async controller call in a Result and
 * block on get() for the value. Tests that expect an error block on await() and read the error
 * field. Short sleeps between writes keep server timestamps apart, because several assertions
 * depend on time order.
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
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.ImageListBean;
import callara.client.android.library.bean.MateInfoBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.controller.SocialTestSupport.Result;
import callara.client.android.library.http.bean.GetAdoptDetailBean;
import callara.client.android.library.http.bean.GetExpertHelpListBean;
import callara.client.android.library.http.bean.GetExpertHelpReviewListBean;
import callara.client.android.library.http.bean.GetMateListBean;
import callara.client.android.library.http.bean.ReviewHelpBean;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import stubserver.PetServicesEndpoints;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The rules the services screens rest on, through the app's controllers against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTestSupport.App.class)
public class ServicesRulesTest {
    /**
     * One city id is used for both publishing and listing, so the mate query finds the posts made
     * here.
     */
    private static final int CITY = 2101;

    /**
     * Runs once before all tests. It starts the server and registers breed 81 under the dog race
     * and 82 under the cat race, so pets created with those ids can be filtered by race.
     */
    @BeforeClass
    public static void catalogue() throws Exception {
        StubServer.start();
        PetServicesEndpoints.get().addBreed(81, PetBreedBean.RACE_ID_DOG, "Husky");
        PetServicesEndpoints.get().addBreed(82, PetBreedBean.RACE_ID_CAT, "Bengal");
    }

    /**
     * Reads the new pet's id from the login account's last pet. This only works while the given
     * account is the logged-in one.
     */
    private static long pet(Account account, String name, int gender, long breedId) throws Exception {
        Result<Boolean> added = new Result<>();
        PetController.getInstance().addPet(account, name, "http://img/p.jpg", gender, breedId, "2020-1-2", null, added);
        assertTrue(added.get());
        return AccountManager.getInstance().getLoginAccount().getLastPet().id;
    }

    /**
     * A raceId or gender of 0 applies no filter, as the unfiltered call in the first test shows by
     * returning all three posts. The two large numbers are the query point that the nearest sort
     * measures from.
     */
    private static List<String> mates(Account account, int gender, long raceId, int sortType) throws Exception {
        Result<GetMateListBean> list = new Result<>();
        AdoptMateController.getInstance().getMatePetsList(account, false, CITY, "City", 21, "Province", 0, raceId, gender, sortType, 31230000,
                121470000, 1, 20, 0, list);
        List<String> names = new ArrayList<>();
        for (MateInfoBean mate : list.get().mates) {
            names.add(mate.mateInfo.pet.name);
        }
        return names;
    }

    @Test
    public void mateListsFilterByRaceAndGenderAndSortNewestOrNearest() throws Exception {
        Account account = SocialTestSupport.register();
        // Each row holds a pet id and the position value it is posted at. Against the query's
        // 31230000, Near cat is 1000 away, Near dog 2000 and Far dog 70000. So the nearest sort
        // gives Near cat, Near dog, Far dog.
        long[][] posts = {{pet(account, "Far dog", 1, 81), 31300000}, {pet(account, "Near cat", 2, 82), 31231000},
                {pet(account, "Near dog", 2, 81), 31232000}};
        for (long[] post : posts) {
            Result<ImageListBean> published = new Result<>();
            AdoptMateController.getInstance().publishMate(account, post[0], new LinkedList<Uri>(), "hello", CITY, post[1], 121470000, "Road",
                    published);
            published.get();
            // Keeps publish times apart, so newest first is exactly the reverse of posting order:
            // Near dog, Near cat, Far dog.
            Thread.sleep(5);
        }
        // 1 newest first, 2 nearest first.
        assertEquals("[Near dog, Near cat, Far dog]", mates(account, 0, 0, 1).toString());
        assertEquals("[Near cat, Near dog, Far dog]", mates(account, 0, 0, 2).toString());
        // Race filter: only the breed-81 pets remain, still newest first.
        assertEquals("[Near dog, Far dog]", mates(account, 0, PetBreedBean.RACE_ID_DOG, 1).toString());
        // Gender 2 keeps Near dog and Near cat and drops Far dog, which has gender 1.
        assertEquals("[Near dog, Near cat]", mates(account, 2, 0, 1).toString());
    }

    private static GetAdoptDetailBean adopt(Account account, long adoptId) throws Exception {
        Result<GetAdoptDetailBean> detail = new Result<>();
        AdoptMateController.getInstance().getAdoptDetail(account, false, adoptId, detail);
        return detail.get();
    }

    private static void status(Account account, long adoptId, int type) throws Exception {
        Result<Boolean> done = new Result<>();
        AdoptMateController.getInstance().adoptUpdateStatus(account, adoptId, type, done);
        done.get();
    }

    @Test
    public void anAdoptPostsStatusesAndWhoCollectedIt() throws Exception {
        Account owner = SocialTestSupport.register();
        Result<ImageListBean> published = new Result<>();
        AdoptMateController.getInstance().publishAdopt(owner, pet(owner, "Bo", 1, 81), 2, 2, 2, "calm", new LinkedList<Uri>(), "home wanted",
                CITY, 31230000, 121470000, "Road", published);
        // The new adopt post's id comes back in the ImageListBean the publish call delivers.
        long adoptId = published.get().id;
        // In review until an operator passes it.
        assertEquals(1, adopt(owner, adoptId).adoptInfo.status);
        PetServicesEndpoints.get().approve(adoptId);
        assertEquals(2, adopt(owner, adoptId).adoptInfo.status);
        // Type 2 marks the pet adopted (4), type 1 opens the post again (2).
        status(owner, adoptId, 2);
        assertEquals(4, adopt(owner, adoptId).adoptInfo.status);
        status(owner, adoptId, 1);
        assertEquals(2, adopt(owner, adoptId).adoptInfo.status);

        Result<Boolean> collected = new Result<>();
        UserController.getInstance().collect(owner, 2, adoptId, collected);
        collected.get();
        // Collect type 2 with the adopt id must be reflected in the owner's own detail view.
        assertTrue(adopt(owner, adoptId).isCollect());
        // Another user's detail: not collected by him.
        Account other = SocialTestSupport.register();
        // Registering another user makes that user the one acting, so his detail view shows the
        // post as not collected.
        assertTrue(!adopt(other, adoptId).isCollect());
        // Switches the owner back before acting as him again, because registering the other user
        // replaced him.
        owner = SocialTestSupport.switchTo(owner);
        Result<Boolean> cancelled = new Result<>();
        UserController.getInstance().cancelCollect(owner, 2, adoptId, cancelled);
        cancelled.get();
        assertTrue(!adopt(owner, adoptId).isCollect());
    }

    /**
     * Publishes a question, then reloads it by the returned id, so callers get the server's full
     * record including newReplyTime.
     */
    private static ExpertHelpBean ask(Account account, int type, String title, String content) throws Exception {
        Result<IdBean> asked = new Result<>();
        ExpertHelpController.getInstance().publicHelp(account, type, title, content, new LinkedList<Uri>(), 0, asked);
        Result<ExpertHelpBean> help = new Result<>();
        ExpertHelpController.getInstance().getHelpDetail(account, asked.get().id, false, help);
        return help.get();
    }

    private static List<String> titles(GetExpertHelpListBean list) {
        List<String> out = new ArrayList<>();
        for (ExpertHelpBean help : list.helps) {
            out.add(help.title);
        }
        return out;
    }

    @Test
    public void questionsListedByLatestAnswerAndSearchedAnswersByFloorWithTheExperts() throws Exception {
        Account asker = SocialTestSupport.register();
        ExpertHelpBean first = ask(asker, 91, "Food for a puppy?", "Which BRAND is good");
        // The sleeps keep creation times apart. The answers come after all three questions, so the
        // first question's latest reply is the newest.
        Thread.sleep(5);
        ask(asker, 91, "Walks a day?", "How many");
        Thread.sleep(5);
        ask(asker, 92, "Other kind", "brand new");
        Account vet = SocialTestSupport.register();
        // Makes the new vet an expert for kind 91, which is why his answers count as expert
        // answers.
        PetServicesEndpoints.get().addExpert(vet.getUid(), 91, "Vet", "Food");
        Thread.sleep(5);
        for (String answer : new String[]{"Any puppy food", "Ask a vet"}) {
            Result<ReviewHelpBean> answered = new Result<>();
            ExpertHelpController.getInstance().reviewHelp(vet, first.id, answer, answered);
            answered.get();
        }

        // The kind's questions, latest answered first, a page at a time below the last one shown.
        Result<GetExpertHelpListBean> page = new Result<>();
        // A cursor of 0 starts from the top and a page size of 1 returns just the question
        // answered last.
        ExpertHelpController.getInstance().getHelpList(vet, false, 91, 0, 1, page);
        assertEquals("[Food for a puppy?]", titles(page.get()).toString());
        Result<GetExpertHelpListBean> next = new Result<>();
        // Passing the shown question's newReplyTime as the cursor fetches the rest below it. Kind
        // 92's question stays out, leaving only the other kind-91 question.
        ExpertHelpController.getInstance().getHelpList(vet, false, 91, page.next.helps.get(0).newReplyTime, 20, next);
        assertEquals("[Walks a day?]", titles(next.get()).toString());

        // The search looks in titles and texts, whatever the case; a search needs a word.
        Result<GetExpertHelpListBean> found = new Result<>();
        ExpertHelpController.getInstance().searchHelpList(vet, "brand", 1, 20, found);
        // "brand" matches "Which BRAND is good" despite case, and "brand new" in kind 92, so the
        // search spans kinds and text bodies.
        assertTrue(titles(found.get()).containsAll(java.util.Arrays.asList("Food for a puppy?", "Other kind")));
        Result<GetExpertHelpListBean> nothing = new Result<>();
        ExpertHelpController.getInstance().searchHelpList(vet, " ", 1, 20, nothing);
        // A blank search is rejected through onError, so this uses await() and reads the error
        // rather than calling get().
        assertNotNull(nothing.await().error);

        // Answers by floor, the expert's among the experts' answers too (counted as the screen counts its rows).
        Result<GetExpertHelpReviewListBean> answers = new Result<>();
        ExpertHelpController.getInstance().getReviewList_1_2(vet, false, first.id, 0, 20, answers);
        // The count of 4 covers the two answers listed by floor plus the same two again under
        // expertReviews. Floors start at 1 in answer order, and the vet's answers carry isExpert
        // 1.
        assertEquals(4, answers.get().count);
        assertEquals("Any puppy food", answers.next.reviewList.get(0).content);
        assertEquals(1, answers.next.reviewList.get(0).cell);
        assertEquals(2, answers.next.reviewList.get(1).cell);
        assertEquals(2, answers.next.expertReviews.size());
        assertEquals(1, answers.next.reviewList.get(1).isExpert);
    }
}
