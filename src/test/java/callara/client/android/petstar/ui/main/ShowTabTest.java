/*
 * Runs the show tab end to end against the stub server. One publisher's twelve shares fill the
 * first page and then the next. The head's entries each open their screen. With tags on the
 * server, the recommended users can be changed and a tag narrows the feed. Publishers are set up
 * before a fresh user signs up, and every check waits on the feed with await because the app's
 * requests finish off the main thread.
 */
package callara.client.android.petstar.ui.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.library.bean.AttentionBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.moments.MomentsMainActivity;
import callara.client.android.petstar.ui.party.PartyMainActivity;
import callara.client.android.petstar.ui.shares.FindFriendsActivity;
import callara.client.android.petstar.ui.shares.FriendsLikePetsActivity;
import callara.client.android.petstar.ui.shares.NearPetsActivity;
import callara.client.android.petstar.ui.shares.NewComerPetsActivity;
import callara.client.android.petstar.ui.shares.ShareDetailActivity;
import callara.client.android.petstar.ui.shares.ShareRankActivity;
import callara.client.android.petstar.ui.shares.StarAndPetsActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;

import java.util.List;
import java.util.concurrent.Callable;

import stubserver.ShowEndpoints;
import stubserver.StubServer;

import static callara.client.android.petstar.AppFlow.await;
import static org.junit.Assert.assertEquals;

/**
 * The show tab: the feed of the shares users published, paged, a share's detail, the head's
 * entries to the discovery screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class ShowTabTest {

    /**
     * Same as ShowFlow.feed, but read from the fragment at hand rather than looked up by tag.
     */
    @SuppressWarnings("unchecked")
    static List<ShareBean> feed(ShareFragment show) {
        RecyclerView list = (RecyclerView) show.getView().findViewById(R.id.recycler_view);
        return ((CommonRcvAdapter<ShareBean>) list.getAdapter()).getData();
    }

    @Test
    public void feedShowsTheSharesPagesAndOpensADetail() throws Exception {
        // Twelve shares, "walk 1" to "walk 12". They are published in order, so "walk 12" is the
        // newest.
        String[] texts = new String[12];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = "walk " + (i + 1);
        }
        ShowFlow.publisher(texts);
        MainActivity main = AppFlow.signUp("Ann");
        final ShareFragment show = (ShareFragment) AppFlow.tab(main, MainActivity.TAB_SHOW);
        // 11 items means the first page's 10 shares plus the recommended users' item at index 3.
        // The data bears this out: after the next page there are 13 items for 12 shares.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the users to follow come after the first three shares
                return feed(show).size() == 11 && feed(show).get(3).mRecommendAttentionBean != null;
            }
        });
        List<ShareBean> shares = feed(show);
        // The newest share comes first.
        assertEquals("walk 12", shares.get(0).content);

        // scrolled to its end, the feed brings the next page
        final RecyclerView list = (RecyclerView) show.getView().findViewById(R.id.recycler_view);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll scrolls another 3000 pixels until the second page brings the feed to
                // 13 items: 12 shares plus the recommended item.
                list.scrollBy(0, 3000);
                return feed(show).size() >= 13;
            }
        });
        // Index 12 is the last item, "walk 1", the oldest share.
        assertEquals("walk 1", feed(show).get(12).content);

        // a tap on a share opens its detail
        list.scrollToPosition(1);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getLayoutManager().findViewByPosition(1) != null;
            }
        });
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.thumb).performClick();
        ShareDetailActivity detail = AppFlow.next(ShareDetailActivity.class);
        // The detail was opened with the tapped share's id in its "shareId" extra, and the id must
        // match feed index 0.
        assertEquals(feed(show).get(0).id, detail.getIntent().getLongExtra("shareId", 0));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void headEntriesOpenTheDiscoveryScreensCirclesAndParties() throws Exception {
        MainActivity main = AppFlow.signUp("Bob");
        final View head = AppFlow.tab(main, MainActivity.TAB_SHOW).getView();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return head.findViewById(R.id.share_entry_near_pets) != null;
            }
        });
        // Parallel to screens: entry i must open screens[i], so both arrays must keep the same
        // order and length.
        int[] ids = {R.id.share_entry_near_pets, R.id.share_entry_new_comers, R.id.share_entry_friends_like,
                R.id.share_entry_star_pets, R.id.share_entry_rank, R.id.share_entry_find_friends, R.id.share_entry_circles,
                R.id.share_entry_parties};
        Class<?>[] screens = {NearPetsActivity.class, NewComerPetsActivity.class, FriendsLikePetsActivity.class,
                StarAndPetsActivity.class, ShareRankActivity.class, FindFriendsActivity.class, MomentsMainActivity.class,
                PartyMainActivity.class};
        for (int i = 0; i < ids.length; i++) {
            // A 700 ms pause before each click, as in MeTabTest, so that consecutive clicks are
            // not dropped as too fast.
            Thread.sleep(700);
            head.findViewById(ids[i]).performClick();
            // The discovery screens are neither checked nor finished here. The test only requires
            // that each click starts the expected class.
            AppFlow.next((Class<android.app.Activity>) screens[i]);
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aTagKeepsItsSharesAndTheRecommendedUsersChange() throws Exception {
        StubServer.start();
        // Two tags on the server, ids 1 and 2. The tag bar is expected to show both, with Beach
        // second.
        ShowEndpoints.get().addShareTag(1, "All");
        ShowEndpoints.get().addShareTag(2, "Beach");
        // One publisher posts two shares, and five more below post one each. That makes 7 shares,
        // and with the recommended item 8 feed items, hence showTab(main, 8).
        ShowFlow.publisher("#Beach day", "city walk");
        for (int i = 0; i < 5; i++) {
            ShowFlow.publisher("hello " + i);
        }
        MainActivity main = AppFlow.signUp("Ada");
        final ShareFragment show = ShowFlow.showTab(main, 8);

        // the users to follow: four, then four others when changed
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return feed(show).get(3).mRecommendAttentionBean != null;
            }
        });
        final List<ShareBean> shares = feed(show);
        final ShareBean recommend = shares.get(3);
        final List<Long> before = new java.util.ArrayList<>();
        for (AttentionBean user : recommend.mRecommendAttentionBean.attentions) {
            before.add(user.user.uid);
        }
        // The recommended item carries exactly four users.
        assertEquals(4, before.size());
        // Feed index 3 is the recommended item, and its retry_layout is the control that swaps the
        // users.
        ShowFlow.row(main, 3).findViewById(R.id.retry_layout).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the first new user is compared with the earlier four. The wait ends as soon
                // as that user is not among them.
                return !before.contains(feed(show).get(3).mRecommendAttentionBean.attentions.get(0).user.uid);
            }
        });

        // the tag bar: the Beach tag keeps the shares that tell of it
        ((RecyclerView) show.getView().findViewById(R.id.recycler_view)).scrollToPosition(0);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView tags = (RecyclerView) show.getView().findViewById(R.id.horizontal_view);
                return tags != null && tags.getChildCount() == 2;
            }
        });
        RecyclerView tags = (RecyclerView) show.getView().findViewById(R.id.horizontal_view);
        assertEquals("Beach", ((TextView) tags.getChildAt(1).findViewById(R.id.tv_tag)).getText().toString());
        tags.getChildAt(1).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<ShareBean> feed = feed(show);
                // The Beach share must come first. After it there is either nothing or the
                // recommended item, so no other share is left.
                return !feed.isEmpty() && "#Beach day".equals(feed.get(0).content) && (feed.size() == 1 || feed.get(1).mRecommendAttentionBean != null);
            }
        });
    }
}
