package callara.client.android.petstar.ui.person.me;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.ImageListBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.controller.AdoptMateController;
import callara.client.android.library.controller.ExpertHelpController;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.SocialTestSupport.Result;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.services.mate.MateDetailActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.PetServicesEndpoints;
import stubserver.StubServer;

import static callara.client.android.petstar.AppFlow.await;
import static callara.client.android.petstar.AppFlow.next;
import static callara.client.android.petstar.AppFlow.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A user's own posts: a mate post and a help question published by the user show in
 * MyPosterListActivity, newest first, and the mate row opens the post in MateDetailActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class MyPostsFlowTest {

    @BeforeClass
    public static void catalogue() throws Exception {
        StubServer.start();
        PetServicesEndpoints.get().addBreed(11, PetBreedBean.RACE_ID_DOG, "Collie");
    }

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
        PetController.getInstance().addPet(account, "Rex", "http://img/p.jpg", 1, 11, "2020-1-2", null, added);
        assertTrue(added.get());
        long petId = AccountManager.getInstance().getLoginAccount().getLastPet().id;
        Result<ImageListBean> mate = new Result<>();
        AdoptMateController.getInstance().publishMate(account, petId, new LinkedList<Uri>(), "looking for a friend", 310100, 31230000,
                121470000, "Road 1", mate);
        long mateId = mate.get().id;
        Thread.sleep(5);
        Result<IdBean> help = new Result<>();
        ExpertHelpController.getInstance().publicHelp(account, 1, "Why does he bark?", "at night", new LinkedList<Uri>(), petId, help);
        help.get();

        AppFlow.tab(main, MainActivity.TAB_ME).getView().findViewById(R.id.me_posts).performClick();
        final MyPosterListActivity posts = next(MyPosterListActivity.class);
        final RecyclerView list = (RecyclerView) posts.findViewById(R.id.recycler_view);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list.measure(0, 0);
                list.layout(0, 0, 1080, 4000);
                return list.getChildCount() == 2;
            }
        });
        // Newest first: the question, then the mate post.
        assertTrue(texts(list.getChildAt(0)).contains("Why does he bark?"));
        List<String> mateRow = texts(list.getChildAt(1));
        assertTrue(mateRow.toString(), mateRow.contains("Rex") && mateRow.contains("looking for a friend"));

        list.getChildAt(1).performClick();
        final MateDetailActivity detail = next(MateDetailActivity.class);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(detail.findViewById(R.id.pet_info)).contains("looking for a friend");
            }
        });
        List<String> shown = texts(detail.findViewById(R.id.pet_info));
        assertTrue(shown.toString(), shown.contains("Rex") && shown.contains("Mia") && shown.contains("Road 1"));
        assertEquals(mateId, detail.getIntent().getLongExtra("mate_id", 0));
    }
}
