package callara.client.android.petstar.ui.services.help;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.controller.ExpertHelpController;
import callara.client.android.library.controller.SocialTestSupport;
import callara.client.android.library.controller.SocialTestSupport.Result;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.PetServicesEndpoints;
import stubserver.StubServer;

import static callara.client.android.petstar.AppFlow.await;
import static callara.client.android.petstar.AppFlow.next;
import static callara.client.android.petstar.AppFlow.signUp;
import static callara.client.android.petstar.AppFlow.type;
import static callara.client.android.petstar.ui.services.ServicesFlow.avatar;
import static callara.client.android.petstar.ui.services.ServicesFlow.awaitTexts;
import static callara.client.android.petstar.ui.services.ServicesFlow.awaitThat;
import static callara.client.android.petstar.ui.services.ServicesFlow.meRow;
import static callara.client.android.petstar.ui.services.ServicesFlow.pet;
import static callara.client.android.petstar.ui.services.ServicesFlow.returnResult;
import static callara.client.android.petstar.ui.services.ServicesFlow.row;
import static callara.client.android.petstar.ui.services.ServicesFlow.rows;
import static callara.client.android.petstar.ui.services.ServicesFlow.tap;
import static callara.client.android.petstar.ui.services.ServicesFlow.texts;
import static callara.client.android.petstar.ui.services.ServicesFlow.titleRight;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Expert help from the me tab: questions asked with a kind and a pet, the list of them under the
 * kinds, a kind's own list and its experts, the search; a question's answers, the replies to an
 * answer and the answer's own page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class ExpertHelpFlowTest {
    private static final int HEALTH = 15, BEHAVIOUR = 16;

    @BeforeClass
    public static void catalogue() throws Exception {
        StubServer.start();
        PetServicesEndpoints.get().addBreed(41, PetBreedBean.RACE_ID_DOG, "Beagle");
        PetServicesEndpoints.get().addHelpCategory(HEALTH, "Health");
        PetServicesEndpoints.get().addHelpCategory(BEHAVIOUR, "Behaviour");
    }

    /** From the list's ask button: the kind, the question and its text. */
    private static ExpertHelpDetailActivity ask(ExpertHelpActivity list, String kind, String title, String content) throws Exception {
        titleRight(list);
        ExpertHelpPublishActivity publish = next(ExpertHelpPublishActivity.class);
        // A kind first, then a question.
        titleRight(publish);
        assertEquals(publish.getString(R.string.pet_text_1454), ShadowToast.getTextOfLatestToast());
        tap(publish.findViewById(R.id.type_click_view));
        ExpertHelpTypeActivity types = next(ExpertHelpTypeActivity.class);
        tap(row((RecyclerView) types.findViewById(R.id.recycler_view), kind));
        returnResult(publish, types);
        titleRight(publish);
        assertEquals(publish.getString(R.string.pet_text_1073), ShadowToast.getTextOfLatestToast());
        type(publish, R.id.title, title);
        type(publish, R.id.content, content);
        titleRight(publish);
        ExpertHelpDetailActivity detail = next(ExpertHelpDetailActivity.class);
        assertTrue(publish.isFinishing());
        return detail;
    }

    @Test
    public void questionsAskedShowInTheListTheirKindAndTheSearch() throws Exception {
        MainActivity main = signUp("Gil");
        pet("Snoopy", 1, 41);
        meRow(main, R.id.me_help);
        final ExpertHelpActivity list = next(ExpertHelpActivity.class);
        final RecyclerView questions = (RecyclerView) list.findViewById(R.id.recycler_view);
        awaitTexts(list.findViewById(R.id.category_list), "Health", "Behaviour");

        final ExpertHelpDetailActivity first = ask(list, "Health", "Why does Snoopy sneeze?", "Every morning");
        awaitTexts(first.findViewById(R.id.title), "Why does Snoopy sneeze?");
        awaitTexts(first.findViewById(R.id.reviews_list_view), "Every morning", "Gil");
        first.finish();
        Thread.sleep(5);
        ask(list, "Behaviour", "Why does Snoopy bark at night?", "Only when it rains").finish();

        ((PullToRefreshView) list.findViewById(R.id.pull_to_refresh)).setRefreshing();
        awaitThat(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(questions).toString().contains("Why does Snoopy sneeze?");
            }
        });
        List<List<String>> shown = rows(questions);
        assertTrue(shown.toString(), shown.get(0).contains("Why does Snoopy bark at night?") && shown.get(1).contains("Why does Snoopy sneeze?"));

        // A kind's own list.
        tap(row((RecyclerView) list.findViewById(R.id.category_list), "Health"));
        ExpertHelpActivity health = next(ExpertHelpActivity.class);
        final RecyclerView healthQuestions = (RecyclerView) health.findViewById(R.id.recycler_view);
        row(healthQuestions, "Why does Snoopy sneeze?");
        assertEquals(1, rows(healthQuestions).size());
        health.finish();

        // The search, which wants a word.
        tap(list.findViewById(R.id.search_button));
        assertEquals(list.getString(R.string.services_help_search_empty), ShadowToast.getTextOfLatestToast());
        type(list, R.id.search_edit, "bark");
        tap(list.findViewById(R.id.search_button));
        awaitThat(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<List<String>> shown = rows(questions);
                return shown.size() == 1 && shown.get(0).contains("Only when it rains");
            }
        });
        tap(questions.getChildAt(0));
        ExpertHelpDetailActivity found = next(ExpertHelpDetailActivity.class);
        awaitTexts(found.findViewById(R.id.title), "Why does Snoopy bark at night?");
    }
}
