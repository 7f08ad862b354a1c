/*
 * Runs the party screens end to end under Robolectric. Each test signs up through AppFlow, seeds
 * parties and cards into PetServicesEndpoints and reaches PartyMainActivity through openMain. From
 * there it taps into detail, weekly, share and reply screens, checks what the views show and, in
 * several tests, what the controllers read back from the server. Rows are read through row(),
 * which lays a RecyclerView out at a fixed 480 by 20000 size so the wanted holder is bound.
 * seeLaidOut() then lays the whole window out again at its real size before taps that depend on
 * positions. Every tap goes through tap(), and asynchronous results are polled with await().
 */
package callara.client.android.petstar.ui.party;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.PartyBean;
import callara.client.android.library.bean.PartyListBean;
import callara.client.android.library.bean.PartyMainDetailBean;
import callara.client.android.library.bean.PartyReviewBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.controller.PartyController;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.SocialTestSupport;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.http.bean.AddShareBean;
import callara.client.android.library.http.bean.GetPartyReviewListBean;
import callara.client.android.library.http.bean.GetPartyShareListBean;
import callara.client.android.library.http.bean.ReviewPartyBean;
import callara.client.android.media.MediaDevices;
import callara.client.android.media.gallery.MultiMediaSelectorActivity;
import callara.client.android.media.photo.inside.PhotoCropActivity;
import callara.client.android.media.photo.inside.PhotoPrettifyActivity;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.main.ShowFlow;
import callara.client.android.petstar.ui.moments.MomentsMainActivity;
import callara.client.android.petstar.ui.shares.SharePublishActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubserver.CommonEndpoints;
import stubserver.PetServicesEndpoints;
import stubserver.SocialEndpoints;
import stubserver.StubServer;

