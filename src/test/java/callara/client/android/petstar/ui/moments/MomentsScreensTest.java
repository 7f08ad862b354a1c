/*
 * Robolectric tests of the circle screens against StubServer. They cover joining and quitting
 * circles, publishing and deleting a post with pictures, reviews and replies with their counts,
 * the main list's recommended circles, hot posts and advert, and view counts. Data from another
 * user is made first with otherUser, post and review, which call MomentsController directly.
 * signUp then logs in the test's own user, and the screens are driven by taps and typing. Rows are
 * found by their text: row lays a list out tall enough to bind every holder, texts collects the
 * visible TextView strings, and rowWith and childWith search them.
 */
package callara.client.android.petstar.ui.moments;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.MomentsMineBean;
import callara.client.android.library.bean.MomentsPostBean;
import callara.client.android.library.bean.MomentsPostReviewBean;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.SocialTestSupport;
import callara.client.android.library.http.bean.GetMomentsPostReviewListBean;
import callara.client.android.library.http.bean.MomentsMainCirclesBean;
import callara.client.android.library.http.bean.ReviewMomentsPostBean;
import callara.client.android.media.MediaDevices;
import callara.client.android.media.gallery.MultiMediaSelectorActivity;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.main.ShowFlow;
import callara.client.android.petstar.ui.party.PartyMainActivity;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Arrays;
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
import static org.robolectric.Shadows.shadowOf;

