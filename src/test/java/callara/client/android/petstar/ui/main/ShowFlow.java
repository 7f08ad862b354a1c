/*
 * Test helpers for the show tab and the server behind it. One group talks to the stub server
 * through the library controllers and blocks on a SocialTestSupport.Result: publisher, publish,
 * avatar, share and follows. The other group reaches into a MainActivity's fragment tagged "show"
 * to read its feed adapter, wait on it with AppFlow.await, scroll it and click rows. Feed
 * positions passed to row, rowOf and openShare are data indices, and the list's layout positions
 * run one ahead of them.
 */
package callara.client.android.petstar.ui.main;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.SocialTestSupport;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.http.bean.AddShareBean;
import callara.client.android.library.http.bean.GetUserAttentionsBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.media.MediaDevices;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.shares.ShareDetailActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static callara.client.android.petstar.AppFlow.await;

/**
 * The show tab for the tests: other users and their shares, the feed, a share's detail, and the
 * avatar the app asks for before a user publishes, likes or comments.
 */
public class ShowFlow {

    /** A new user, logged in while he publishes these shares (newest last); the app is logged out after. */
    public static Account publisher(String... texts) throws Exception {
        // The server is started before registering, so that the registration and the publishes
        // that follow have a server to reach.
        StubServer.start();
        // Each call uses a new mobile number, so several publishers in one test are separate
        // users.
        Account author = SocialTestSupport.register(SocialTestSupport.newMobile(), "secret1");
        // Shares are published in argument order, so the last text is the newest. ShowTabTest
        // relies on this when it expects "walk 12" at the head of the feed.
        for (String text : texts) {
            publish(author, text);
        }
        // The login is cleared after publishing, so a later AppFlow.signUp starts with no account
        // logged in.
        AccountManager.getInstance().clearLoginAccount();
        return author;
    }

    /** A picture share of this account with the text, as the publish screen sends it. */
    public static ShareBean publish(Account account, String text) throws Exception {
        return publish(account, text, 0);
    }

    /** The same, of his pet (0: of no pet). The app lets only a user with an avatar publish: he gets one first. */
    public static ShareBean publish(Account account, String text, long petId) throws Exception {
        return publish(account, text, petId, null);
    }

