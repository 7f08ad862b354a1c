package callara.client.android.petstar.ui.moments;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.SocialTestSupport;
import callara.client.android.library.http.bean.ReviewMomentsPostBean;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.party.PartyMainActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import stubserver.SocialEndpoints;
import stubserver.StubServer;

import static callara.client.android.petstar.AppFlow.await;
import static callara.client.android.petstar.AppFlow.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The circles' screens against the stand-in server, from the circles' main list (started as the
 * show tab will start it, MomentsMainActivity.launch, once signed up: the tab's entry to it is
 * joined by the lead).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class MomentsScreensTest {

    /** Another user, who posts in a circle (logged in until the test signs its own user up). */
    private static Account otherUser() throws Exception {
        StubServer.start();
        AccountManager.getInstance().clearLoginAccount();
        return SocialTestSupport.register(AppFlow.newMobile(), "secret1");
    }

    private static long post(Account account, long circleId, String content) throws Exception {
        SocialTestSupport.Result<IdBean> post = new SocialTestSupport.Result<>();
        MomentsController.getInstance().publicPost(account, circleId, content, new LinkedList<Uri>(), post);
        return post.get().id;
    }

    private static long review(Account account, long postId, String content) throws Exception {
        SocialTestSupport.Result<ReviewMomentsPostBean> review = new SocialTestSupport.Result<>();
        MomentsController.getInstance().reviewMomentsPost(account, postId, null, content, review);
        return review.get().id;
    }

    /** Signs the test's own user up (logging the other user out first). */
    private static MainActivity signUp(String name) throws Exception {
        AccountManager.getInstance().clearLoginAccount();
        return AppFlow.signUp(name);
    }

    private static MomentsMainActivity openMain(MainActivity main) throws Exception {
        MomentsMainActivity.launch(main);
        return next(MomentsMainActivity.class);
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 20000);
    }

    private static View row(RecyclerView list, int position) {
        layout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The visible texts under root, in order. */
    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (root instanceof TextView) {
            out.add(((TextView) root).getText().toString());
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    /** The child of a list view (a row) that shows this text. */
    private static View childWith(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The row of a recycler list that shows this text, -1 if none. */
    private static int rowWith(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (texts(row(list, i)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** A tap as a person makes it: the app drops a tap within 666 ms of the one before. */
    private static void tap(View view) throws InterruptedException {
        Thread.sleep(700);
        assertTrue(view.performClick());
    }

    @Test
    public void mainListShowsCirclesToJoinAndTheHotPostsFirst() throws Exception {
        Account other = otherUser();
        long cats = SocialEndpoints.get().addCircle("Cat corner", null, "all about cats");
        long dogs = SocialEndpoints.get().addCircle("Dog park", null, "all about dogs");
        long calm = post(other, dogs, "Walk at dawn");
        long hot = post(other, cats, "Nap time talk");
        review(other, hot, "so sleepy");
        review(other, hot, "mine too");
        MainActivity main = signUp("Mona");

        final MomentsMainActivity moments = openMain(main);
        final RecyclerView list = moments.findViewById(R.id.recycler_view);
        final ViewGroup recommended = moments.findViewById(R.id.recommend_list);
        await(() -> childWith(recommended, "Cat corner") != null && childWith(recommended, "Dog park") != null);
        assertEquals(View.GONE, moments.findViewById(R.id.mine_layout).getVisibility());
        await(() -> rowWith(list, "Nap time talk") > 0 && rowWith(list, "Walk at dawn") > 0);
        assertTrue(rowWith(list, "Nap time talk") < rowWith(list, "Walk at dawn"));
        assertTrue(texts(row(list, rowWith(list, "Nap time talk"))).contains("Cat corner"));

        // Joining from the head moves the circle to my circles.
        tap(childWith(recommended, "Dog park").findViewById(R.id.join_btn));
        final ViewGroup mine = moments.findViewById(R.id.mine_list_view);
        await(() -> childWith(mine, "Dog park") != null);
        assertEquals(View.VISIBLE, moments.findViewById(R.id.mine_layout).getVisibility());
        assertTrue(childWith(recommended, "Dog park") == null);

        // A hot post opens its detail with its circle shown; my circle opens the circle.
        tap(row(list, rowWith(list, "Nap time talk")));
        MomentsPostDetailActivity detail = next(MomentsPostDetailActivity.class);
        assertEquals(hot, detail.getIntent().getLongExtra("postId", 0));
        tap(childWith(mine, "Dog park"));
        assertEquals(dogs, ((callara.client.android.library.bean.MomentsBean) next(MomentsDetailActivity.class).getIntent()
                .getSerializableExtra("moments")).id);
        tap(moments.findViewById(R.id.more_party_ly));
        next(PartyMainActivity.class);
        assertTrue(calm > 0);
    }
}
