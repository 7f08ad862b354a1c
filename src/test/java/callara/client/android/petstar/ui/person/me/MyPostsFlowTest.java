/*
 * Signs up a user, gives her a pet, and publishes four posts against the stub server through the
 * controllers: a mate post, a help question, an adopt post and a circle post, each a few
 * milliseconds after the last. It then opens the me tab's posts list and forces layout until all
 * four rows exist. It checks the rows' order and texts with the texts helper. Finally each row is
 * tapped: tapAndSee checks the class and ids of the screen started for three rows, and the mate
 * row is followed into its real detail screen, which must load the pet, the owner and the address.
 */
package callara.client.android.petstar.ui.person.me;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.ImageListBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.controller.AdoptMateController;
import callara.client.android.library.controller.ExpertHelpController;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.SocialTestSupport.Result;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.moments.MomentsPostDetailActivity;
import callara.client.android.petstar.ui.services.adopt.AdoptDetailActivity;
import callara.client.android.petstar.ui.services.help.ExpertHelpDetailActivity;
import callara.client.android.petstar.ui.services.mate.MateDetailActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.PetServicesEndpoints;
import stubserver.SocialEndpoints;
import stubserver.StubServer;

import static callara.client.android.petstar.AppFlow.await;
import static callara.client.android.petstar.AppFlow.next;
import static callara.client.android.petstar.AppFlow.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A user's own posts, from the me tab: a mate post, a help question, an adopt post and a circle post
 * published by the user show in MyPosterListActivity, newest first, and each row opens its post's detail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class MyPostsFlowTest {

    /**
     * Runs once before the tests. The stub server must be up before any sign-up, and breed 11 must
     * exist because the pet added in the test refers to it.
     */
    @BeforeClass
    public static void catalogue() throws Exception {
        StubServer.start();
        PetServicesEndpoints.get().addBreed(11, PetBreedBean.RACE_ID_DOG, "Collie");
    }

    /**
     * Gathers the text of every visible TextView under root, depth first and in child order. A
     * TextView that is invisible or gone adds nothing, while a ViewGroup is searched whatever its
     * own visibility. Other leaf views add nothing, so a row with no text gives an empty list.
     */
    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root instanceof TextView && root.getVisibility() == View.VISIBLE) {
            out.add(((TextView) root).getText().toString());
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    @Test
    public void myPostsShowAndTheMatePostOpensInItsDetail() throws Exception {
        MainActivity main = signUp("Mia");
        Account account = AccountManager.getInstance().getLoginAccount();
        Result<Boolean> added = new Result<>();
        // The breed id 11 is the Collie registered in catalogue. get waits for the callback's
        // value, so the pet exists before its id is read below.
        PetController.getInstance().addPet(account, "Rex", "http://img/p.jpg", 1, 11, "2020-1-2", null, added);
        assertTrue(added.get());
        // The pet just added is taken as the account's last pet; its id ties all four posts to it.
        long petId = AccountManager.getInstance().getLoginAccount().getLastPet().id;
        Result<ImageListBean> mate = new Result<>();
        AdoptMateController.getInstance().publishMate(account, petId, new LinkedList<Uri>(), "looking for a friend", 310100, 31230000,
                121470000, "Road 1", mate);
        long mateId = mate.get().id;
        // Spaces the publications a few milliseconds apart, so each post is strictly later than
        // the one before and the newest-first order checked below is unambiguous.
        Thread.sleep(5);
        Result<IdBean> help = new Result<>();
        ExpertHelpController.getInstance().publicHelp(account, 1, "Why does he bark?", "at night", new LinkedList<Uri>(), petId, help);

        // Only waits for the question to be stored; its id is read again later through help.get().
        help.get();
        Thread.sleep(5);
        Result<ImageListBean> adopt = new Result<>();
        AdoptMateController.getInstance().publishAdopt(account, petId, 2, 2, 2, "Calm", new LinkedList<Uri>(), "Rex needs a home", 310100,
                31230000, 121470000, "Road 1", adopt);
        long adoptId = adopt.get().id;
        Thread.sleep(5);
        // The circle is made directly on the stub server, so the post has a circle to go to. Its
        // id is later checked as the detail's momentsId extra.
        long circleId = SocialEndpoints.get().addCircle("Collies", "http://img/c.jpg", "All about collies");
        Result<IdBean> circlePost = new Result<>();
        MomentsController.getInstance().publicPost(account, circleId, "Rex at the beach", new LinkedList<Uri>(), circlePost);
        circlePost.get();

        View me = AppFlow.tab(main, MainActivity.TAB_ME).getView();
        me.findViewById(R.id.me_posts).performClick();
        final MyPosterListActivity posts = next(MyPosterListActivity.class);
        final RecyclerView list = (RecyclerView) posts.findViewById(R.id.recycler_view);
        // Rows appear only after the list's data arrives. Each poll therefore measures with
        // unspecified sizes (0 and 0) and lays the list out in a 1080 by 4000 box, tall enough for
        // four rows, until the RecyclerView holds exactly four child views.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list.measure(0, 0);
                list.layout(0, 0, 1080, 4000);
                return list.getChildCount() == 4;
            }
        });
        // Newest first: the circle post, the adopt post, the question, then the mate post.
        assertTrue(texts(list.getChildAt(0)).contains("Rex at the beach"));
        // The row's texts serve as the failure message, so a wrong order shows what the row held
        // instead.
        assertTrue(texts(list.getChildAt(1)).toString(), texts(list.getChildAt(1)).contains("Rex needs a home"));
        assertTrue(texts(list.getChildAt(2)).contains("Why does he bark?"));
        List<String> mateRow = texts(list.getChildAt(3));
        assertTrue(mateRow.toString(), mateRow.contains("Rex") && mateRow.contains("looking for a friend"));

        // Each row opens its post's detail.
        Intent circle = tapAndSee(list.getChildAt(0), MomentsPostDetailActivity.class);
        // getLongExtra falls back to 0, so a missing extra fails these checks unless the expected
        // id is itself 0.
        assertEquals(circleId, circle.getLongExtra("momentsId", 0));
        assertEquals(circlePost.get().id, circle.getLongExtra("postId", 0));
        assertEquals(adoptId, tapAndSee(list.getChildAt(1), AdoptDetailActivity.class).getLongExtra("adopt_id", 0));
        assertEquals(help.get().id, tapAndSee(list.getChildAt(2), ExpertHelpDetailActivity.class).getLongExtra("helpId", 0));
        // The last row is tapped directly rather than through tapAndSee, because the mate detail
        // must really start and load its data; the same 700 ms pause comes before the tap.
        Thread.sleep(700);
        list.getChildAt(3).performClick();
        // next gives the started MateDetailActivity. Its pet_info area is then polled until the
        // post's text has loaded.
        final MateDetailActivity detail = next(MateDetailActivity.class);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(detail.findViewById(R.id.pet_info)).contains("looking for a friend");
            }
        });
        List<String> shown = texts(detail.findViewById(R.id.pet_info));
        // Rex is the pet, Mia the sign-up name, and Road 1 the address given when the mate post
        // was published.
        assertTrue(shown.toString(), shown.contains("Rex") && shown.contains("Mia") && shown.contains("Road 1"));
        assertEquals(mateId, detail.getIntent().getLongExtra("mate_id", 0));
    }

    /** Taps the row and returns the screen it starts, which must be of this class. */
    private static Intent tapAndSee(View row, Class<?> screen) throws Exception {
        // Every row tap here comes at least 700 ms after the one before it.
        Thread.sleep(700);
        row.performClick();
        // Reads, without running it, the intent of the activity the tap asked to start. A tap that
        // starts nothing gives null, and the check then fails on getComponent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
