/*
 * Opens shares from the show tab's feed in ShareDetailActivity and drives its controls. Each
 * effect is checked both on screen and on the server through ShowFlow lookups. reviews reads the
 * comment list straight from its adapter, and pickItem clicks a row of the latest list dialog.
 * Successive taps are spaced by 700 ms sleeps, and every outcome is polled with until.
 */
package callara.client.android.petstar.ui.shares;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.ShareReviewBean;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.main.ShowFlow;
import callara.client.android.petstar.ui.person.other.ReportActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import static callara.client.android.petstar.ui.main.ShowFlow.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A share's detail, opened from the show tab's feed: like and unlike, comment, follow the owner,
 * who liked it, delete my share and my comment, save the picture, report.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class ShareDetailTest {

    @SuppressWarnings("unchecked")
    private static List<ShareReviewBean> reviews(ShareDetailActivity detail) {
        // Reads the comment rows from the detail list's adapter.
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.list_view);
        return ((CommonRcvAdapter<ShareReviewBean>) list.getAdapter()).getData();
    }

    @Test
    public void likeCommentAndFollowTheOwner() throws Exception {
        // Two shares are published, and the feed's first row is expected to be the later one,
        // "sunny nap".
        final Account owner = ShowFlow.publisher("rainy walk", "sunny nap");
        MainActivity main = AppFlow.signUp("Cid");
        final Account me = main.getLoginAccount();
        ShowFlow.avatar(me);
        final ShareDetailActivity detail = ShowFlow.openShare(main, 0);
        final long shareId = detail.getIntent().getLongExtra("shareId", 0);
        assertEquals("sunny nap", ((TextView) detail.findViewById(R.id.share_content)).getText().toString());

        // like, then take it back
        detail.findViewById(R.id.like_text).performClick();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // A like must both reach the server, as likeNum 1, and make the row of likers
                // visible.
                return ShowFlow.share(me, shareId).likeNum == 1
                        && detail.findViewById(R.id.horizontal_user_list).getVisibility() == View.VISIBLE;
            }
        });
        Thread.sleep(700);
        detail.findViewById(R.id.like_text).performClick();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ShowFlow.share(me, shareId).likeNum == 0;
            }
        });

        // a comment: blank text cannot be sent, a text can
        detail.findViewById(R.id.comment_text).performClick();
        AppFlow.type(detail, R.id.message_edit, "   ");
        // Text of spaces only must leave the send button disabled.
        assertFalse(detail.findViewById(R.id.done_input_text).isEnabled());
        AppFlow.type(detail, R.id.message_edit, "so cute");
        // (typing takes a person longer than the bar's 666 ms between two taps)
        Thread.sleep(700);
        detail.findViewById(R.id.done_input_text).performClick();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ShowFlow.share(me, shareId).reviewNum == 1 && !reviews(detail).isEmpty();
            }
        });
        assertEquals("so cute", reviews(detail).get(0).content);

        // follow the owner
        detail.findViewById(R.id.attention).performClick();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The owner must appear in my own follow list, read by my uid.
                return ShowFlow.follows(me, me.getUid()).contains(owner.getUid());
            }
        });
    }

    /** Picks an item of the list dialog open now (the review's copy / delete). */
    private static void pickItem(final int index) throws Exception {
        // Idles the main looper so the dialog from the long press exists before it is read, and
        // idles again after the click so the click's handler runs.
        ShadowLooper.idleMainLooper();
        final MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the dialog's list has bound the row at index.
                return dialog.getRecyclerView().findViewHolderForAdapterPosition(index) != null;
            }
        });
        dialog.getRecyclerView().findViewHolderForAdapterPosition(index).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void deleteMyCommentSaveThePictureAndDeleteMyShare() throws Exception {
        final MainActivity main = AppFlow.signUp("Dee");
        final Account me = main.getLoginAccount();
        ShowFlow.avatar(me);
        final ShareBean mine = ShowFlow.publish(me, "my dog");
        final ShareDetailActivity detail = ShowFlow.openShare(main, 0);
        assertEquals(mine.id, detail.getIntent().getLongExtra("shareId", 0));

        // my comment, then long pressed and deleted
        detail.findViewById(R.id.comment_text).performClick();
        AppFlow.type(detail, R.id.message_edit, "first!");
        Thread.sleep(700);
        detail.findViewById(R.id.done_input_text).performClick();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reviews(detail).size() == 1 && detail.findViewById(R.id.comment_content) != null;
            }
        });
        detail.findViewById(R.id.comment_content).performLongClick();
        // Item 1 is the delete entry of the comment's dialog.
        pickItem(1);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return reviews(detail).isEmpty() && ShowFlow.share(me, mine.id).reviewNum == 0;
            }
        });

        // the title bar's menu: save the picture to the phone
        Thread.sleep(700);
        detail.findViewById(R.id.title_bar_right).performClick();
        // On my own share, sheet item 0 saves the picture.
        ShowFlow.sheet(0);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String toast = ShadowToast.getTextOfLatestToast();
                return toast != null && toast.startsWith("pet_text_1383 ");
            }
        });
        // The toast text is the prefix followed by the saved file's path, and that file must not
        // be empty.
        assertTrue(new File(ShadowToast.getTextOfLatestToast().substring("pet_text_1383 ".length())).length() > 0);

        // and delete the share, once confirmed: the detail closes and the feed drops it
        Thread.sleep(700);
        detail.findViewById(R.id.title_bar_right).performClick();
        // On my own share, item 1 deletes after a confirm dialog. Pressing its positive button
        // finishes the detail at once.
        ShowFlow.sheet(1);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(detail.isFinishing());
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                for (ShareBean share : ShowFlow.feed(main)) {
                    if (share.id == mine.id) {
                        return false;
                    }
                }
                // Success needs the share gone from the feed and the server lookup returning null.
                return ShowFlow.share(me, mine.id) == null;
            }
        });
    }

    @Test
    public void anothersShareIsReportedFromItsMenu() throws Exception {
        ShowFlow.publisher("not a pet");
        MainActivity main = AppFlow.signUp("Eve");
        ShareDetailActivity detail = ShowFlow.openShare(main, 0);
        Thread.sleep(700);
        detail.findViewById(R.id.title_bar_right).performClick();
        // On another user's share, the same item 1 opens the report screen, carrying the share id
        // as reportId.
        ShowFlow.sheet(1);
        ReportActivity report = AppFlow.next(ReportActivity.class);
        assertEquals(detail.getIntent().getLongExtra("shareId", 0), report.getIntent().getLongExtra("reportId", 0));
    }
}
