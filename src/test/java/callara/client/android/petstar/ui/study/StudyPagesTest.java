/*
 * Seeds three news items on the stub server: a text lesson of type 6 whose body holds an image
 * mark, a video lesson of type 6, and a news item with no type. It then signs up a user and
 * collects the text lesson through the controller, so the favorites list holds a single row. That
 * row opens the lesson page, and the test checks the HTML handed to the WebView, the picture box
 * that replaces the mark, and the JavaScript call that sets the picture once the page finishes. It
 * also toggles the collection off and on, checks that the non-lesson fails to load, and collects
 * the video lesson. Collection state is always read back from the stub server's UserEndpoints
 * rather than from the UI.
 */
package callara.client.android.petstar.ui.study;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.SocialTestSupport;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.media.MediaDevices;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.person.ProfileFlow;
import callara.client.android.petstar.ui.person.me.MyFavoriteListActivity;
import callara.client.android.petstar.ui.publicview.LoadingView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.CommonEndpoints;
import stubserver.SocialEndpoints;
import stubserver.StubServer;
import stubserver.UserEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The study school's lessons (news of type 6), as the favorites list (me tab) opens the collected lessons (type 6).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class StudyPagesTest {

    /**
     * Walks the view tree depth first and gathers the text of every TextView, in layout order;
     * views that are neither a TextView nor a ViewGroup are skipped.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Polls the server's own record of the collection, with 6 as the lesson type, until it equals
     * the expected state. This proves a click actually reached the server and not just the icon.
     */
    private static void collectedAs(final long uid, final long lesson, final boolean collected) throws Exception {
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserEndpoints.get().isCollected(uid, 6, lesson) == collected;
            }
        });
    }

    @Test
    public void aLessonsPageAndAVideoLessonAreReadAndCollected() throws Exception {
        StubServer.start();
        // the lesson's body holds a 40 x 30 picture, given with its size as the operator publishes it
        JsonArray images = new JsonArray();
        // The picture is registered with the stub file store, and its size "40*30" travels with
        // it, so the page can size the box before the picture downloads.
        images.add(SocialEndpoints.o("src", CommonEndpoints.get().addFile("sit.png",
                MediaDevices.picture(40, 30, 0xFFC08030, Bitmap.CompressFormat.PNG)), "pixel", "40*30"));
        // The mark "<!--IMG#0-->" in the body refers to images[0] and is what the page replaces
        // with the sized box.
        long lesson = SocialEndpoints.get().addNews(SocialEndpoints.o("type", 6, "showType", 1, "title", "Lesson one: sit",
                "author", "Trainer Jo", "body", "<p>Hold a treat up</p><!--IMG#0-->", "images", images));
        long video = SocialEndpoints.get().addNews(SocialEndpoints.o("type", 6, "showType", 4, "title", "Lesson two: stay",
                "summary", "Stay where you are", "video", SocialEndpoints.o("videoUrl", "http://127.0.0.1:1/stay.mp4",
                "videoThumb", "http://127.0.0.1:1/stay.png")));
        // Lacks type 6, so the lesson page has to refuse it.
        long notALesson = SocialEndpoints.get().addNews(SocialEndpoints.o("showType", 1, "title", "Ordinary news"));
        MainActivity main = AppFlow.signUp("Pupil");
        final long me = AccountManager.getInstance().getLoginAccount().getUid();

        // the lesson's page, from the study template, opened from my favorites
        SocialTestSupport.Result<Boolean> collect = new SocialTestSupport.Result<>();
        // Collected before the favorites screen opens, so the list's first load already has
        // exactly this one row.
        UserController.getInstance().collect(AccountManager.getInstance().getLoginAccount(), 6, lesson, collect);
        collect.get();
        View meTab = AppFlow.tab(main, MainActivity.TAB_ME).getView();
        meTab.findViewById(R.id.me_favorites).performClick();
        final MyFavoriteListActivity favorites = AppFlow.next(MyFavoriteListActivity.class);
        final RecyclerView rows = (RecyclerView) favorites.findViewById(R.id.recycler_view);
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The decor view is laid out on every poll, because the RecyclerView only creates
                // child views during layout, and getChildCount counts those children.
                ProfileFlow.layout(favorites.getWindow().getDecorView());
                return rows.getChildCount() == 1;
            }
        });
        rows.getChildAt(0).performClick();
        StudyDetailActivity page = AppFlow.next(StudyDetailActivity.class);
        final WebView web = (WebView) page.findViewById(R.id.web_view);
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the page has handed its HTML to the WebView through
                // loadDataWithBaseURL.
                return shadowOf(web).getLastLoadDataWithBaseURL() != null;
            }
        });
        ShadowWebView.LoadDataWithBaseURL shown = shadowOf(web).getLastLoadDataWithBaseURL();
        assertTrue(shown.data, shown.data.contains("Lesson one: sit") && shown.data.contains("<p>Hold a treat up</p>")
                && shown.data.contains("Trainer Jo"));
        // its picture's box in place of the mark: as wide as the 320 dp screen less 30 (290), 30 * 290 / 40 high; no src yet
        String box = String.format(StudyDetailWebViewHolder.IMAGE_HTML_FORMAT, 290, 217, "<!--IMG#0-->", "");
        // Once the box is removed, the mark must not remain anywhere else, so the mark appears
        // only inside the box, where it serves as the element id.
        assertTrue(shown.data, shown.data.contains("<p>Hold a treat up</p>" + box)
                && !shown.data.replace(box, "").contains("<!--IMG#0-->"));
        // the page finished, the picture downloads and is put into its box
        shadowOf(web).getWebViewClient().onPageFinished(web, shown.baseUrl);
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The downloaded picture is set by a JavaScript call that uses the mark as the
                // element id and a local file: URL as the source.
                return String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:setSrcElementById('<!--IMG#0-->','file:");
            }
        });

        // not collected any more, then again
        Thread.sleep(700);
        page.findViewById(R.id.collect_view).performClick();
        // The first click removes the collection, and the wait holds until the server shows it
        // gone.
        collectedAs(me, lesson, false);
        Thread.sleep(700);
        page.findViewById(R.id.collect_view).performClick();
        collectedAs(me, lesson, true);
        // Checked after the server confirms the second collect, so the icon's text reflects the
        // final, collected state.
        assertEquals(PetStringUtil.getString(R.string.pet_text_262), ((TextView) page.findViewById(R.id.collect_icon)).getText().toString());

        // news that is no lesson has no lesson page
        StudyDetailActivity.launch(main, notALesson);
        // Opened directly by id, since the non-lesson is not in the favorites.
        final StudyDetailActivity none = AppFlow.next(StudyDetailActivity.class);
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The page has to end in its load-failed state rather than show the ordinary news.
                return ((LoadingView) none.findViewById(R.id.loadingView)).isLoadFail();
            }
        });

        // a video lesson: its title and summary, collected as a lesson
        StudyVideoDetailActivity.launch(main, video);
        final StudyVideoDetailActivity videoPage = AppFlow.next(StudyVideoDetailActivity.class);
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = (RecyclerView) videoPage.findViewById(R.id.fixed_recycle_view);
                // The list is measured and laid out by hand on every poll at an exact 1080 x 1920,
                // so the adapter binds its rows and texts can find the summary.
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 1920);
                List<String> out = new ArrayList<>();
                texts(list, out);
                return out.contains("Stay where you are");
            }
        });
        Thread.sleep(700);
        videoPage.findViewById(R.id.collect_view).performClick();
        // A video lesson is stored under the same lesson type 6 as the text lesson.
        collectedAs(me, video, true);
    }
}
