/*
 * Drives the expert-help screens end to end under Robolectric against the stub server, always
 * entering from the me tab of a newly signed-up user. Questions are asked in two ways. The ask
 * helper goes through the publish screen. When another account must own a question, it goes
 * straight through ExpertHelpController, with the login cleared around that account. Each tap is
 * followed by next to get the screen it opened, and the awaiting helpers poll until the server's
 * replies have filled a list. The class setup adds the breed and the two kinds that the tests pick
 * by their text.
 */
package callara.client.android.petstar.ui.services.help;

import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.controller.ExpertHelpController;
import callara.client.android.library.controller.SocialTestSupport;
import callara.client.android.library.controller.SocialTestSupport.Result;
import callara.client.android.library.http.bean.ReviewHelpBean;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.utils.ScreenUtils;

import java.util.Arrays;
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
import static callara.client.android.petstar.ui.services.ServicesFlow.awaitPieces;
import static callara.client.android.petstar.ui.services.ServicesFlow.awaitTexts;
import static callara.client.android.petstar.ui.services.ServicesFlow.awaitThat;
import static callara.client.android.petstar.ui.services.ServicesFlow.meRow;
import static callara.client.android.petstar.ui.services.ServicesFlow.pet;
import static callara.client.android.petstar.ui.services.ServicesFlow.returnResult;
import static callara.client.android.petstar.ui.services.ServicesFlow.row;
import static callara.client.android.petstar.ui.services.ServicesFlow.rows;
import static callara.client.android.petstar.ui.services.ServicesFlow.scrolledTo;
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
    /**
     * Kind ids given to the stub server in catalogue and passed as the kind when a question or an
     * expert is added outside the screens; the screens show them by name.
     */
    private static final int HEALTH = 15, BEHAVIOUR = 16;

    /**
     * Runs once for the class: starts the stub server, adds breed 41 (the one Snoopy is given) and
     * the two kinds that the category row and the type screen list.
     */
    @BeforeClass
    public static void catalogue() throws Exception {
        StubServer.start();
        PetServicesEndpoints.get().addBreed(41, PetBreedBean.RACE_ID_DOG, "Beagle");
        PetServicesEndpoints.get().addHelpCategory(HEALTH, "Health");
        PetServicesEndpoints.get().addHelpCategory(BEHAVIOUR, "Behaviour");
    }

    /** From the list's ask button: the kind, the question and its text. */
    private static ExpertHelpDetailActivity ask(ExpertHelpActivity list, String kind, String title, String content) throws Exception {
        // The right button of the list's title bar opens the publish screen.
        titleRight(list);
        ExpertHelpPublishActivity publish = next(ExpertHelpPublishActivity.class);
        // A kind first, then a question.
        titleRight(publish);
        // Submitting with no kind picked is refused with a toast, compared by its exact text.
        assertEquals(publish.getString(R.string.pet_text_1454), ShadowToast.getTextOfLatestToast());
        tap(publish.findViewById(R.id.type_click_view));
        ExpertHelpTypeActivity types = next(ExpertHelpTypeActivity.class);
        tap(row((RecyclerView) types.findViewById(R.id.recycler_view), kind));
        // Hands the type screen's result back to the publish screen, which sets the chosen kind
        // from it.
        returnResult(publish, types);
        titleRight(publish);
        // With a kind but no title or text, the submit is refused again with a different toast.
        assertEquals(publish.getString(R.string.pet_text_1073), ShadowToast.getTextOfLatestToast());
        type(publish, R.id.title, title);
        type(publish, R.id.content, content);
        titleRight(publish);
        // A full submit opens the new question's detail and finishes the publish screen, so going
        // back lands on the list.
        ExpertHelpDetailActivity detail = next(ExpertHelpDetailActivity.class);
        assertTrue(publish.isFinishing());
        return detail;
    }

    @Test
    public void questionsAskedShowInTheListTheirKindAndTheSearch() throws Exception {
        MainActivity main = signUp("Gil");
        // Gil has a single pet, so the detail below must show Snoopy without a pet ever being
        // chosen.
        pet("Snoopy", 1, 41);
        meRow(main, R.id.me_help);
        final ExpertHelpActivity list = next(ExpertHelpActivity.class);
        final RecyclerView questions = (RecyclerView) list.findViewById(R.id.recycler_view);
        // The kinds must have loaded before ask, which finds its kind by text.
        awaitTexts(list.findViewById(R.id.category_list), "Health", "Behaviour");

        final ExpertHelpDetailActivity first = ask(list, "Health", "Why does Snoopy sneeze?", "Every morning");
        awaitTexts(first.findViewById(R.id.title), "Why does Snoopy sneeze?");
        // Asked about the user's only pet.
        awaitTexts(first.findViewById(R.id.reviews_list_view), "Every morning", "Gil", "Snoopy");
        first.finish();
        // A short pause between the two asks; the order check below expects the later question
        // above the earlier one.
        Thread.sleep(5);
        ask(list, "Behaviour", "Why does Snoopy bark at night?", "Only when it rains").finish();

        ((PullToRefreshView) list.findViewById(R.id.pull_to_refresh)).setRefreshing();
        // Pull to refresh reloads the list from the server; the wait ends once the first question
        // is in it.
        awaitThat(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(questions).toString().contains("Why does Snoopy sneeze?");
            }
        });
        String shown = rows(questions).toString();
        // Newest first: the Behaviour question must come before the Health one in the joined texts
        // of the rows.
        assertTrue(shown, shown.indexOf("Why does Snoopy bark at night?") < shown.indexOf("Why does Snoopy sneeze?"));

        // A kind's own list.
        tap(row((RecyclerView) list.findViewById(R.id.category_list), "Health"));
        // Tapping a kind opens another ExpertHelpActivity that lists only that kind.
        ExpertHelpActivity health = next(ExpertHelpActivity.class);
        final RecyclerView healthQuestions = (RecyclerView) health.findViewById(R.id.recycler_view);
        row(healthQuestions, "Why does Snoopy sneeze?");
        // The Behaviour question must be missing from the Health list.
        assertTrue(!rows(healthQuestions).toString().contains("Why does Snoopy bark at night?"));
        health.finish();

        // The search, which wants a word.
        tap(list.findViewById(R.id.search_button));
        // With an empty search box the search is refused with a toast.
        assertEquals(list.getString(R.string.services_help_search_empty), ShadowToast.getTextOfLatestToast());
        // Found by its text, whatever the case.
        type(list, R.id.search_edit, "Rains");
        // "Rains" only matches "Only when it rains" if case is ignored; exactly one row must
        // remain.
        tap(list.findViewById(R.id.search_button));
        awaitThat(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<List<String>> shown = rows(questions);
                return shown.size() == 1 && shown.get(0).contains("Only when it rains");
            }
        });
        // The one row left is opened, which must be the Behaviour question.
        tap(questions.getChildAt(0));
        ExpertHelpDetailActivity found = next(ExpertHelpDetailActivity.class);
        awaitTexts(found.findViewById(R.id.title), "Why does Snoopy bark at night?");
        awaitTexts(found.findViewById(R.id.reviews_list_view), "Only when it rains"); // its loads done before the test ends
    }

    /** A question of a new user (Cy), as the publish screen sends it; its id. Nobody is logged in after. */
    private static long othersQuestion(int kind, String title, String content) throws Exception {
        // The question goes in through the controller, as the account that register returned,
        // without any screen.
        StubServer.start();
        AccountManager.getInstance().clearLoginAccount();
        Account cy = SocialTestSupport.register(SocialTestSupport.newMobile(), "secret1");
        Result<IdBean> asked = new Result<>();
        // An empty list, so no pictures go with the question.
        ExpertHelpController.getInstance().publicHelp(cy, kind, title, content, new LinkedList<Uri>(), 0, asked);
        // The new question's id is read from the result the controller filled.
        long id = asked.get().id;
        AccountManager.getInstance().clearLoginAccount();
        return id;
    }

    /**
     * Used on the question's detail and on an answer's own page, which share the message box and
     * done button ids. On the detail a plain send posts an answer; after an answer's review button
     * is tapped it posts a reply to that answer.
     */
    private static void send(android.app.Activity screen, String text) throws Exception {
        type(screen, R.id.message_edit, text);
        tap(screen.findViewById(R.id.done_input_text));
    }

    @Test
    public void answersTheirRepliesAndAnAnswersOwnPage() throws Exception {
        // Three Health questions by Cy; the chocolate one is opened, and the other two must show
        // under it as related.
        othersQuestion(HEALTH, "Can dogs eat grapes?", "Max found some");
        othersQuestion(HEALTH, "Is milk good for puppies?", "Max likes it");
        othersQuestion(HEALTH, "Is chocolate bad for dogs?", "Max ate some");
        MainActivity main = signUp("Hal");
        avatar();
        meRow(main, R.id.me_help);
        ExpertHelpActivity list = next(ExpertHelpActivity.class);
        tap(row((RecyclerView) list.findViewById(R.id.recycler_view), "Is chocolate bad for dogs?"));
        ExpertHelpDetailActivity detail = next(ExpertHelpDetailActivity.class);
        final RecyclerView answers = (RecyclerView) detail.findViewById(R.id.reviews_list_view);
        // The question's own text first, then the two related questions.
        awaitTexts(answers, "Max ate some");
        // the other health questions, related, one under the other
        awaitTexts(answers, "Can dogs eat grapes?", "Is milk good for puppies?");
        ViewGroup related = (ViewGroup) detail.findViewById(R.id.simple_list_view);
        // The last child of the related list is the second related question; it must have a
        // non-zero width and height, so both rows are laid out one under the other.
        View second = related.getChildAt(related.getChildCount() - 1);
        assertTrue(second.getWidth() + " x " + second.getHeight(), second.getWidth() > 0 && second.getHeight() > 0);
        // Sending waits until the detail's input bar is visible.
        awaitThat(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail().findViewById(R.id.input_bar).getVisibility() == View.VISIBLE;
            }

            private ExpertHelpDetailActivity detail() {
                return (ExpertHelpDetailActivity) answers.getContext();
            }
        });

        // The floor suffix: the first answer shows "1" before it and the second "2".
        String floor = detail.getString(R.string.pet_text_232);
        send(detail, "Yes, call a vet");
        // Waits for the row holding the answer, its floor and Hal's name.
        row(answers, "Yes, call a vet", "1" + floor, "Hal");
        send(detail, "Keep it out of reach");
        row(answers, "Keep it out of reach", "2" + floor);

        // Marked useful.
        tap(row(answers, "Yes, call a vet").findViewById(R.id.useful_count));
        // The useful counter reads 1 after the single tap.
        awaitTexts(answers, String.format(detail.getString(R.string.pet_text_205), 1));

        // Three replies to the first answer: it shows two and, past two, links to its own page.
        for (String reply : new String[]{"Thanks", "He is fine now", "Good to hear"}) {
            // The review button aims the input at this answer, so each send adds a reply rather
            // than a new answer.
            tap(row(answers, "Yes, call a vet").findViewById(R.id.review));
            send(detail, reply);
        }
        // Inline, only the first two replies show, as "name : text", plus a link carrying the
        // count 3.
        awaitPieces(answers, "Hal : Thanks", "Hal : He is fine now", String.format(detail.getString(R.string.pet_text_612), 3));
        // The third reply shows only on the answer's own page.
        assertTrue(!texts(answers).toString().contains("Good to hear"));
        View more = row(answers, "Yes, call a vet").findViewById(R.id.more);
        tap(more);
        // The more link opens the answer's own page.
        ExpertHelpReviewDetailActivity page = next(ExpertHelpReviewDetailActivity.class);
        RecyclerView replies = (RecyclerView) page.findViewById(R.id.repty_list_view);
        awaitTexts(replies, "Yes, call a vet");
        // The page shows the answer on top and all three replies under it.
        awaitPieces(replies, "Thanks", "He is fine now", "Good to hear");
        // Sent from the page, this becomes the fourth reply.
        send(page, "One more");
        awaitPieces(replies, "One more");

        // Seen again from the server: by floor, the first answer with its two first replies and a link to all four.
        page.finish();
        // Both pages are finished, so tapping the question again opens a fresh detail loaded from
        // the server.
        detail.finish();
        tap(row((RecyclerView) list.findViewById(R.id.recycler_view), "Is chocolate bad for dogs?"));
        ExpertHelpDetailActivity again = next(ExpertHelpDetailActivity.class);
        RecyclerView reviewed = (RecyclerView) again.findViewById(R.id.reviews_list_view);
        // The second answer still carries floor 2.
        row(reviewed, "Keep it out of reach", "2" + floor);
        List<String> shown = texts(reviewed);
        assertTrue(shown.toString(), shown.indexOf("Yes, call a vet") < shown.indexOf("Keep it out of reach"));
        // The link now counts four replies, including the one sent from the answer's page.
        assertTrue(shown.toString(), shown.contains(String.format(again.getString(R.string.pet_text_612), 4)));
    }

    @Test
    public void answersPastTheFirstPageFollowAndTheAskerDeletesOne() throws Exception {
        MainActivity main = signUp("Jo");
        Account jo = AccountManager.getInstance().getLoginAccount();
        Result<IdBean> asked = new Result<>();
        // Jo asks through the controller, so the question already exists when the list opens.
        ExpertHelpController.getInstance().publicHelp(jo, HEALTH, "How long do puppies sleep?", "Bo naps all day", new LinkedList<Uri>(), 0, asked);
        long id = asked.get().id;
        // Other phones answer, an expert first (the first page shows the experts' answers twice).
        for (int i = 1; i <= 21; i++) {
            // Only rounds 1 and 2 register a new account. Rounds 3 to 21 answer as the account
            // from round 2, because getLoginAccount is read afresh each round.
            if (i <= 2) {
                AccountManager.getInstance().clearLoginAccount();
                Account other = SocialTestSupport.register(SocialTestSupport.newMobile(), "secret1");
                // Round 1's account is made a Health expert before answering, so "Answer 1" is an
                // expert's answer.
                if (i == 1) {
                    PetServicesEndpoints.get().addExpert(other.getUid(), HEALTH, "Vet", "Puppies");
                }
            }
            Result<ReviewHelpBean> answered = new Result<>();
            ExpertHelpController.getInstance().reviewHelp(AccountManager.getInstance().getLoginAccount(), id, "Answer " + i, answered);
            answered.get();
            // A pause between answers; "Answer 21", sent last, is expected at the end.
            Thread.sleep(2);
        }
        // Jo is logged back in as the asker before the screens open.
        AccountManager.getInstance().saveLoginAccount(jo);
        meRow(main, R.id.me_help);
        ExpertHelpActivity list = next(ExpertHelpActivity.class);
        tap(row((RecyclerView) list.findViewById(R.id.recycler_view), "How long do puppies sleep?"));
        final ExpertHelpDetailActivity detail = next(ExpertHelpDetailActivity.class);
        RecyclerView answers = (RecyclerView) detail.findViewById(R.id.reviews_list_view);
        // Scrolls until "Answer 21" shows. With 21 answers, and the expert's shown twice on the
        // first page, it lies past that page, so another page must load.
        scrolledTo(answers, "Answer 21");

        // The asker may delete another's answer that is not an expert's.
        tap(row(answers, "Answer 21").findViewById(R.id.delete));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button confirms the delete; the test ends once the toast with that text
        // shows.
        awaitThat(() -> detail.getString(R.string.pet_text_1552).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theFirstImageLeftAfterAPickGetsTheInset() throws Exception {
        // Kay has no pet; the publish screen is opened only to be fed images.
        meRow(signUp("Kay"), R.id.me_help);
        titleRight(next(ExpertHelpActivity.class));
        ExpertHelpPublishActivity publish = next(ExpertHelpPublishActivity.class);
        RecyclerView images = (RecyclerView) publish.findViewById(R.id.imgs_recycler_view);
        Uri a = Uri.parse("file:///a.jpg"), b = Uri.parse("file:///b.jpg"), c = Uri.parse("file:///c.jpg");
        // onPickerImages is called directly, as the picker would; idling the main looper lets the
        // image list lay out.
        publish.onPickerImages(Arrays.asList(a, b, c));
        shadowOf(Looper.getMainLooper()).idle();
        // Picked again without the first.
        publish.onPickerImages(Arrays.asList(b, c));
        shadowOf(Looper.getMainLooper()).idle();
        // Position 0 now holds b, which was second before; its image must carry a left margin of
        // 12 dp in pixels.
        View first = images.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img);
        assertEquals(ScreenUtils.dp2px(publish, 12), ((ViewGroup.MarginLayoutParams) first.getLayoutParams()).leftMargin);
    }

    @Test
    public void aKindsExpertsAreListedWithTheirSpace() throws Exception {
        // Two accounts are registered outside the screens and made experts of different kinds.
        StubServer.start();
        AccountManager.getInstance().clearLoginAccount();
        Account vet = SocialTestSupport.register(SocialTestSupport.newMobile(), "secret1");
        Account trainer = SocialTestSupport.register(SocialTestSupport.newMobile(), "secret1");
        PetServicesEndpoints.get().addExpert(vet.getUid(), HEALTH, "Vet", "Dogs' skin");
        PetServicesEndpoints.get().addExpert(trainer.getUid(), BEHAVIOUR, "Trainer", "Puppies");
        // Cleared so that Ida's signUp starts with nobody logged in.
        AccountManager.getInstance().clearLoginAccount();

        MainActivity main = signUp("Ida");
        meRow(main, R.id.me_help);
        ExpertHelpActivity list = next(ExpertHelpActivity.class);
        tap(row((RecyclerView) list.findViewById(R.id.category_list), "Health"));
        ExpertHelpActivity health = next(ExpertHelpActivity.class);
        // A kind's own list shows an entry to that kind's experts.
        assertEquals(View.VISIBLE, health.findViewById(R.id.experts_entry).getVisibility());
        tap(health.findViewById(R.id.experts_entry));
        ExpertListActivity experts = next(ExpertListActivity.class);
        RecyclerView rows = (RecyclerView) experts.findViewById(R.id.recycler_view);
        View expert = row(rows, "Vet");
        // Only Health experts are listed: the vet, not the trainer.
        assertTrue(rows(rows).toString(), !rows(rows).toString().contains("Trainer"));
        tap(expert);
        ExpertSpaceActivity space = next(ExpertSpaceActivity.class);
        // Searched from the root view, so the title and specialty are found anywhere on the space
        // screen.
        awaitTexts(space.findViewById(R.id.specialty).getRootView(), "Vet", "Dogs' skin");
    }
}
