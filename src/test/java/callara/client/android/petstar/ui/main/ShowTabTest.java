package callara.client.android.petstar.ui.main;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.SocialTestSupport;
import callara.client.android.library.http.bean.AddShareBean;
import callara.client.android.media.MediaDevices;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.moments.MomentsListActivity;
import callara.client.android.petstar.ui.party.PartyMainActivity;
import callara.client.android.petstar.ui.shares.FindFriendsActivity;
import callara.client.android.petstar.ui.shares.FriendsLikePetsActivity;
import callara.client.android.petstar.ui.shares.NearPetsActivity;
import callara.client.android.petstar.ui.shares.NewComerPetsActivity;
import callara.client.android.petstar.ui.shares.ShareDetailActivity;
import callara.client.android.petstar.ui.shares.ShareRankActivity;
import callara.client.android.petstar.ui.shares.StarAndPetsActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static callara.client.android.petstar.AppFlow.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The show tab: the feed of the shares users published, paged, a share's detail, the head's
 * entries to the discovery screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class ShowTabTest {

    @SuppressWarnings("unchecked")
    static List<ShareBean> feed(ShareFragment show) {
        RecyclerView list = (RecyclerView) show.getView().findViewById(R.id.recycler_view);
        return ((CommonRcvAdapter<ShareBean>) list.getAdapter()).getData();
    }

    @Test
    public void feedShowsTheSharesPagesAndOpensADetail() throws Exception {
        String[] texts = new String[12];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = "walk " + (i + 1);
        }
        ShowFlow.publisher(texts);
        MainActivity main = AppFlow.signUp("Ann");
        final ShareFragment show = (ShareFragment) AppFlow.tab(main, MainActivity.TAB_SHOW);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return feed(show).size() >= 10;
            }
        });
        List<ShareBean> shares = feed(show);
        assertEquals("walk 12", shares.get(0).content);
        // the users to follow come after the first three shares
        assertTrue(shares.get(3).mRecommendAttentionBean != null);

        // scrolled to its end, the feed brings the next page
        final RecyclerView list = (RecyclerView) show.getView().findViewById(R.id.recycler_view);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list.scrollBy(0, 3000);
                return feed(show).size() == 13;
            }
        });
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
        int[] ids = {R.id.share_entry_near_pets, R.id.share_entry_new_comers, R.id.share_entry_friends_like,
                R.id.share_entry_star_pets, R.id.share_entry_rank, R.id.share_entry_find_friends, R.id.share_entry_circles,
                R.id.share_entry_parties};
        Class<?>[] screens = {NearPetsActivity.class, NewComerPetsActivity.class, FriendsLikePetsActivity.class,
                StarAndPetsActivity.class, ShareRankActivity.class, FindFriendsActivity.class, MomentsListActivity.class,
                PartyMainActivity.class};
        for (int i = 0; i < ids.length; i++) {
            Thread.sleep(700);
            head.findViewById(ids[i]).performClick();
            AppFlow.next((Class<android.app.Activity>) screens[i]);
        }
    }
}
