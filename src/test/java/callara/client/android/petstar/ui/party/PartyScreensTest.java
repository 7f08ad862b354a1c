package callara.client.android.petstar.ui.party;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PartyListBean;
import callara.client.android.library.bean.PartyMainDetailBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.AddShareBean;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.moments.MomentsMainActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubserver.PetServicesEndpoints;
import stubserver.SocialEndpoints;

import static callara.client.android.petstar.AppFlow.await;
import static callara.client.android.petstar.AppFlow.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
        SocialEndpoints.get().addCircle("Party circle", null, "events");
        MomentsMainActivity.launch(main);
        MomentsMainActivity moments = next(MomentsMainActivity.class);
        final View allEvents = moments.findViewById(R.id.more_party_ly);
        await(() -> allEvents.getVisibility() == View.VISIBLE);
        tap(allEvents);
        final PartyMainActivity partyMain = next(PartyMainActivity.class);
        await(() -> cardOf(partyMain, partyId) >= 0);
        return partyMain;
    }

    @SuppressWarnings("unchecked")
    private static int cardOf(PartyMainActivity partyMain, long partyId) {
        RecyclerView list = partyMain.findViewById(R.id.list_view);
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

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A tap as a person makes it: the app drops a tap within 666 ms of the one before. */
    private static void tap(View view) throws InterruptedException {
        Thread.sleep(700);
        assertTrue(view.performClick());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Types into the activity's input bar and sends, when the bar lets it. */
    private static boolean send(android.app.Activity activity, String message) throws InterruptedException {
        AppFlow.type(activity, R.id.message_edit, message);
        View done = activity.findViewById(R.id.done_input_text);
        if (!done.isEnabled()) {
            return false;
        }
        tap(done);
        return true;
    }

    @Test
    public void mainListShowsTheServersCardsAndTakesAVoteOnACard() throws Exception {
        MainActivity main = AppFlow.signUp("Partygoer");
        PetServicesEndpoints.get().addParty(601, PetServicesEndpoints.PARTY_TEXT, "Best nap spot", "<p>tell us</p>", 0);
        PetServicesEndpoints.get().addParty(602, PetServicesEndpoints.PARTY_VOTE, "Cats or dogs", "vote", 0, "Cats", "Dogs");
        PetServicesEndpoints.get().addPartyCard(3, 601);
        PetServicesEndpoints.get().addPartyCard(4, 602);
        PartyMainActivity partyMain = openMain(main, 602);
        RecyclerView list = partyMain.findViewById(R.id.list_view);
        assertTrue(cardOf(partyMain, 601) >= 0);
        assertEquals("#Best nap spot#", text(row(list, cardOf(partyMain, 601)), R.id.title));

        final View vote = row(list, cardOf(partyMain, 602)).findViewById(R.id.vote_item1);
        assertEquals("Cats", text(vote, R.id.content));
        assertEquals(View.GONE, vote.findViewById(R.id.percent_content).getVisibility());
        tap(vote.findViewById(R.id.icon_layout));
        // the card is drawn again with the vote counted
        await(() -> "100".equals(text(row(list, cardOf(partyMain, 602)).findViewById(R.id.vote_item1), R.id.progress_text)));
        assertEquals("0", text(row(list, cardOf(partyMain, 602)).findViewById(R.id.vote_item2), R.id.progress_text));
    }

    @Test
    public void aTextActivityOpensFromItsCardAndTakesAReview() throws Exception {
        MainActivity main = AppFlow.signUp("Walker");
        PetServicesEndpoints.get().addParty(611, PetServicesEndpoints.PARTY_TEXT, "Where do you walk", "<p>tell us</p>", 0);
        PetServicesEndpoints.get().addPartyCard(3, 611);
        PartyMainActivity partyMain = openMain(main, 611);
        LinearLayout rows = row((RecyclerView) partyMain.findViewById(R.id.list_view), cardOf(partyMain, 611)).findViewById(R.id.root_layout);
        tap(rows.getChildAt(0));

        final PartyTextDetailAcivity detail = next(PartyTextDetailAcivity.class);
        final RecyclerView reviews = detail.findViewById(R.id.recyclerView);
        await(() -> "Where do you walk".equals(text(row(reviews, 0), R.id.title)));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.input_bar).getVisibility());
        assertFalse(send(detail, "   "));
        assertTrue(send(detail, "By the river"));
        await(() -> reviews.getAdapter().getItemCount() == 2);
        assertEquals("By the river", text(row(reviews, 1), R.id.content));
        assertTrue(text(row(reviews, 1), R.id.layer).startsWith("1"));
    }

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
        assertEquals(1, reviews.getAdapter().getItemCount());
        tap(row(reviews, 0).findViewById(R.id.support_layout));
        await(() -> detail.findViewById(R.id.input_bar).getVisibility() == View.VISIBLE);
        assertTrue(send(detail, "Yes, with warm water"));
        await(() -> reviews.getAdapter().getItemCount() == 2);
        TextView layer = row(reviews, 1).findViewById(R.id.layer);
        assertTrue(layer.getText().toString().startsWith("1"));
        assertTrue(layer.getCompoundDrawables()[0] != null);
    }

    @Test
    public void pastWeekliesOpenFromAWeeklyAndOpenTheOneTapped() throws Exception {
        MainActivity main = AppFlow.signUp("Reader");
        PetServicesEndpoints.get().addParty(631, PetServicesEndpoints.PARTY_WEEKLY, "Week one", "<p>one</p>", 0);
        PetServicesEndpoints.get().addParty(632, PetServicesEndpoints.PARTY_WEEKLY, "Week two", "<p>two</p>", 0);
        PetServicesEndpoints.get().addPartyCard(1, 632, 631);
        PartyMainActivity partyMain = openMain(main, 632);
        tap(row((RecyclerView) partyMain.findViewById(R.id.list_view), cardOf(partyMain, 632)).findViewById(R.id.left_layout));

        PartyWeeklyDetailActivity weekly = next(PartyWeeklyDetailActivity.class);
        assertEquals(632, weekly.getIntent().getLongExtra("weeklyId", 0));
        final RecyclerView weeklyList = weekly.findViewById(R.id.list_view);
        tap(row(weeklyList, 0).findViewById(R.id.other_weekly));

        PartyPastWeeklyActivity past = next(PartyPastWeeklyActivity.class);
        final RecyclerView pastList = past.findViewById(R.id.list_view);
        await(() -> pastList.getAdapter().getItemCount() >= 2);
        int one = -1, two = -1;
        for (int i = 0; i < pastList.getAdapter().getItemCount(); i++) {
            String title = text(row(pastList, i), R.id.title);
            one = "Week one".equals(title) ? i : one;
            two = "Week two".equals(title) ? i : two;
        }
        assertTrue(two >= 0 && two < one);
        tap(row(pastList, one));
        assertEquals(631, next(PartyWeeklyDetailActivity.class).getIntent().getLongExtra("weeklyId", 0));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aSharePostedIntoAPhotoActivityShowsInItsShareList() throws Exception {
        MainActivity main = AppFlow.signUp("Sharer");
        PetServicesEndpoints.get().addParty(641, PetServicesEndpoints.PARTY_SHARES, "Sunny naps", "<p>photos</p>", 0);
        PetServicesEndpoints.get().addPartyCard(2, 641);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "nap.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        final AddShareBean[] added = new AddShareBean[1];
        ShareController.getInstance().addShare(AccountManager.getInstance().getLoginAccount(), null, 0, photo.getPath(), null,
                "in the sun", 1, false, 641, "Sunny naps", new Listener<AddShareBean>() {
                    @Override
                    public void onNext(Controller controller, AddShareBean result) {
                        added[0] = result;
                    }
                });
        await(() -> added[0] != null);

        PartyMainActivity partyMain = openMain(main, 641);
        View card = row((RecyclerView) partyMain.findViewById(R.id.list_view), cardOf(partyMain, 641));
        assertEquals(View.VISIBLE, card.findViewById(R.id.rl_layout1).getVisibility());
        tap(card.findViewById(R.id.root_layout));

        final SharePartyDetailAcivity detail = next(SharePartyDetailAcivity.class);
        final Fragment shares = detail.getSupportFragmentManager().findFragmentById(R.id.share_framelayout);
        assertTrue(shares instanceof PartySharesListFragment);
        final RecyclerView grid = shares.getView().findViewById(R.id.recycler_view);
        await(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals("Sunny naps", text(row(grid, 0), R.id.title));
        assertEquals(added[0].shareInfo.id, ((CommonRcvAdapter<ShareBean>) grid.getAdapter()).getData().get(0).id);
    }
}