/**
 * The circles' screens against the stand-in server, from the circles' main list that the show
 * tab's head opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class MomentsScreensTest {

    /** Another user, who posts in a circle (logged in until the test signs its own user up). */
    private static Account otherUser() throws Exception {
        // The server is started here so that this account exists before the circles and posts it
        // makes. It stays logged in until signUp clears it.
        StubServer.start();
        AccountManager.getInstance().clearLoginAccount();
        return SocialTestSupport.register(AppFlow.newMobile(), "secret1");
    }

    private static long post(Account account, long circleId, String content) throws Exception {
        SocialTestSupport.Result<IdBean> post = new SocialTestSupport.Result<>();
        // The empty list posts text only, with no pictures.
        MomentsController.getInstance().publicPost(account, circleId, content, new LinkedList<Uri>(), post);
        return post.get().id;
    }

    private static long review(Account account, long postId, String content) throws Exception {
        SocialTestSupport.Result<ReviewMomentsPostBean> review = new SocialTestSupport.Result<>();
        // The null argument sends the review to the post itself.
        MomentsController.getInstance().reviewMomentsPost(account, postId, null, content, review);
        return review.get().id;
    }

    /** Signs the test's own user up (logging the other user out first). */
    private static MainActivity signUp(String name) throws Exception {
        // Logging the other user out first ensures the sign-up does not run under that user's
        // session.
        AccountManager.getInstance().clearLoginAccount();
        return AppFlow.signUp(name);
    }

    private static MomentsMainActivity openMain(MainActivity main) throws Exception {
        return ShowFlow.entry(main, R.id.share_entry_circles, MomentsMainActivity.class);
    }

    /** Opens the post with this text from the circles' main list. */
    private static MomentsPostDetailActivity openPost(MainActivity main, final String text) throws Exception {
        final RecyclerView hot = openMain(main).findViewById(R.id.recycler_view);
        // Waits for a row past position 0 to show the text, then taps that row.
        await(() -> rowWith(hot, text) > 0);
        tap(row(hot, rowWith(hot, text)));
        return next(MomentsPostDetailActivity.class);
    }

    private static void layout(View view) {
        // 480 wide and 20000 tall, both exact, give the list room to lay out every row these tests
        // create. That way findViewHolderForAdapterPosition finds each one.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 20000);
    }

    private static View row(RecyclerView list, int position) {
        layout(list);
        // Null when the position has no bound holder.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The visible texts under root, in order. */
    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        // Views that are GONE or INVISIBLE, and everything under them, are skipped, so hidden text
        // never matches. A null root gives an empty list.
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
            // The match is on a TextView's full text, not a substring. Only the first direct child
            // that matches is returned.
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The row of a recycler list that shows this text, -1 if none. */
    private static int rowWith(RecyclerView list, String text) {
        // Each position calls row, which lays the whole list out again, so a lookup costs one
        // layout per row.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (texts(row(list, i)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The replies to the post's review with this text, as the server has them; -1 when there is no such review. */
    private static int replyCount(long postId, String review) throws Exception {
        SocialTestSupport.Result<GetMomentsPostReviewListBean> reviews = new SocialTestSupport.Result<>();
        // The review list is read with whichever account is logged in at that moment.
        MomentsController.getInstance().getMomentsPostReviewList(AccountManager.getInstance().getLoginAccount(), false, postId, 0, 0, 20, reviews);
        for (MomentsPostReviewBean bean : reviews.get().reviews) {
            // Returns the count of the first review whose content equals the text.
            if (review.equals(bean.content)) {
                return bean.replyCount;
            }
        }
        return -1;
    }

    /** Types into the screen's input bar and sends, when the bar lets it. */
    private static boolean send(Activity activity, String message) throws InterruptedException {
        AppFlow.type(activity, R.id.message_edit, message);
        View done = activity.findViewById(R.id.done_input_text);
        // A disabled done button means the bar refused the text. For example, whitespace alone is
        // refused.
        if (!done.isEnabled()) {
            return false;
        }
        tap(done);
        return true;
    }

    /** A tap as a person makes it: the app drops a tap within 666 ms of the one before. */
    private static void tap(View view) throws InterruptedException {
        // Waiting 700 ms, more than the 666 ms window, keeps consecutive taps from being dropped.
        Thread.sleep(700);
        // performClick returns true only when a click listener ran.
        assertTrue(view.performClick());
    }

    @Test
    public void theCircleListJoinsACircleAndItsInfoQuitsIt() throws Exception {
        StubServer.start();
        long birds = SocialEndpoints.get().addCircle("Bird nest", null, "all about birds");
        SocialEndpoints.get().addCircle("Fish tank", null, "all about fish");
        MainActivity main = signUp("Nils");
        MomentsMainActivity moments = openMain(main);
        // The recommended section must be visible before its find-more button is tapped.
        await(() -> moments.findViewById(R.id.recommend_layout).getVisibility() == View.VISIBLE);
        tap(moments.findViewById(R.id.find_more));

        MomentsListActivity circles = next(MomentsListActivity.class);
        final RecyclerView list = circles.findViewById(R.id.moments_recycler_view);
        await(() -> rowWith(list, "Bird nest") >= 0 && rowWith(list, "Fish tank") >= 0);
        String join = moments.getString(R.string.moment_joins), joined = moments.getString(R.string.moment_joined);
        assertEquals(join, text(row(list, rowWith(list, "Fish tank")), R.id.join_btn));
        tap(row(list, rowWith(list, "Fish tank")).findViewById(R.id.join_btn));
        // The label changes only after the server answers and the row is bound again, so this
        // polls.
        await(() -> joined.equals(text(row(list, rowWith(list, "Fish tank")), R.id.join_btn)));

        tap(row(list, rowWith(list, "Bird nest")));
        final MomentsDetailActivity circle = next(MomentsDetailActivity.class);
        final RecyclerView posts = circle.findViewById(R.id.recycler_view);
        // Row 0 of the circle screen is its head, which carries the description and its own join
        // button.
        await(() -> "all about birds".equals(text(row(posts, 0), R.id.content)));
        assertEquals(join, text(row(posts, 0), R.id.join_btn));
        tap(row(posts, 0).findViewById(R.id.join_btn));
        await(() -> joined.equals(text(row(posts, 0), R.id.join_btn)));

        tap(row(posts, 0).findViewById(R.id.top_layout));
        final MomentsInfoActivity info = next(MomentsInfoActivity.class);
        assertEquals("Bird nest", text(info.findViewById(android.R.id.content), R.id.name));
        assertEquals(moments.getString(R.string.moment_quit), text(info.findViewById(android.R.id.content), R.id.join_btn));
        tap(info.findViewById(R.id.join_btn));
        await(() -> join.equals(text(info.findViewById(android.R.id.content), R.id.join_btn)));
        // The circle's screen hears of the quit too.
        await(() -> join.equals(text(row(posts, 0), R.id.join_btn)));

        // The server must agree with the screens: Fish tank is still joined and Bird nest has been
        // quit.
        SocialTestSupport.Result<MomentsMainCirclesBean> home = new SocialTestSupport.Result<>();
        MomentsController.getInstance().getMomentsHomePageList(AccountManager.getInstance().getLoginAccount(), false, home);
        List<String> mine = new ArrayList<>();
        for (MomentsMineBean bean : home.get().myCircles) {
            mine.add(bean.circle.circleName);
        }
        assertTrue(mine.toString(), mine.contains("Fish tank") && !mine.contains("Bird nest"));
        // birds is otherwise unused; this only checks that the circle was created.
        assertTrue(birds > 0);
    }

    @Test
    public void theFirstPictureLeftAfterAPickGetsTheInset() throws Exception {
        StubServer.start();
        SocialEndpoints.get().addCircle("Rabbit run", null, "all about rabbits");
        MomentsMainActivity moments = openMain(signUp("Una"));
        final ViewGroup recommended = moments.findViewById(R.id.recommend_list);
        await(() -> childWith(recommended, "Rabbit run") != null);
        tap(childWith(recommended, "Rabbit run"));
        tap(next(MomentsDetailActivity.class).findViewById(R.id.title_bar_right));
        MomentsPostPublishActivity publish = next(MomentsPostPublishActivity.class);
        RecyclerView pictures = publish.findViewById(R.id.imgs_recycler_view);
        Uri a = Uri.parse("file:///a.jpg"), b = Uri.parse("file:///b.jpg"), c = Uri.parse("file:///c.jpg");
        // Picking a, b and c, then only b and c, drops the first picture. The picture that moves
        // up to the first cell must get the 12 dp inset.
        publish.onPickerImages(Arrays.asList(a, b, c));
        // Running the main looper lets the adapter bind the new pictures before the next pick.
        shadowOf(Looper.getMainLooper()).idle();
        // Picked again without the first.
        publish.onPickerImages(Arrays.asList(b, c));
        shadowOf(Looper.getMainLooper()).idle();
        View first = pictures.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img);
        assertEquals(ScreenUtils.dp2px(publish, 12), ((ViewGroup.MarginLayoutParams) first.getLayoutParams()).leftMargin);
    }

    @Test
    public void aPostWithTwoPicturesIsPublishedIntoACircle() throws Exception {
        StubServer.start();
        MediaDevices.setUp();
        MediaDevices.addPicture("wheel.jpg", MediaDevices.red());
        MediaDevices.addPicture("cage.jpg", 0xff2266cc);
        MediaDevices.addPicture("seeds.jpg", 0xff22aa44);
        long hut = SocialEndpoints.get().addCircle("Hamster hut", null, "all about hamsters");
        MainActivity main = signUp("Olga");
        MomentsMainActivity moments = openMain(main);
        final ViewGroup recommended = moments.findViewById(R.id.recommend_list);
        await(() -> childWith(recommended, "Hamster hut") != null);
        tap(childWith(recommended, "Hamster hut"));
        MomentsDetailActivity circle = next(MomentsDetailActivity.class);
        tap(circle.findViewById(R.id.title_bar_right));

        final MomentsPostPublishActivity publish = next(MomentsPostPublishActivity.class);
        AppFlow.type(publish, R.id.content, "Hi");
        tap(publish.findViewById(R.id.title_bar_right));
        // Text alone is refused with this toast, because a post here needs pictures too.
        assertEquals(publish.getString(R.string.moments_publish_less_tip), ShadowToast.getTextOfLatestToast());

        RecyclerView images = publish.findViewById(R.id.imgs_recycler_view);
        // Cell 0 of the picture list opens an action sheet. The main looper is run so the dialog
        // is showing before it is read.
        tap(MediaDevices.cell(images, 0));
        ShadowLooper.idleMainLooper();
        // The cancel button's parent holds the sheet's entries; entry 1 opens the gallery here.
        ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.actionsheet_cancel_button_id).getParent();
        tap(sheet.getChildAt(1));
        MultiMediaSelectorActivity gallery = next(MultiMediaSelectorActivity.class);
        RecyclerView grid = gallery.findViewById(R.id.media_grid);
        tap(MediaDevices.cell(grid, 1));
        tap(MediaDevices.cell(grid, 2));
        tap(gallery.findViewById(R.id.title_bar_right));
        // The test hands the gallery's result back to the publish screen itself.
        shadowOf(publish).receiveResult(gallery.getIntent(), shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        // two pictures and the tile that adds more
        assertEquals(3, images.getAdapter().getItemCount());

        AppFlow.type(publish, R.id.content, "Our hamster's new wheel");
        tap(publish.findViewById(R.id.title_bar_right));
        final MomentsPostDetailActivity detail = next(MomentsPostDetailActivity.class);
        assertTrue(publish.isFinishing());
        final RecyclerView reviews = detail.findViewById(R.id.recycler_view);
        await(() -> "Our hamster's new wheel".equals(text(row(reviews, 0), R.id.content)));
        // The new post's head row must hold both picked pictures.
        assertEquals(2, ((ViewGroup) row(reviews, 0).findViewById(R.id.imgs)).getChildCount());
        assertEquals(hut, detail.getIntent().getLongExtra("momentsId", 0));
        // The circle shows the new post first.
        final RecyclerView posts = circle.findViewById(R.id.recycler_view);
        // Row 1 is the circle's first post, since row 0 is its head.
        await(() -> rowWith(posts, "Our hamster's new wheel") == 1);

        // Its author deletes it from its detail; the circle drops it.
        tap(detail.findViewById(R.id.title_bar_right));
        ShadowLooper.idleMainLooper();
        ViewGroup sheet2 = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.actionsheet_cancel_button_id).getParent();
        // Entry 0 of the author's sheet deletes the post.
        tap(sheet2.getChildAt(0));
        assertTrue(detail.isFinishing());
        await(() -> rowWith(posts, "Our hamster's new wheel") < 0);
        long postId = detail.getIntent().getLongExtra("postId", 0);
        // The deletion is checked on the server too: once the post is gone, fetching its detail
        // returns an error.
        await(() -> {
            SocialTestSupport.Result<MomentsPostBean> info = new SocialTestSupport.Result<>();
            MomentsController.getInstance().getMomentsPostDetail(AccountManager.getInstance().getLoginAccount(), false, postId, info);
            return info.await().error != null;
        });
    }

    @Test
    public void aPostsReviewTakesAReplyAndBothAreDeleted() throws Exception {
        Account other = otherUser();
        long perch = SocialEndpoints.get().addCircle("Parrot perch", null, "all about parrots");
        long postId = post(other, perch, "Which toy does yours like?");
        review(other, postId, "Mine likes the mirror");
        MainActivity main = signUp("Pia");
        final MomentsPostDetailActivity detail = openPost(main, "Which toy does yours like?");
        final RecyclerView reviews = detail.findViewById(R.id.recycler_view);
        // Two items are expected: the post's head and the other user's review.
        await(() -> reviews.getAdapter().getItemCount() == 2);
        // another's review: no delete
        assertEquals(View.GONE, row(reviews, 1).findViewById(R.id.delete).getVisibility());
        assertFalse(send(detail, "   "));
        assertTrue(send(detail, "The bell"));
        // The new review adds a third row and raises the head's review count to 2.
        await(() -> reviews.getAdapter().getItemCount() == 3 && "2".equals(text(row(reviews, 0), R.id.tv_review_num)));
        View mine = row(reviews, 2);
        assertEquals("The bell", text(mine, R.id.content));
        // layer begins with the review's position among reviews, which is 2 here.
        assertTrue(text(mine, R.id.layer).startsWith("2"));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.delete).getVisibility());

        tap(mine.findViewById(R.id.review));
        final MomentsPostReviewDetailActivity thread = next(MomentsPostReviewDetailActivity.class);
        final RecyclerView replies = thread.findViewById(R.id.repty_list_view);
        await(() -> "The bell".equals(text(row(replies, 0), R.id.content)));
        assertTrue(send(thread, "it rings all day"));
        await(() -> replies.getAdapter().getItemCount() == 2);
        assertTrue(text(row(replies, 1), R.id.text).contains("it rings all day"));
        // The server must count one reply under the review.
        assertEquals(1, replyCount(postId, "The bell"));

        // my own reply: a tap offers to delete it (its row laid out again after the send's answer)
        await(() -> row(replies, 1) != null);
        tap(row(replies, 1).findViewById(R.id.text));
        ShadowLooper.idleMainLooper();
        ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.actionsheet_cancel_button_id).getParent();
        tap(sheet.getChildAt(0));
        // The reply leaves the list at once, before the server has confirmed the deletion.
        assertEquals(1, replies.getAdapter().getItemCount());
        await(() -> replyCount(postId, "The bell") == 0);

        // and my review from its own head
        tap(row(replies, 0).findViewById(R.id.delete));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(thread.isFinishing());
        // replyCount returns -1 once the server no longer has the review.
        await(() -> replyCount(postId, "The bell") < 0);
        // The thread's result is handed back so the post's screen drops the review and lowers its
        // count.
        shadowOf(detail).receiveResult(thread.getIntent(), shadowOf(thread).getResultCode(), shadowOf(thread).getResultIntent());
        await(() -> rowWith(reviews, "The bell") < 0 && "1".equals(text(row(reviews, 0), R.id.tv_review_num)));
        // one sent and deleted on the post itself
        assertTrue(send(detail, "A swing"));
        // A review sent on the post itself must raise the head's count from 1 to 2.
        await(() -> rowWith(reviews, "A swing") > 0 && "2".equals(text(row(reviews, 0), R.id.tv_review_num)));
        tap(row(reviews, rowWith(reviews, "A swing")).findViewById(R.id.delete));
        await(() -> rowWith(reviews, "A swing") < 0 && "1".equals(text(row(reviews, 0), R.id.tv_review_num)));
    }

    @Test
    public void aPostsDetailShowsWhatItsReviewsThreadChanged() throws Exception {
        Account other = otherUser();
        long hutch = SocialEndpoints.get().addCircle("Guinea hutch", null, "all about guinea pigs");
        long postId = post(other, hutch, "What makes yours squeak?");
        review(other, postId, "The fridge door");
        MainActivity main = signUp("Ute");
        // This review is posted by the test's own user, so that user's thread can add a reply and
        // delete it.
        review(AccountManager.getInstance().getLoginAccount(), postId, "A rustling bag");
        final MomentsPostDetailActivity detail = openPost(main, "What makes yours squeak?");
        final RecyclerView reviews = detail.findViewById(R.id.recycler_view);
        await(() -> rowWith(reviews, "A rustling bag") > 0 && "2".equals(text(row(reviews, 0), R.id.tv_review_num)));

        // a reply in my review's thread shows under the review back on the post
        tap(row(reviews, rowWith(reviews, "A rustling bag")).findViewById(R.id.review));
        MomentsPostReviewDetailActivity thread = next(MomentsPostReviewDetailActivity.class);
        final RecyclerView replies = thread.findViewById(R.id.repty_list_view);
        await(() -> "A rustling bag".equals(text(row(replies, 0), R.id.content)));
        assertTrue(send(thread, "every time"));
        await(() -> replies.getAdapter().getItemCount() == 2);
        tap(thread.findViewById(R.id.title_bar_left));
        // The thread's result, returned after leaving it with the back button, must bring the new
        // reply into the review's row.
        shadowOf(detail).receiveResult(thread.getIntent(), shadowOf(thread).getResultCode(), shadowOf(thread).getResultIntent());
        assertTrue(texts(row(reviews, rowWith(reviews, "A rustling bag"))).toString().contains("every time"));

        // the review deleted in its thread leaves the post
        tap(row(reviews, rowWith(reviews, "A rustling bag")).findViewById(R.id.review));
        thread = next(MomentsPostReviewDetailActivity.class);
        final RecyclerView head = thread.findViewById(R.id.repty_list_view);
        await(() -> "A rustling bag".equals(text(row(head, 0), R.id.content)));
        tap(row(head, 0).findViewById(R.id.delete));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(thread.isFinishing());
        shadowOf(detail).receiveResult(thread.getIntent(), shadowOf(thread).getResultCode(), shadowOf(thread).getResultIntent());
        await(() -> rowWith(reviews, "A rustling bag") < 0 && "1".equals(text(row(reviews, 0), R.id.tv_review_num)));
        // The other user's review must stay on the post.
        assertTrue(rowWith(reviews, "The fridge door") > 0);
    }

    @Test
    public void mainListShowsCirclesToJoinAndTheHotPostsFirst() throws Exception {
        Account other = otherUser();
        long cats = SocialEndpoints.get().addCircle("Cat corner", null, "all about cats");
        long dogs = SocialEndpoints.get().addCircle("Dog park", null, "all about dogs");
        long calm = post(other, dogs, "Walk at dawn");
        long hot = post(other, cats, "Nap time talk");
        // Two reviews on one post and none on the other make the first one the hotter post.
        review(other, hot, "so sleepy");
        review(other, hot, "mine too");
        MainActivity main = signUp("Mona");

        final MomentsMainActivity moments = openMain(main);
        final RecyclerView list = moments.findViewById(R.id.recycler_view);
        final ViewGroup recommended = moments.findViewById(R.id.recommend_list);
        await(() -> childWith(recommended, "Cat corner") != null && childWith(recommended, "Dog park") != null);
        // My circles stay hidden until a circle has been joined.
        assertEquals(View.GONE, moments.findViewById(R.id.mine_layout).getVisibility());
        await(() -> rowWith(list, "Nap time talk") > 0 && rowWith(list, "Walk at dawn") > 0);
        // The hotter post must be listed above the calmer one.
        assertTrue(rowWith(list, "Nap time talk") < rowWith(list, "Walk at dawn"));
        assertTrue(texts(row(list, rowWith(list, "Nap time talk"))).contains("Cat corner"));

        // Joining from the head moves the circle to my circles.
        tap(childWith(recommended, "Dog park").findViewById(R.id.join_btn));
        final ViewGroup mine = moments.findViewById(R.id.mine_list_view);
        await(() -> childWith(mine, "Dog park") != null);
        assertEquals(View.VISIBLE, moments.findViewById(R.id.mine_layout).getVisibility());
        // Joining must also remove the circle from the recommended list.
        assertTrue(childWith(recommended, "Dog park") == null);

        // A hot post opens its detail with its circle shown; my circle opens the circle.
        tap(row(list, rowWith(list, "Nap time talk")));
        MomentsPostDetailActivity detail = next(MomentsPostDetailActivity.class);
        assertEquals(hot, detail.getIntent().getLongExtra("postId", 0));
        tap(childWith(mine, "Dog park"));
        // The circle's screen receives the tapped circle in its "moments" extra.
        assertEquals(dogs, ((callara.client.android.library.bean.MomentsBean) next(MomentsDetailActivity.class).getIntent()
                .getSerializableExtra("moments")).id);
        tap(moments.findViewById(R.id.more_party_ly));
        next(PartyMainActivity.class);
        // calm is otherwise unused; this only checks that the post was created.
        assertTrue(calm > 0);
    }

    @Test
    public void anAdvertTheOperatorPlacesShowsOnTheMainListAndOpensItsPage() throws Exception {
        StubServer.start();
        // 7: the place of the circles' main list
        String page = AppFlow.placeAdvert(7, "kibble", 0xff22aa44);
        MomentsMainActivity moments = openMain(signUp("Rita"));
        // The advert image is loaded asynchronously, so this waits until it exists and is visible.
        await(() -> moments.findViewById(R.id.img1) != null && moments.findViewById(R.id.img1).getVisibility() == View.VISIBLE);
        tap(moments.findViewById(R.id.img1));
        AppFlow.seeAdvertPage("Kibble week", page);
    }

    @Test
    public void aPostOpenedTwiceShowsTwoViews() throws Exception {
        Account other = otherUser();
        long den = SocialEndpoints.get().addCircle("Rabbit den", null, "all about rabbits");
        post(other, den, "Carrots or hay?");
        MomentsMainActivity moments = openMain(signUp("Quin"));
        final RecyclerView hot = moments.findViewById(R.id.recycler_view);
        await(() -> rowWith(hot, "Carrots or hay?") > 0);
        // Each opening of the post must add one view, so the counter reads 1 and then 2.
        for (String views : new String[]{"1", "2"}) {
            tap(row(hot, rowWith(hot, "Carrots or hay?")));
            MomentsPostDetailActivity detail = next(MomentsPostDetailActivity.class);
            final RecyclerView head = detail.findViewById(R.id.recycler_view);
            await(() -> views.equals(text(row(head, 0), R.id.tv_watch_num)));
            // The detail is finished so that the next pass opens a fresh one.
            detail.finish();
        }
    }
}
