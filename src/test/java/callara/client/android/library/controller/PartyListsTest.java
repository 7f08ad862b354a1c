/*
 * Drives PartyController and ShareController against StubServer, whose PetServicesEndpoints is
 * seeded in each test with activities by id and kind before any list is read. Each test registers
 * fresh accounts through SocialTestSupport and makes its reviews, shares, likes, sides or
 * subscriptions through the app's own controllers, then checks what the list calls return. Results
 * come through SocialTestSupport.Result: get() is read once, later reads use next, and
 * await().error is read where a call must fail.
 */
package callara.client.android.library.controller;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.PartyBean;
import callara.client.android.library.bean.PartyCardCommonBean;
import callara.client.android.library.bean.PartyListBean;
import callara.client.android.library.bean.PartyPastWeeklyBean;
import callara.client.android.library.bean.PartyReviewBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.http.bean.AddShareBean;
import callara.client.android.library.http.bean.AllPartyListBean;
import callara.client.android.library.http.bean.FeedPartyListBean;
import callara.client.android.library.http.bean.GetPartyReviewListBean;
import callara.client.android.library.http.bean.GetPartyShareListBean;
import callara.client.android.library.http.bean.PartyMainListBean;
import callara.client.android.library.http.bean.PartyPastWeeklyListBean;
import callara.client.android.library.http.bean.ReviewPartyBean;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubserver.PetServicesEndpoints;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Activities' lists against the stand-in server: the main list's cards as the activities stand,
 * the past weeklies, an activity's shares in both orders, reviews with their floor and side, and
 * the photo activities with the subscribed ones.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTestSupport.App.class)
public class PartyListsTest {