import static callara.client.android.petstar.AppFlow.await;
import static callara.client.android.petstar.AppFlow.next;
import static callara.client.android.petstar.ui.services.ServicesFlow.scrolledTo;
import static callara.client.android.petstar.ui.shares.PicturesShowTest.awaitDrawn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The activities' screens against the stand-in server: the main list of cards (from the circles'
 * main list, started as the show tab will start it), and from its cards a text activity, a debate,
 * the past weeklies and a photo activity's shares.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class PartyScreensTest {

    /**
     * The main list, opened from the circles' main list (its "all events" entry shows once there
     * are circles), once it shows the card of the activity.
     */
    private static PartyMainActivity openMain(MainActivity main, final long partyId) throws Exception {
        // A circle must exist first, or the moments screen never shows its "all events" entry and
        // the await below would never end.
        SocialEndpoints.get().addCircle("Party circle", null, "events");
        MomentsMainActivity moments = ShowFlow.entry(main, R.id.share_entry_circles, MomentsMainActivity.class);
        final View allEvents = moments.findViewById(R.id.more_party_ly);
        // The entry's visibility changes only after the circles load, so it is polled rather than
        // read once.
        await(() -> allEvents.getVisibility() == View.VISIBLE);
        tap(allEvents);
        // next() hands back the activity the tap started, so the tap has to come before it.
        final PartyMainActivity partyMain = next(PartyMainActivity.class);
        // The card list fills asynchronously from the server, so this waits until some card holds
        // the wanted activity, and returns only then.
        await(() -> cardOf(partyMain, partyId) >= 0);
        return partyMain;
    }

    /**
     * Finds the card, not the activity: a card may group several activities, and the index
     * returned is the card's adapter position. For example, with cards [601] and [602], looking
     * for 602 gives 1. The first card holding the id wins; -1 means no card holds it yet.
     */
    @SuppressWarnings("unchecked")
    private static int cardOf(PartyMainActivity partyMain, long partyId) {
        RecyclerView list = partyMain.findViewById(R.id.list_view);
        // The cast holds because the main list's adapter is a CommonRcvAdapter of PartyListBean;
        // getData() is read live, so each call sees the latest server data.
        List<PartyListBean> cards = ((CommonRcvAdapter<PartyListBean>) list.getAdapter()).getData();
        for (int i = 0; i < cards.size(); i++) {
            for (PartyMainDetailBean bean : cards.get(i).activities) {
                if (bean.targetObject.id == partyId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Measures and lays the list out at exactly 480 by 20000 so that enough rows are bound for the
     * position asked for. A position whose row does not fit in that height has no holder, and the
     * itemView call then throws instead of returning.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        // Called again after each data change, so the view returned is always the holder bound for
        // the current data, not one kept from before a rebind.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** What a person sees of the screen, all of it laid out again at its own size (row() lays a list out at another). */
    private static void seeLaidOut(android.app.Activity activity, int... ids) throws Exception {
        // The decor view covers the whole window, so every list laid out by row() at 480 by 20000
        // is included.
        final View decor = activity.getWindow().getDecorView();
        // requestLayout alone would let views that think their size is unchanged skip measuring;
        // marking every view forces the next pass to measure them all at the window's own size.
        forceLayout(decor);
        decor.requestLayout();
        // The layout pass runs on the main looper, so this waits until no view still has a layout
        // pending before handing over to AppFlow.
        await(() -> !decor.isLayoutRequested());
        AppFlow.seeLaidOut(activity, ids);
    }

    /**
     * Walks the tree depth first and marks each view for layout. For a view that is not a
     * ViewGroup, the loop's condition fails at once and only the view itself is marked.
     */
    private static void forceLayout(View view) {
        view.forceLayout();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            forceLayout(((ViewGroup) view).getChildAt(i));
        }
    }

    /** A tap as a person makes it: the app drops a tap within 666 ms of the one before. */
    private static void tap(View view) throws InterruptedException {
        // performClick returns true only when a click listener ran, so the assertion also fails
        // when the view has no listener at all.
        Thread.sleep(700);
        assertTrue(view.performClick());
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the root
     * has no view with that id.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Types into the activity's input bar and sends, when the bar lets it. */
    private static boolean send(android.app.Activity activity, String message) throws InterruptedException {
        // Typing goes first because the done button's enabled state follows the text. The tests
        // pass blank text such as three spaces and expect false here.
        AppFlow.type(activity, R.id.message_edit, message);
        View done = activity.findViewById(R.id.done_input_text);
        // A disabled button is not tapped, so the caller learns the bar refused the text rather
        // than having the tap fail.
        if (!done.isEnabled()) {
            return false;
        }
        tap(done);
        return true;
    }

    /** 21 reviews of the activity, oldest "Review 1": its review list has a second page. */
    private static void reviews(long partyId, int type) throws Exception {
        // Twenty-one reviews, posted by the logged-in account, with the same type number the
        // caller used for the activity's card. The oldest is "Review 1", which later tests reach
        // only by scrolling to the list's end.
        for (int i = 1; i <= 21; i++) {
            SocialTestSupport.Result<ReviewPartyBean> reviewed = new SocialTestSupport.Result<>();
            PartyController.getInstance().review(AccountManager.getInstance().getLoginAccount(), partyId, type, "Review " + i, reviewed);
            // Each result is taken before the next review is posted, so the reviews reach the
            // server one after another in the order of i.
            reviewed.get();
            // Keeps consecutive reviews at least two milliseconds apart, so no two are posted in
            // the same millisecond.
            Thread.sleep(2);
        }
    }

    /**
     * Seeds two cards, a text activity and a vote, then checks the text card's title and votes on
     * the first option of the vote card.
     */
    @Test
    public void mainListShowsTheServersCardsAndTakesAVoteOnACard() throws Exception {
        MainActivity main = AppFlow.signUp("Partygoer");
        PetServicesEndpoints.get().addParty(601, PetServicesEndpoints.PARTY_TEXT, "Best nap spot", "<p>tell us</p>", 0);
        PetServicesEndpoints.get().addParty(602, PetServicesEndpoints.PARTY_VOTE, "Cats or dogs", "vote", 0, "Cats", "Dogs");
        PetServicesEndpoints.get().addPartyCard(3, 601);
        PetServicesEndpoints.get().addPartyCard(4, 602);
        PartyMainActivity partyMain = openMain(main, 602);
        RecyclerView list = partyMain.findViewById(R.id.list_view);
        // openMain waited only for 602, so this checks that the other card, 601, arrived with the
        // same list.
        assertTrue(cardOf(partyMain, 601) >= 0);
        // The card shows the title wrapped in '#' characters, so "Best nap spot" reads "#Best nap
        // spot#".
        assertEquals("#Best nap spot#", text(row(list, cardOf(partyMain, 601)), R.id.title));

        final View vote = row(list, cardOf(partyMain, 602)).findViewById(R.id.vote_item1);
        assertEquals("Cats", text(vote, R.id.content));
        // Before any vote, the option's percentage is hidden.
        assertEquals(View.GONE, vote.findViewById(R.id.percent_content).getVisibility());
        list.scrollToPosition(cardOf(partyMain, 602));
        // The vote card must sit at its real place on screen before the tap, so the list is
        // scrolled to it and the window laid out again.
        seeLaidOut(partyMain, R.id.icon_layout);
        tap(vote.findViewById(R.id.icon_layout));
        // the card is drawn again with the vote counted
        await(() -> "100".equals(text(row(list, cardOf(partyMain, 602)).findViewById(R.id.vote_item1), R.id.progress_text)));
        // With one vote of one cast, the first option reads 100 and the second 0. Both rows are
        // re-read through row() because the card was rebound after the vote.
        assertEquals("0", text(row(list, cardOf(partyMain, 602)).findViewById(R.id.vote_item2), R.id.progress_text));
    }

    /**
     * A text activity opens from the first row of its card, refuses a blank review and takes a
     * real one, which shows under the header row.
     */
    @Test
    public void aTextActivityOpensFromItsCardAndTakesAReview() throws Exception {
        MainActivity main = AppFlow.signUp("Walker");
        PetServicesEndpoints.get().addParty(611, PetServicesEndpoints.PARTY_TEXT, "Where do you walk", "<p>tell us</p>", 0);
        PetServicesEndpoints.get().addPartyCard(3, 611);
        PartyMainActivity partyMain = openMain(main, 611);
        // root_layout holds the card's rows, one per activity; child 0 is this card's only
        // activity.
        LinearLayout rows = row((RecyclerView) partyMain.findViewById(R.id.list_view), cardOf(partyMain, 611)).findViewById(R.id.root_layout);
        tap(rows.getChildAt(0));

        final PartyTextDetailAcivity detail = next(PartyTextDetailAcivity.class);
        final RecyclerView reviews = detail.findViewById(R.id.recyclerView);
        // Row 0 of the detail list is the activity's header, whose title shows once the detail
        // loads.
        await(() -> "Where do you walk".equals(text(row(reviews, 0), R.id.title)));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.input_bar).getVisibility());
        assertFalse(send(detail, "   "));
        assertTrue(send(detail, "By the river"));
        // Two items: the header and the one new review.
        await(() -> reviews.getAdapter().getItemCount() == 2);
        assertEquals("By the river", text(row(reviews, 1), R.id.content));
        // The new review is the only one, so its layer text begins with 1.
        assertTrue(text(row(reviews, 1), R.id.layer).startsWith("1"));
    }

    /**
     * A debate hides its input and its reviews until a side is taken on the detail screen; a side
     * taken there opens the input for a review.
     */
    @Test
    public void aDebateShowsItsReviewsOnceASideIsTaken() throws Exception {
        MainActivity main = AppFlow.signUp("Arguer");
        PetServicesEndpoints.get().addParty(621, PetServicesEndpoints.PARTY_DEBATE, "Bath every week?", "<p>say</p>", 0, "Yes", "No");
        PetServicesEndpoints.get().addPartyCard(5, 621);
        PartyMainActivity partyMain = openMain(main, 621);
        tap(row((RecyclerView) partyMain.findViewById(R.id.list_view), cardOf(partyMain, 621)));

        final PartyDetailDebateAcivity detail = next(PartyDetailDebateAcivity.class);
        final RecyclerView reviews = detail.findViewById(R.id.recyclerView);
        await(() -> "Yes".equals(text(row(reviews, 0), R.id.debateContent1)));
        // no side taken: no input, the reviews stay hidden
        assertEquals(View.GONE, detail.findViewById(R.id.input_bar).getVisibility());
        // Only the header row is listed before a side is taken.
        assertEquals(1, reviews.getAdapter().getItemCount());
        // Both side buttons are laid out at their real place so the tap below lands on one of
        // them.
        seeLaidOut(detail, R.id.support_layout, R.id.un_support_layout);
        tap(row(reviews, 0).findViewById(R.id.support_layout));
        await(() -> detail.findViewById(R.id.input_bar).getVisibility() == View.VISIBLE);
        assertTrue(send(detail, "Yes, with warm water"));
        await(() -> reviews.getAdapter().getItemCount() == 2);
        TextView layer = row(reviews, 1).findViewById(R.id.layer);
        assertTrue(layer.getText().toString().startsWith("1"));
        // The layer text carries a drawable on its left side, index 0 of getCompoundDrawables,
        // once the author has taken a side.
        assertTrue(layer.getCompoundDrawables()[0] != null);
    }

    /**
     * The server lists the options as No then Yes, but "Yes" carries itemType 1, so it shows
     * first. Taking that side on the card carries over to the detail screen.
     */
    @Test
    public void aDebateListingItsRightSideFirstTakesAndShowsTheSideTapped() throws Exception {
        MainActivity main = AppFlow.signUp("Sider");
        // The order in items is the reverse of the itemType order; the card and detail screen
        // place options by itemType, so "Yes" lands in debateContent1.
        JsonObject rightFirst = new Gson().fromJson("{items: [{id: 1, content: 'No', itemType: 2, count: 0},"
                + " {id: 2, content: 'Yes', itemType: 1, count: 0}]}", JsonObject.class);
        PetServicesEndpoints.get().addParty(681, PetServicesEndpoints.PARTY_DEBATE, "Walks in the rain?", "<p>say</p>", 0, rightFirst);
        PetServicesEndpoints.get().addPartyCard(5, 681);
        final PartyMainActivity partyMain = openMain(main, 681);
        final RecyclerView list = partyMain.findViewById(R.id.list_view);
        assertEquals("Yes", text(row(list, cardOf(partyMain, 681)), R.id.debateContent1));
        list.scrollToPosition(cardOf(partyMain, 681));
        seeLaidOut(partyMain, R.id.support_layout);
        tap(row(list, cardOf(partyMain, 681)).findViewById(R.id.support_layout));
        // A vote made from the card is confirmed by a toast with the success string, not by
        // opening a screen.
        await(() -> partyMain.getString(R.string.party_vote_success).equals(ShadowToast.getTextOfLatestToast()));

        // Tapping the card itself, rather than a side, opens the debate's detail.
        tap(row(list, cardOf(partyMain, 681)));
        final PartyDetailDebateAcivity detail = next(PartyDetailDebateAcivity.class);
        final RecyclerView reviews = detail.findViewById(R.id.recyclerView);
        // The input bar shows at once because the side was already taken on the card.
        await(() -> detail.findViewById(R.id.input_bar).getVisibility() == View.VISIBLE);
        // the side taken, "Yes" on the left, is the one shown as chosen
        assertEquals(0xFF666666, ((TextView) row(reviews, 0).findViewById(R.id.debateContent1)).getCurrentTextColor());
        assertEquals(0xFF999999, ((TextView) row(reviews, 0).findViewById(R.id.debateContent2)).getCurrentTextColor());
    }

    /**
     * Covers the weekly detail screen and the past weeklies list. NATIVE graphics mode gives
     * bitmaps real pixels, which the cover and picture files and the drawn-color check below rely
     * on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pastWeekliesOpenFromAWeeklyAndOpenTheOneTapped() throws Exception {
        // Two more accounts are registered while no one is logged in, and their uids are listed as
        // week two's users. The login is then cleared again so that signUp starts fresh.
        StubServer.start();
        AccountManager.getInstance().clearLoginAccount();
        long ann = SocialTestSupport.register(AppFlow.newMobile(), "secret1").getUid();
        long bob = SocialTestSupport.register(AppFlow.newMobile(), "secret1").getUid();
        AccountManager.getInstance().clearLoginAccount();
        MainActivity main = AppFlow.signUp("Reader");
        PetServicesEndpoints.get().addParty(631, PetServicesEndpoints.PARTY_WEEKLY, "Week one", "<p>one</p>", 0);
        // week two shows two users, has a cover and a picture in its body
        JsonObject cover = new JsonObject();
        // The cover file is served through CommonEndpoints, and the returned value becomes the
        // cover's icon.
        cover.addProperty("icon", CommonEndpoints.get().addFile("cover.png", MediaDevices.picture(130, 50, 0xFF3070C0, Bitmap.CompressFormat.PNG)));
        JsonObject picture = new JsonObject();
        picture.addProperty("src", CommonEndpoints.get().addFile("dog.png", MediaDevices.picture(40, 30, 0xFF30A050, Bitmap.CompressFormat.PNG)));
        // ref is the marker that stands in the weekly's HTML body, here right after "<p>two</p>",
        // where the picture belongs; pixel gives its width and height as 40*30.
        picture.addProperty("ref", "<!--IMG#0-->");
        picture.addProperty("pixel", "40*30");
        cover.add("images", new JsonArray());
        cover.getAsJsonArray("images").add(picture);
        PetServicesEndpoints.get().addParty(632, PetServicesEndpoints.PARTY_WEEKLY, "Week two", "<p>two</p><!--IMG#0-->", 0, cover, ann, bob);
        // One card holds both weeklies, 632 before 631.
        PetServicesEndpoints.get().addPartyCard(1, 632, 631);
        // Week one gets the 21 reviews, so its review list has a second page that scrolledTo must
        // reach at the end.
        reviews(631, 1);
        PartyMainActivity partyMain = openMain(main, 632);
        // left_layout is the part of the card that opens week two, as the weeklyId check below
        // confirms.
        tap(row((RecyclerView) partyMain.findViewById(R.id.list_view), cardOf(partyMain, 632)).findViewById(R.id.left_layout));

        PartyWeeklyDetailActivity weekly = next(PartyWeeklyDetailActivity.class);
        assertEquals(632, weekly.getIntent().getLongExtra("weeklyId", 0));
        final RecyclerView weeklyList = weekly.findViewById(R.id.list_view);
        await(() -> "Week two".equals(text(weekly.findViewById(R.id.titleBar), R.id.title_bar_title))
                && weekly.findViewById(R.id.input_bar).getVisibility() == View.VISIBLE);
        // its page loads, as the web view would: its users and the past weeklies' entry show under it
        WebView web = weekly.findViewById(R.id.web_view);
        // The page is loaded from data with a base URL, and this waits until that call is made.
        await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>two</p>"));
        // The body's marker becomes the id of an img tag, which later receives the downloaded
        // picture.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<img id='<!--IMG#0-->'"));
        // Robolectric's WebView does not load pages, so the page's finish is reported by hand. The
        // screen reacts by putting the picture in and showing what sits under the page.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        // then its picture downloads and is put into the page
        await(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:setSrcElementById('<!--IMG#0-->','file:"));
        // Both registered users are listed under the page.
        assertEquals(2, ((RecyclerView) weekly.findViewById(R.id.users_layout).findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        seeLaidOut(weekly, R.id.list_view, R.id.input_bar, R.id.users_layout, R.id.other_weekly);
        // a weekly takes reviews
        assertTrue(send(weekly, "Great week"));
        // Two items: the weekly's own row and the new review.
        await(() -> weeklyList.getAdapter().getItemCount() == 2);
        assertEquals("Great week", text(row(weeklyList, 1), R.id.receive_content));
        // Row 0 is the weekly's own row, which carries the entry to the past weeklies.
        tap(row(weeklyList, 0).findViewById(R.id.other_weekly));

        PartyPastWeeklyActivity past = next(PartyPastWeeklyActivity.class);
        final RecyclerView pastList = past.findViewById(R.id.list_view);
        await(() -> pastList.getAdapter().getItemCount() >= 2);
        // The loop keeps the last index whose title matches each week, or -1 when no row has that
        // title.
        int one = -1, two = -1;
        for (int i = 0; i < pastList.getAdapter().getItemCount(); i++) {
            String title = text(row(pastList, i), R.id.title);
            one = "Week one".equals(title) ? i : one;
            two = "Week two".equals(title) ? i : two;
        }
        // Week two is listed before week one, and both must be present; a missing week leaves -1,
        // which fails this check.
        assertTrue(two >= 0 && two < one);
        // Waits for week two's row to draw the cover in the color its file was made with.
        awaitDrawn((SimpleDraweeView) row(pastList, two).findViewById(R.id.img), 0xFF3070C0);
        tap(row(pastList, one));
        PartyWeeklyDetailActivity first = next(PartyWeeklyDetailActivity.class);
        assertEquals(631, first.getIntent().getLongExtra("weeklyId", 0));
        // "Review 1" is the oldest of week one's 21 reviews, so it is reached only through the
        // list's second page.
        scrolledTo(first.findViewById(R.id.list_view), "Review 1");
    }

    /**
     * Twelve users fill the weekly's user row beyond one screen; after a swipe to the end, the
     * last avatar must open that user's profile.
     */
    @Test
    public void aWeeklysUserSwipedIntoViewOpensOnATapOnHisAvatar() throws Exception {
        MainActivity main = AppFlow.signUp("Reader");
        long[] users = new long[12];
        for (int i = 0; i < users.length; i++) {
            // Ids run 700001 to 700012.
            users[i] = 700001 + i;
        }
        PetServicesEndpoints.get().addParty(633, PetServicesEndpoints.PARTY_WEEKLY, "Week three", "<p>three</p>", 0, new JsonObject(), users);
        // Opened directly by id rather than from a card, so no card is seeded.
        PartyWeeklyDetailActivity.launch(main, 633);
        PartyWeeklyDetailActivity weekly = next(PartyWeeklyDetailActivity.class);
        WebView web = weekly.findViewById(R.id.web_view);
        await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // The user row fills only after the page reports it finished, as in the previous test.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        final RecyclerView usersList = weekly.findViewById(R.id.users_layout).findViewById(R.id.recycler_view);
        await(() -> usersList.getAdapter().getItemCount() == users.length);
        seeLaidOut(weekly, R.id.users_layout);
        // the row is swiped to its end: the rows of its first users are used again for the last ones
        usersList.scrollBy(10000, 0);
        tap(usersList.findViewHolderForAdapterPosition(users.length - 1).itemView.findViewById(R.id.icon));
        // users[11] is 700001 + 11 = 700012, the uid the started profile screen must receive.
        assertEquals(users[users.length - 1], shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getLongExtra("uid", 0));
    }

    /**
     * Posts a picture into a photo activity through the album, crop, prettify and publish screens,
     * then checks the share appears first in the activity's grid and on the server.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void aPicturePostedIntoAPhotoActivityShowsInItsShareList() throws Exception {
        MediaDevices.setUp();
        MediaDevices.addPicture("nap.jpg", MediaDevices.red());
        MainActivity main = AppFlow.signUp("Sharer");
        PetServicesEndpoints.get().addParty(641, PetServicesEndpoints.PARTY_SHARES, "Sunny naps", "<p>photos</p>", 0);
        PetServicesEndpoints.get().addPartyCard(2, 641);
        PartyMainActivity partyMain = openMain(main, 641);
        tap(row((RecyclerView) partyMain.findViewById(R.id.list_view), cardOf(partyMain, 641)).findViewById(R.id.root_layout));

        final SharePartyDetailAcivity detail = next(SharePartyDetailAcivity.class);
        // The detail screen hosts its shares in a fragment, so the grid lives in that fragment's
        // view.
        final Fragment shares = detail.getSupportFragmentManager().findFragmentById(R.id.share_framelayout);
        assertTrue(shares instanceof PartySharesListFragment);
        final RecyclerView grid = shares.getView().findViewById(R.id.recycler_view);
        await(() -> "Sunny naps".equals(text(row(grid, 0), R.id.title)));
        seeLaidOut(detail, R.id.tv_order_by_time, R.id.tv_order_by_like_num);
        // No avatar yet: the screen asks for one first.
        tap(detail.findViewById(R.id.add_share));
        // The first tap on add_share is answered by a dialog, because the account has no avatar
        // yet.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        SocialTestSupport.Result<Boolean> avatar = new SocialTestSupport.Result<>();
        // The avatar is set through UserController, not through the dialog, so the second tap can
        // go on to the album.
        UserController.getInstance().updateAvatar(AccountManager.getInstance().getLoginAccount(), null, "http://img/sharer.jpg", avatar);
        assertTrue(avatar.get());

        tap(detail.findViewById(R.id.add_share));
        final View album = detail.findViewById(R.id.album_icon);
        // The album icon may be absent or hidden at first, so this waits until it exists and is
        // shown.
        await(() -> album != null && album.isShown());
        tap(detail.findViewById(R.id.album_icon));
        MultiMediaSelectorActivity gallery = next(MultiMediaSelectorActivity.class);
        // Picks the first gallery cell, the one picture added at the start.
        MediaDevices.cell((RecyclerView) gallery.findViewById(R.id.media_grid), 0).performClick();
        final PhotoCropActivity crop = next(PhotoCropActivity.class);
        // The crop screen's done button shows only once it is ready, so it is awaited before the
        // click.
        await(() -> crop.findViewById(R.id.done).getVisibility() == View.VISIBLE);
        crop.findViewById(R.id.done).performClick();
        PhotoPrettifyActivity prettify = next(PhotoPrettifyActivity.class);
        await(() -> ((ImageView) prettify.findViewById(R.id.imageView)).getDrawable() != null);
        tap(prettify.findViewById(R.id.title_bar_right));
        MediaDevices.publish(next(SharePublishActivity.class), "in the sun");

        // Two items: the activity's header and the one new share. The adapter's data holds only
        // the shares, so the share is data index 0.
        await(() -> grid.getAdapter().getItemCount() == 2);
        ShareBean posted = ((CommonRcvAdapter<ShareBean>) grid.getAdapter()).getData().get(0);
        assertEquals("in the sun", posted.content);
        SocialTestSupport.Result<GetPartyShareListBean> inParty = new SocialTestSupport.Result<>();
        // Reads the activity's shares from the server with the logged-in account; the first must
        // be the one posted from the screens.
        ShareController.getInstance().getPartyShares(AccountManager.getInstance().getLoginAccount(), false, 641, 1, 0, 1, 20, inParty);
        assertEquals(posted.id, inParty.get().shares.get(0).id);
    }

    /** A share of a picture into the activity by the logged-in account. */
    private static long shareInto(long partyId, String content) throws Exception {
        // The file is rewritten on each call with a few fixed bytes, and its path is passed to
        // addShare for the logged-in account.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "party.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        SocialTestSupport.Result<AddShareBean> added = new SocialTestSupport.Result<>();
        ShareController.getInstance().addShare(AccountManager.getInstance().getLoginAccount(), null, 0, photo.getPath(), null,
                content, 1, false, partyId, null, added);
        // Returns the share's id from the server's answer; get() yields the answer sent to the
        // callback.
        return added.get().shareInfo.id;
    }

    /** The list of the tab's party list fragment, once the tab shows it. */
    private static RecyclerView partyList(final PartyMainActivity partyMain, final String tag) throws Exception {
        // Fragments attach after a tab is picked, so this waits until the tagged fragment exists
        // and has a view before reading the list.
        await(() -> partyMain.getSupportFragmentManager().findFragmentByTag(tag) != null
                && partyMain.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return partyMain.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.share_party_list_view);
    }

    /** The row of the party list (a tab of the main list) that shows this activity, -1 if none. */
    @SuppressWarnings("unchecked")
    private static int partyRow(RecyclerView list, long partyId) {
        // Matches on the party's own id; the first matching row is returned.
        List<PartyBean> parties = ((CommonRcvAdapter<PartyBean>) list.getAdapter()).getData();
        for (int i = 0; i < parties.size(); i++) {
            if (parties.get(i).id == partyId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Subscribing to one photo activity from the "all" tab hides only its subscribe button, the
     * list pages on scroll, and the feed tab then lists just that activity.
     */
    @Test
    public void aPhotoActivitySubscribedToFromItsTabShowsAmongTheSubscribedOnes() throws Exception {
        MainActivity main = AppFlow.signUp("Follower");
        PetServicesEndpoints.get().addParty(651, PetServicesEndpoints.PARTY_SHARES, "Puppy pics", "<p>puppies</p>", 0);
        PetServicesEndpoints.get().addParty(652, PetServicesEndpoints.PARTY_SHARES, "Kitten pics", "<p>kittens</p>", 0);
        // Twenty more, listed after these: the list has a second page.
        for (int i = 0; i < 20; i++) {
            // Ids run 6530 to 6549. The last of them shows only after the list has loaded its next
            // page.
            PetServicesEndpoints.get().addParty(6530 + i, PetServicesEndpoints.PARTY_SHARES, "More pics " + i, "<p>more</p>", 0);
        }
        // One card holds both activities, and each gets a share from the signed-up account before
        // the main list opens.
        PetServicesEndpoints.get().addPartyCard(6, 651, 652);
        shareInto(651, "a puppy");
        shareInto(652, "a kitten");
        PartyMainActivity partyMain = openMain(main, 651);

        tap(partyMain.findViewById(R.id.tab_all_parties));
        // Picking the "all" tab hides the cards.
        assertEquals(View.GONE, partyMain.findViewById(R.id.cards_layout).getVisibility());
        final RecyclerView all = partyList(partyMain, "allParties");
        await(() -> partyRow(all, 651) >= 0 && partyRow(all, 652) >= 0);
        assertEquals("Puppy pics", text(row(all, partyRow(all, 651)), R.id.title));
        final View subscribe = row(all, partyRow(all, 651)).findViewById(R.id.subscribe);
        assertEquals(View.VISIBLE, subscribe.getVisibility());
        tap(subscribe);
        await(() -> row(all, partyRow(all, 651)).findViewById(R.id.subscribe).getVisibility() == View.GONE);
        // The other activity's subscribe button stays visible, so the subscription applies to 651
        // alone.
        assertEquals(View.VISIBLE, row(all, partyRow(all, 652)).findViewById(R.id.subscribe).getVisibility());
        // Scrolled to its end, the list's next page follows the first.
        await(() -> {
            // Each poll lays the list out again at 480 by 800 and scrolls far past its end, so the
            // scroll reaches the bottom and asks for the next page. The poll ends once 6549 is
            // listed.
            all.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            all.layout(0, 0, 480, 800);
            all.scrollBy(0, 100000);
            return partyRow(all, 6549) >= 0;
        });

        tap(partyMain.findViewById(R.id.tab_feed_parties));
        final RecyclerView feed = partyList(partyMain, "feedParties");
        await(() -> partyRow(feed, 651) >= 0);
        // Only 651 was subscribed, so the feed lists exactly one row.
        assertEquals(1, feed.getAdapter().getItemCount());
        tap(row(feed, 0));
        assertEquals(651, next(SharePartyDetailAcivity.class).getIntent().getLongExtra("partyId", 0));
    }

    /**
     * A vote screen hides its input until a vote is cast, refuses a second vote, then takes a
     * review that lands first and reaches the server.
     */
    @Test
    public void aVoteIsTakenOnItsScreenWhichThenTakesReviews() throws Exception {
        MainActivity main = AppFlow.signUp("Voter");
        PetServicesEndpoints.get().addParty(661, PetServicesEndpoints.PARTY_VOTE, "Wet or dry food", "<p>vote</p>", 0, "Wet", "Dry");
        PetServicesEndpoints.get().addPartyCard(4, 661);
        // Twenty-one reviews under the same type number as the card, so the review list has a
        // second page.
        reviews(661, 4);
        PartyMainActivity partyMain = openMain(main, 661);
        tap(row((RecyclerView) partyMain.findViewById(R.id.list_view), cardOf(partyMain, 661)));

        final PartyDetailVoteAcivity vote = next(PartyDetailVoteAcivity.class);
        final RecyclerView reviews = vote.findViewById(R.id.recyclerView);
        await(() -> "Dry".equals(text(row(reviews, 0).findViewById(R.id.vote_item2), R.id.content)));
        // not voted: no input
        assertEquals(View.GONE, vote.findViewById(R.id.input_bar).getVisibility());
        seeLaidOut(vote, R.id.recyclerView, R.id.icon_layout);
        tap(row(reviews, 0).findViewById(R.id.vote_item2).findViewById(R.id.icon_layout));
        await(() -> vote.findViewById(R.id.input_bar).getVisibility() == View.VISIBLE);
        // With one vote of one cast, the chosen "Dry" reads 100 and "Wet" 0.
        assertEquals("100", text(row(reviews, 0).findViewById(R.id.vote_item2), R.id.progress_text));
        assertEquals("0", text(row(reviews, 0).findViewById(R.id.vote_item1), R.id.progress_text));
        // a second vote is refused on the screen
        tap(row(reviews, 0).findViewById(R.id.vote_item1).findViewById(R.id.icon_layout));
        // A tap on the other option after voting is answered by the party_voted toast.
        assertEquals(vote.getString(R.string.party_voted), ShadowToast.getTextOfLatestToast());

        assertFalse(send(vote, " "));
        assertTrue(send(vote, "Dry keeps teeth clean"));
        // More than two items, because the 21 earlier reviews are listed too. The new review sits
        // at row 1, right under the header, as the newest.
        await(() -> reviews.getAdapter().getItemCount() > 2 && "Dry keeps teeth clean".equals(text(row(reviews, 1), R.id.content)));
        SocialTestSupport.Result<GetPartyReviewListBean> onServer = new SocialTestSupport.Result<>();
        // The server's first review for the activity is the one just sent.
        PartyController.getInstance().getReviewList(AccountManager.getInstance().getLoginAccount(), false, 661, 4, 0, 20, onServer);
        assertEquals("Dry keeps teeth clean", onServer.get().reviewList.get(0).content);
        scrolledTo(reviews, "Review 1");
    }

    /**
     * A review with three replies opens its replies on their own screen, which takes a fourth. The
     * server then counts four replies and records whom the new one answers.
     */
    @Test
    public void aReviewsRepliesOpenOnTheirOwnScreenWhichTakesOneMore() throws Exception {
        StubServer.start();
        AccountManager.getInstance().clearLoginAccount();
        // The other account is registered and posts the review and replies before the user under
        // test signs up.
        Account other = SocialTestSupport.register(AppFlow.newMobile(), "secret1");
        PetServicesEndpoints.get().addParty(671, PetServicesEndpoints.PARTY_TEXT, "Favourite walk", "<p>tell us</p>", 0);
        PetServicesEndpoints.get().addPartyCard(3, 671);
        SocialTestSupport.Result<ReviewPartyBean> review = new SocialTestSupport.Result<>();
        PartyController.getInstance().review(other, 671, 3, "The beach", review);
        long reviewId = review.get().id;
        for (String reply : new String[]{"sandy paws", "salty fur", "every morning"}) {
            SocialTestSupport.Result<IdBean> replied = new SocialTestSupport.Result<>();
            // Each reply answers the review by id within activity 671 and type 3, the same type
            // number as the card.
            PartyController.getInstance().reply(other, 671, 3, reviewId, 1, 0, 0, reply, replied);
            replied.get();
        }
        // Cleared so that signUp logs in a new account, separate from the review's author.
        AccountManager.getInstance().clearLoginAccount();
        MainActivity main = AppFlow.signUp("Replier");
        PartyMainActivity partyMain = openMain(main, 671);
        LinearLayout rows = row((RecyclerView) partyMain.findViewById(R.id.list_view), cardOf(partyMain, 671)).findViewById(R.id.root_layout);
        tap(rows.getChildAt(0));

        PartyTextDetailAcivity detail = next(PartyTextDetailAcivity.class);
        final RecyclerView reviews = detail.findViewById(R.id.recyclerView);
        // Two items: the header and the other account's review.
        await(() -> reviews.getAdapter().getItemCount() == 2 && "The beach".equals(text(row(reviews, 1), R.id.content)));
        tap(row(reviews, 1).findViewById(R.id.more));

        final PartyLayerReviewDetailActivity thread = next(PartyLayerReviewDetailActivity.class);
        final RecyclerView replies = thread.findViewById(R.id.repty_list_view);
        // Four rows: the review itself followed by its three replies.
        await(() -> replies.getAdapter().getItemCount() == 4);
        assertEquals("The beach", text(row(replies, 0), R.id.content));
        // Replies follow in the order they were posted, so the first is "sandy paws".
        assertTrue(text(row(replies, 1), R.id.text).contains("sandy paws"));
        seeLaidOut(thread, R.id.repty_list_view, R.id.review, R.id.icon);
        assertTrue(send(thread, "by the lake"));
        // Five rows once the new reply is added at the end.
        await(() -> replies.getAdapter().getItemCount() == 5);
        assertTrue(text(row(replies, 4), R.id.text).contains("by the lake"));
        SocialTestSupport.Result<PartyReviewBean> info = new SocialTestSupport.Result<>();
        PartyController.getInstance().getPartyReviewInfo(AccountManager.getInstance().getLoginAccount(), reviewId, 3, 671, info);
        // Three earlier replies plus the one sent here make four.
        assertEquals(4, info.get().replyCount);
        // reloaded, the reply to the review still names whom it answers: the review's author
        assertEquals(other.getUid(), info.next.replyList.get(3).atUser == null ? 0 : info.next.replyList.get(3).atUser.uid);
    }
}