    /** The same, published where he is. */
    public static ShareBean publish(Account account, String text, long petId, ClientLocation where) throws Exception {
        if (!account.hasAvatar()) {
            avatar(account);
        }
        // Every publish writes the same cache file, feed.jpg, and overwrites the previous picture.
        // The file must be complete before addShare is given its path.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "feed.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 64 by 64 red JPEG is all the share's picture needs to be.
            out.write(MediaDevices.picture(64, 64, MediaDevices.red(), Bitmap.CompressFormat.JPEG));
        }
        // The Result is handed to the controller as its callback. get() then waits for it and
        // returns the server's reply.
        SocialTestSupport.Result<AddShareBean> added = new SocialTestSupport.Result<>();
        // The shorter overloads pass a null location and petId 0 for a share of no pet.
        ShareController.getInstance().addShare(account, where, petId, photo.getPath(), null, text, 1, false, 0, null, added);
        // Only the reply's shareInfo is returned, so callers get the share as the server recorded
        // it, id included.
        return added.get().shareInfo;
    }

    /** Gives the account an avatar, as the account screen does once a picture is uploaded. */
    public static void avatar(Account account) throws Exception {
        SocialTestSupport.Result<Boolean> done = new SocialTestSupport.Result<>();
        // The avatar URL points at the stub server's upload path and is made unique by the
        // account's uid.
        UserController.getInstance().updateAvatar(account, null, StubServer.host() + "/upload/files/avatar" + account.getUid() + ".png", done);
        // get() only waits for the update to finish. Its Boolean result is not checked.
        done.get();
    }

    /** The share as the server now has it, seen by the account. */
    public static ShareBean share(Account account, long shareId) throws Exception {
        SocialTestSupport.Result<ShareBean> detail = new SocialTestSupport.Result<>();
        ShareController.getInstance().getShareDetail(account, false, shareId, detail);
        return detail.await().next;
    }

    /** The uids the user follows, as the server has them. */
    public static List<Long> follows(Account account, long uid) throws Exception {
        SocialTestSupport.Result<GetUserAttentionsBean> got = new SocialTestSupport.Result<>();
        // Only one request is made, so the list holds only the attentions that this single reply
        // carries.
        UserController.getInstance().getUserAttentions(account, false, false, true, uid, 0, 1, 50, got);
        List<Long> out = new ArrayList<>();
        for (callara.client.android.library.bean.AttentionUserBean bean : got.get().attentions) {
            out.add(bean.user.uid);
        }
        return out;
    }

    /** The shares the feed shows now (the recommended users' row among them). */
    @SuppressWarnings("unchecked")
    public static List<ShareBean> feed(MainActivity main) {
        // The fragment is looked up by its tag "show". If the show tab has not been created yet,
        // findFragmentByTag gives null and this line throws NullPointerException.
        RecyclerView list = (RecyclerView) main.getSupportFragmentManager().findFragmentByTag("show").getView().findViewById(R.id.recycler_view);
        // The cast assumes a CommonRcvAdapter of ShareBean. The await conditions call feed again
        // on every poll, so each check reads the adapter's data as it is at that moment.
        return ((CommonRcvAdapter<ShareBean>) list.getAdapter()).getData();
    }

    /** Pulls the show tab's feed down: it loads again from its first page. */
    public static void refresh(MainActivity main) {
        ((PullToRefreshView) main.getSupportFragmentManager().findFragmentByTag("show").getView().findViewById(R.id.pull_to_refresh)).setRefreshing();
    }

    /** Opens a screen from an entry of the show tab's head. */
    public static <T extends android.app.Activity> T entry(MainActivity main, final int id, Class<T> screen) throws Exception {
        // The tab is switched to first. The head's entries may not be inflated yet, which is why
        // the wait below looks for the view with this id.
        final View show = AppFlow.tab(main, MainActivity.TAB_SHOW).getView();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return show.findViewById(id) != null;
            }
        });
        show.findViewById(id).performClick();
        return AppFlow.next(screen);
    }

    /** The show tab with at least count rows in its feed. */
    public static ShareFragment showTab(final MainActivity main, final int count) throws Exception {
        // Returns once the feed holds count items. The recommended users' item is a ShareBean in
        // the same list, so it counts toward count too.
        ShareFragment show = (ShareFragment) AppFlow.tab(main, MainActivity.TAB_SHOW);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return feed(main).size() >= count;
            }
        });
        return show;
    }

    /** The show tab once its feed's first page is in (shares, or the no-shares note). */
    public static ShareFragment showTabLoaded(final MainActivity main) throws Exception {
        final ShareFragment show = (ShareFragment) AppFlow.tab(main, MainActivity.TAB_SHOW);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                LoadingView loading = (LoadingView) show.getView().findViewById(R.id.head_loading_view);
                // The feed is loaded if shares arrived or if the head's loading view reports no
                // data. The null check covers a head that is not inflated yet.
                return !feed(main).isEmpty() || loading != null && loading.isNoData();
            }
        });
        return show;
    }

    /** The row of the feed at this position once it is on the screen. */
    public static View row(MainActivity main, final int position) throws Exception {
        final RecyclerView list = (RecyclerView) main.getSupportFragmentManager().findFragmentByTag("show").getView().findViewById(R.id.recycler_view);
        // Data index n sits at layout position n + 1, so share 0 is at position 1. Scrolling first
        // makes the layout manager create that row, so that findViewByPosition can return it.
        list.scrollToPosition(position + 1);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getLayoutManager().findViewByPosition(position + 1) != null;
            }
        });
        return list.getLayoutManager().findViewByPosition(position + 1);
    }

    /** The show tab's row of this user's newest share, once the feed shows it. */
    public static View rowOf(final MainActivity main, final long uid) throws Exception {
        AppFlow.tab(main, MainActivity.TAB_SHOW);
        // A one-element array lets the anonymous Callable record the index where it stopped. After
        // await returns, at[0] is the first match.
        final int[] at = {-1};
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<ShareBean> shares = feed(main);
                // The scan restarts from index 0 on every poll, so the match is the highest-placed
                // share of uid in the feed. Items whose user is null are passed over.
                for (at[0] = 0; at[0] < shares.size(); at[0]++) {
                    if (shares.get(at[0]).user != null && shares.get(at[0]).user.uid == uid) {
                        return true;
                    }
                }
                return false;
            }
        });
        return row(main, at[0]);
    }

    /** Taps the picture of the feed's share at this position and returns its detail once loaded. */
    public static ShareDetailActivity openShare(MainActivity main, int position) throws Exception {
        // Waits for position + 1 items so that the item exists: position 2 needs 3 items in the
        // feed.
        showTab(main, position + 1);
        row(main, position).findViewById(R.id.thumb).performClick();
        final ShareDetailActivity detail = AppFlow.next(ShareDetailActivity.class);
        // The detail counts as loaded once its like text is visible. Until then the test would act
        // on a half-filled screen.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View like = detail.findViewById(R.id.like_text);
                return like != null && like.getVisibility() == View.VISIBLE;
            }
        });
        return detail;
    }

    /** Picks the item of the action sheet open now. */
    public static void sheet(int index) {
        // The main looper is idled first so the sheet's dialog has been shown. It is idled again
        // after the click so the click's handlers have run.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(R.id.actionsheet_cancel_button_id).getParent()).getChildAt(index).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits until the condition holds (the app's requests run on their own threads). */
    public static void until(Callable<Boolean> condition) throws Exception {
        // Only a named pass-through to AppFlow.await, for tests that import ShowFlow alone.
        await(condition);
    }

    /**
     * Scrolls the list, laid out as a phone shows it, to its end until the condition holds: its next pages come (lists
     * that all the tests' users fill hold one test's rows anywhere).
     */
    public static void pagedUntil(final RecyclerView list, final Callable<Boolean> condition) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The condition is tried before any scrolling, so a list that already satisfies it
                // is left where it is.
                if (condition.call()) {
                    return true;
                }
                // The list is measured and laid out at 1080 by 1600 on every poll, so it has a
                // size to scroll in. The scroll of 100000 pixels goes past any loaded end, which
                // is where the next page is fetched.
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 1600);
                list.scrollBy(0, 100000);
                return false;
            }
        });
    }
}
