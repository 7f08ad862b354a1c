/*
 * Drives the news search screen opened from the news tab's title bar. It checks an empty search, a
 * search by a word unique to this run, the search history, the keyword screen reached from an
 * article, and clearing the history. Clearing is checked by reopening search from the tab. The
 * steps share one search activity and its history list, so their order matters: the history holds
 * the word only after the first search.
 */
package callara.client.android.petstar.ui.news;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.uilibrary.title.TitleBar;

import java.util.concurrent.Callable;

import static callara.client.android.petstar.ui.news.NewsScreens.awaitRow;
import static callara.client.android.petstar.ui.news.NewsScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Searching the news from the news tab's bar, and by an article's keyword. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class NewsSearchTest {

    @Test
    public void searchFromTheTabAndByAKeywordOfAnArticle() throws Exception {
        int pets = NewsScreens.category("Health");
        // The nanoTime suffix makes the word and keyword match only this test's news.
        long unique = System.nanoTime();
        String word = "zq" + unique;
        // The article and "Combs" share one keyword, and the gallery has none, so the keyword
        // search must find exactly those two.
        NewsScreens.news(pets, 1, "Fleas and " + word, "keywordList", NewsScreens.images("grooming" + unique));
        NewsScreens.news(pets, 2, "Pictures of " + word);
        NewsScreens.news(pets, 1, "Combs", "keywordList", NewsScreens.images("grooming" + unique));
        NewsScreens.news(pets, 1, "Nothing alike");

        MainActivity main = AppFlow.signUp("Seeker");
        Thread.sleep(700);
        ((TitleBar) NewsScreens.newsTab(main).getView().findViewById(R.id.titleBar)).getRightView().performClick();
        NewsSearchActivity search = AppFlow.next(NewsSearchActivity.class);
        RecyclerView results = (RecyclerView) search.findViewById(R.id.recycler_view);
        EditText box = (EditText) search.findViewById(R.id.search_edit);
        assertFalse(search.findViewById(R.id.loadingView).isShown()); // the tip, not a loading cover

        // nothing is searched for an empty box
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.VISIBLE, search.findViewById(R.id.layout_search_tip).getVisibility());
        assertEquals(0, results.getAdapter().getItemCount());

        // the word finds the article and the gallery, under their count
        box.setText(word);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitRow(results, "Fleas and " + word);
        awaitRow(results, "Pictures of " + word);
        // This row text is checked as the screen shows it.
        awaitRow(results, "pet_text_1064 2");
        assertNull(row(results, "Nothing alike"));

        // the word is kept in the search history
        Thread.sleep(700);
        ((TextView) search.findViewById(R.id.search_or_cancle_view)).performClick();
        assertEquals("", box.getText().toString());
        assertEquals(0, results.getAdapter().getItemCount());
        RecyclerView history = (RecyclerView) search.findViewById(R.id.records_listview);
        awaitRow(history, word);

        // the article's keyword leads to the news with that keyword
        box.setText(word);
        Thread.sleep(700);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Thread.sleep(700);
        awaitRow(results, "Fleas and " + word).performClick();
        NewsDetailActivity detail = AppFlow.next(NewsDetailActivity.class);
        NewsArticleTest.pageLoaded(detail);
        final View keywords = detail.findViewById(R.id.news_keyword_list);
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return NewsScreens.texts(keywords).contains("grooming" + unique);
            }
        });
        Thread.sleep(700);
        ((android.view.ViewGroup) keywords).getChildAt(0).performClick();
        NewsKeySearchActivity byKeyword = AppFlow.next(NewsKeySearchActivity.class);
        RecyclerView found = (RecyclerView) byKeyword.findViewById(R.id.recycler_view);
        awaitRow(found, "Combs");
        awaitRow(found, "Fleas and " + word);
        // The gallery carries the word in its title but not the keyword, so a keyword search must
        // leave it out.
        assertFalse(NewsScreens.texts(found).contains("Pictures of " + word));

        // the history is cleared for good from its foot
        byKeyword.finish();
        detail.finish();
        // Going back from results returns to the history view, where the clear control sits in the
        // history list's last row.
        search.onBackPressed();     // from the results back to the history
        Thread.sleep(700);
        NewsScreens.layout(history);
        // The history is laid out first so its last row, which holds the clear control, exists
        // before it is read.
        history.getChildAt(history.getChildCount() - 1).findViewById(R.id.emtpy_search_records).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(View.GONE, history.getVisibility());
        // Search is reopened from the tab so the check covers the cleared history, not just this
        // screen's view.
        search.finish();
        Thread.sleep(700);
        ((TitleBar) NewsScreens.newsTab(main).getView().findViewById(R.id.titleBar)).getRightView().performClick();
        NewsSearchActivity again = AppFlow.next(NewsSearchActivity.class);
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return again.findViewById(R.id.layout_search_tip).getVisibility() == View.VISIBLE;
            }
        });
        // With the history cleared, the new search screen shows the tip and hides the history
        // list.
        assertEquals(View.GONE, again.findViewById(R.id.records_listview).getVisibility());
    }
}
