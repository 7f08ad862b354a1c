package callara.client.android.petstar.ui.shares;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.ShareReviewBean;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.main.ShowFlow;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;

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
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.list_view);
        return ((CommonRcvAdapter<ShareReviewBean>) list.getAdapter()).getData();
    }

    @Test
    public void likeCommentAndFollowTheOwner() throws Exception {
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
                return ShowFlow.follows(me, me.getUid()).contains(owner.getUid());
            }
        });
    }
}
