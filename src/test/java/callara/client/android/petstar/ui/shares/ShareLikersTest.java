/*
 * Seeds the stub server with one owner's two shares, Eve's like on the older one, and
 * mLikeItemMaxNum fans who each like both shares, then signs up a fresh user and follows two
 * paths. The first goes from the share detail's horizontal likers row to the full likers screen,
 * including a recreation of that screen. The second goes from the owner's space to the likers of
 * all his shares. Every count is derived from mLikeItemMaxNum, so the test keeps working if that
 * constant changes. All seeding happens before the app's own user signs up.
 */
package callara.client.android.petstar.ui.shares;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.SocialTestSupport;
import callara.client.android.library.controller.UserController;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.main.ShowFlow;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.publicview.ShareLikeListView;
import callara.client.android.petstar.ui.services.ServicesFlow;
import callara.client.android.petstar.ui.users.LikeUserListActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static callara.client.android.petstar.ui.main.ShowFlow.until;
import static org.junit.Assert.assertEquals;

/** Who liked a share (its likers' list from the detail) and who liked a user's shares (from his space). */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class ShareLikersTest {

    /**
     * Counts the adapter's data items rather than the laid-out children, so the count holds even
     * for rows that are not bound yet; it fails with ClassCastException if the adapter is not a
     * CommonRcvAdapter.
     */
    private static int rows(RecyclerView list) {
        return ((CommonRcvAdapter<?>) list.getAdapter()).getDataCount();
    }

    @Test
    public void aSharesLikersAndTheLikersOfAUsersShares() throws Exception {
        // The server must run before any controller call below, since the registrations, likes and
        // nickname change all go to it.
        StubServer.start();
        // more likers than the detail's row has room for; each likes an older share too, after Eve
        Account owner = SocialTestSupport.register(SocialTestSupport.newMobile(), "secret1");
        final ShareBean older = ShowFlow.publish(owner, "catnap");
        // Published second, so it is the newer share; the detail opened at feed position 0 must be
        // this one, because its likers list is expected to hold exactly the fans and not Eve.
        final ShareBean share = ShowFlow.publish(owner, "catwalk");
        Account eve = SocialTestSupport.register(SocialTestSupport.newMobile(), "secret1");
        SocialTestSupport.Result<Boolean> named = new SocialTestSupport.Result<>();
        UserController.getInstance().updateNickName(eve, "Eve", named);
        // Blocks until the nickname update returns, so the likers list can later find a row by the
        // text "Eve".
        named.get();
        // Eve likes first and each like waits for its reply, so hers is the oldest like on the
        // owner's shares.
        like(eve, older);
        // With mLikeItemMaxNum = 5, for example, the newer share ends with 5 likers, the older
        // with 6 (the fans and Eve), and the owner's shares with 11 likes in all.
        for (int i = 0; i < ShareLikeListView.mLikeItemMaxNum; i++) {
            Account fan = SocialTestSupport.register(SocialTestSupport.newMobile(), "secret1");
            ShowFlow.avatar(fan);
            like(fan, older);
            like(fan, share);
        }
        // Drops the seeding accounts' login before the app signs up its own user.
        AccountManager.getInstance().clearLoginAccount();

        MainActivity main = AppFlow.signUp("Fay");
        final ShareDetailActivity detail = ShowFlow.openShare(main, 0);
        final ShareLikeListView likeList = (ShareLikeListView) detail.findViewById(R.id.horizontal_user_list);
        // Clicks the view tagged with mLikeItemMaxNum, which is expected to open the full likers
        // screen.
        likeList.findViewWithTag(ShareLikeListView.mLikeItemMaxNum).performClick();
        final ShareLikesActivity likes = AppFlow.next(ShareLikesActivity.class);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = (RecyclerView) likes.findViewById(R.id.users_recycler_view);
                // The check uses == rather than >=, so a stray extra liker (such as Eve) on this
                // share fails the wait.
                return list != null && rows(list) == ShareLikeListView.mLikeItemMaxNum;
            }
        });
        // turned sideways, the screen still holds one list
        ShareLikesActivity turned = Robolectric.buildActivity(ShareLikesActivity.class, likes.getIntent()).setup().recreate().get();
        // Recreating the screen from the same intent must not leave a second fragment added
        // alongside the first.
        assertEquals(1, turned.getSupportFragmentManager().getFragments().size());

        // who liked the owner's shares: from the detail's title to his space, and its like count
        detail.findViewById(R.id.user_info_layout).performClick();
        final UserSpaceActivity space = AppFlow.next(UserSpaceActivity.class);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait matches on the text's ending, for example " 11" when mLikeItemMaxNum is
                // 5, so any label before the number does not matter.
                return ((TextView) space.findViewById(R.id.like_num)).getText().toString()
                        .endsWith(" " + (2 * ShareLikeListView.mLikeItemMaxNum + 1));
            }
        });
        space.findViewById(R.id.like_num).performClick();
        final LikeUserListActivity likers = AppFlow.next(LikeUserListActivity.class);
        // Eve's like, the oldest, is on the list's second page; her row opens the share she liked
        RecyclerView likerList = (RecyclerView) likers.findViewById(R.id.users_recycler_view);
        // Eve's row has to be scrolled into the list before row can find it and click it.
        ServicesFlow.scrolledTo(likerList, "Eve");
        ServicesFlow.row(likerList, "Eve").performClick();
        // Eve's row must open the older share, the only one she liked; the default of 0 means a
        // missing "shareId" extra fails the check.
        assertEquals(older.id, AppFlow.next(ShareDetailActivity.class).getIntent().getLongExtra("shareId", 0));
    }

    /**
     * Waits for each like's reply before returning, which fixes the order of likes that the test
     * depends on.
     */
    private static void like(Account fan, ShareBean share) throws Exception {
        SocialTestSupport.Result<Boolean> like = new SocialTestSupport.Result<>();
        ShareController.getInstance().likeShare(fan, share, like);
        like.get();
    }
}