    /**
     * Writes a small file into the app's cache directory, posts it as a share tied to partyId
     * through ShareController.addShare, waits for the reply and returns the new share's id. Every
     * call overwrites the same party.jpg, so shares are made one after another, as the tests do.
     */
    private static long share(Account account, long partyId, String content) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "party.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The file only needs to exist with some content; no test reads these bytes back.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        SocialTestSupport.Result<AddShareBean> added = new SocialTestSupport.Result<>();
        ShareController.getInstance().addShare(account, null, 0, photo.getPath(), null, content, 1, false, partyId, null, added);
        return added.get().shareInfo.id;
    }

    /**
     * Posts a review of the given type and returns the server's ReviewPartyBean, whose cell is the
     * floor the review landed on.
     */
    private static ReviewPartyBean review(Account account, long partyId, int type, String content) throws Exception {
        SocialTestSupport.Result<ReviewPartyBean> review = new SocialTestSupport.Result<>();
        PartyController.getInstance().review(account, partyId, type, content, review);
        return review.get();
    }

    /**
     * Runs before every test, so each test seeds its own activity ids (701.., 711.., 721.., 731..)
     * and none can match another test's lookups.
     */
    @Before
    public void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void mainListCardsShowTheActivitiesAsTheyStandAndWeekliesComeNewestFirst() throws Exception {
        // Activities 701 (text) and 702 (photos) go on card 6 below; 703 and 704 are weeklies,
        // with 704 expected ahead of 703 in the past-weekly list.
        PetServicesEndpoints.get().addParty(701, PetServicesEndpoints.PARTY_TEXT, "Toys", "<p>which</p>", 0);
        PetServicesEndpoints.get().addParty(702, PetServicesEndpoints.PARTY_SHARES, "Sunny", "<p>photos</p>", 0);
        PetServicesEndpoints.get().addParty(703, PetServicesEndpoints.PARTY_WEEKLY, "Week 7", "<p>w</p>", 0);
        PetServicesEndpoints.get().addParty(704, PetServicesEndpoints.PARTY_WEEKLY, "Week 8", "<p>w</p>", 0);
        PetServicesEndpoints.get().addPartyCard(6, 701, 702);
        Account account = SocialTestSupport.register();
        // Two reviews by one account: the card later shows both, the newer "balls" first, yet
        // joinCount stays 1 because only one person took part.
        review(account, 701, 3, "squeaky ones");
        review(account, 701, 3, "balls");
        share(account, 702, "in the sun");

        SocialTestSupport.Result<PartyMainListBean> main = new SocialTestSupport.Result<>();
        PartyController.getInstance().getPartyMainList(account, false, main);
        PartyListBean card = null;
        // Keeps the card whose first activity is 701, ignoring cards seeded by other tests; the
        // isEmpty check comes first so get(0) never runs on an empty list.
        for (PartyListBean c : main.get().partyList) {
            card = !c.activities.isEmpty() && c.activities.get(0).targetObject.id == 701 ? c : card;
        }
        assertNotNull(card);
        assertEquals(6, card.type);
        // Types 3 and 2 are the kinds reported for the text and photo activities, in the order
        // addPartyCard listed them.
        assertEquals(3, card.activities.get(0).type);
        assertEquals(2, card.activities.get(1).type);
        PartyCardCommonBean text = card.activities.get(0).targetObject;
        assertEquals(1, text.joinCount);
        assertEquals("balls", text.reviews.get(0).content);
        assertEquals(2, text.reviews.size());
        PartyCardCommonBean photos = card.activities.get(1).targetObject;
        assertEquals("in the sun", photos.shares.get(0).content);
        assertEquals(1, photos.joinCount);

        SocialTestSupport.Result<PartyPastWeeklyListBean> weeklies = new SocialTestSupport.Result<>();
        PartyController.getInstance().getPastWeeklyList(account, false, weeklies);
        // Both indexes start at -1, so the final check fails if 704 is missing; week8 < week7
        // means the newer weekly comes first, and the loop also rejects 701 and 702, which are not
        // weeklies.
        int week7 = -1, week8 = -1;
        List<PartyPastWeeklyBean> list = weeklies.get().weeklys;
        for (int i = 0; i < list.size(); i++) {
            assertTrue(list.get(i).id != 701 && list.get(i).id != 702);
            week7 = list.get(i).id == 703 ? i : week7;
            week8 = list.get(i).id == 704 ? i : week8;
        }
        assertTrue(week8 >= 0 && week8 < week7);
    }

    @Test
    public void anActivitysSharesComeNewestOrMostLikedWithTheActivity() throws Exception {
        PetServicesEndpoints.get().addParty(711, PetServicesEndpoints.PARTY_SHARES, "Beach", "<p>photos</p>", 0);
        Account author = SocialTestSupport.register();
        long first = share(author, 711, "first");
        long second = share(author, 711, "second");
        // A share with partyId 0 belongs to no activity and must stay out of 711's list.
        share(author, 0, "not in it");
        Account fan = SocialTestSupport.register();
        ShareBean liked = new ShareBean();
        liked.id = first;
        SocialTestSupport.Result<Boolean> like = new SocialTestSupport.Result<>();
        // A second account likes the first share, so ordering by likes puts it ahead of the newer
        // second share.
        ShareController.getInstance().likeShare(fan, liked, like);
        like.get();

        SocialTestSupport.Result<GetPartyShareListBean> newest = new SocialTestSupport.Result<>();
        // Order 1 with cursor 0 returns both shares of 711 newest first, together with the
        // activity's own title and replyType 3.
        ShareController.getInstance().getPartyShares(fan, false, 711, 1, 0, 1, 20, newest);
        assertEquals(2, newest.get().shares.size());
        assertEquals(second, newest.next.shares.get(0).id);
        assertEquals("Beach", newest.next.activity.title);
        assertEquals(3, newest.next.activity.replyType);
        SocialTestSupport.Result<GetPartyShareListBean> older = new SocialTestSupport.Result<>();
        // Passing the newest share's createTime as the cursor returns only older shares, here just
        // the first one.
        ShareController.getInstance().getPartyShares(fan, false, 711, 1, newest.next.shares.get(0).createTime, 1, 20, older);
        assertEquals(first, older.get().shares.get(0).id);
        assertEquals(1, older.next.shares.size());
        SocialTestSupport.Result<GetPartyShareListBean> hot = new SocialTestSupport.Result<>();
        // Order 2 ranks by likes: the first share, liked once, leads.
        ShareController.getInstance().getPartyShares(fan, false, 711, 2, 0, 1, 20, hot);
        assertEquals(first, hot.get().shares.get(0).id);

        SocialTestSupport.Result<GetPartyShareListBean> unknown = new SocialTestSupport.Result<>();
        // Activity 719 was never seeded, so the call ends in an error rather than a list.
        ShareController.getInstance().getPartyShares(fan, false, 719, 1, 0, 1, 20, unknown);
        assertNotNull(unknown.await().error);
    }

    @Test
    public void reviewsCarryTheirFloorAndTheSideTheirAuthorTook() throws Exception {
        // A debate with two sides; support(no, 721, 2, ...) puts the author on the second side
        // before any review is posted.
        PetServicesEndpoints.get().addParty(721, PetServicesEndpoints.PARTY_DEBATE, "Bath?", "<p>say</p>", 0, "Yes", "No");
        Account no = SocialTestSupport.register();
        SocialTestSupport.Result<Boolean> side = new SocialTestSupport.Result<>();
        PartyController.getInstance().support(no, 721, 2, side);
        side.get();
        // Floors count up per activity: the first review gets cell 1, the next cell 2.
        assertEquals(1, review(no, 721, 5, "never").cell);
        assertEquals(2, review(no, 721, 5, "really never").cell);

        SocialTestSupport.Result<GetPartyReviewListBean> reviews = new SocialTestSupport.Result<>();
        // Type-5 reviews come newest first, and each carries supported = 2, the side its author
        // took above.
        PartyController.getInstance().getReviewList(no, false, 721, 5, 0, 20, reviews);
        PartyReviewBean newest = reviews.get().reviewList.get(0);
        assertEquals("really never", newest.content);
        assertEquals(2, newest.cell);
        assertEquals(2, newest.supported);
    }

    @Test
    public void photoActivitiesListWithTheirNewestSharesAndTheFeedHoldsTheSubscribedOnes() throws Exception {
        PetServicesEndpoints.get().addParty(731, PetServicesEndpoints.PARTY_SHARES, "Lake", "<p>photos</p>", 0);
        PetServicesEndpoints.get().addParty(732, PetServicesEndpoints.PARTY_SHARES, "Hill", "<p>photos</p>", 0);
        PetServicesEndpoints.get().addParty(733, PetServicesEndpoints.PARTY_TEXT, "Words", "<p>say</p>", 0);
        Account account = SocialTestSupport.register();
        // Four shares in 731 with a 2 ms pause between them, so their times differ and the
        // newest-first order is fixed.
        for (String content : new String[]{"one", "two", "three", "four"}) {
            share(account, 731, content);
            Thread.sleep(2);
        }

        SocialTestSupport.Result<AllPartyListBean> all = new SocialTestSupport.Result<>();
        // Only photo activities are listed, so text activity 733 must be absent; 731 comes back
        // with three of its four shares, newest ("four") first.
        PartyController.getInstance().getAllPartyList(account, false, 0, 1000, all);
        PartyBean lake = null;
        for (PartyBean party : all.get().activitys) {
            assertTrue(party.id != 733);
            lake = party.id == 731 ? party : lake;
        }
        assertNotNull(lake);
        assertEquals(3, lake.shares.size());
        assertEquals("four", lake.shares.get(0).content);
        // isSubscribe is 2 before subscribing and 1 after, as the feed check below shows.
        assertEquals(2, lake.isSubscribe);

        SocialTestSupport.Result<Boolean> subscribed = new SocialTestSupport.Result<>();
        PartyController.getInstance().subscribe(account, lake, subscribed);
        assertTrue(subscribed.get());
        SocialTestSupport.Result<FeedPartyListBean> feed = new SocialTestSupport.Result<>();
        PartyController.getInstance().getFeedPartyList(account, false, 0, 20, feed);
        // Right after subscribing, the new account's feed holds exactly this one activity.
        assertEquals(1, feed.get().activitys.size());
        assertEquals(731, feed.next.activitys.get(0).id);
        assertEquals(1, feed.next.activitys.get(0).isSubscribe);

        PartyBean unknown = new PartyBean();
        unknown.id = 739;
        SocialTestSupport.Result<Boolean> refused = new SocialTestSupport.Result<>();
        // Subscribing to id 739, which was never seeded, ends in an error.
        PartyController.getInstance().subscribe(account, unknown, refused);
        assertNotNull(refused.await().error);
    }
}
