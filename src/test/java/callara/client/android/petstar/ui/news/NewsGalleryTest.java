/*
 * Tests a news gallery screen opened from the news tab. Each test puts news in a fresh category,
 * signs up, opens that category's list and taps a row. It then follows the screen through its page
 * counter, its pager and, for JPEGs, the colour drawn at the centre of the window. The shared
 * helpers and AppFlow.await poll until the screen catches up, because loading is asynchronous.
 */
package callara.client.android.petstar.ui.news;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import callara.client.android.media.MediaDevices;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;

import java.util.concurrent.Callable;

import stubserver.CommonEndpoints;

import static callara.client.android.petstar.ui.news.NewsScreens.awaitRow;
import static callara.client.android.petstar.ui.news.NewsScreens.images;
import static callara.client.android.petstar.ui.news.NewsScreens.name;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** A gallery from the news tab: its pictures page by page, then the other galleries; a gallery of JPEGs drawn. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class NewsGalleryTest {

    /**
     * Reads the page counter as shown, such as "1/3", or an empty string once the pager is past
     * the pictures.
     */
    private static String counter(NewsImageTextActivity gallery) {
        return ((TextView) gallery.findViewById(R.id.page_number)).getText().toString();
    }

    /**
     * Polls until the counter reads exactly the expected text. It returns the same activity so a
     * call can be chained straight off AppFlow.next.
     */
    private static NewsImageTextActivity awaitPages(final NewsImageTextActivity gallery, final String counter) throws Exception {
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return counter.equals(counter(gallery));
            }
        });
        return gallery;
    }

    /** The pixel in the middle of the screen as drawn. */
    private static int middle(NewsImageTextActivity gallery) {
        // Draws the whole decor view into a bitmap of its own size and samples its centre, so the
        // result is the colour actually rendered rather than a view property.
        View screen = gallery.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        return bitmap.getPixel(screen.getWidth() / 2, screen.getHeight() / 2);
    }

    /**
     * Native graphics mode makes Robolectric rasterise for real, so the sampled pixel has the
     * picture's colour.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void jpegPicturesShowTheFirstPage() throws Exception {
        // Both pictures are flat single colours, so the first page's centre should carry this
        // colour and not the blue of the second.
        final int colour = Color.rgb(200, 120, 40);
        int photos = NewsScreens.category("Photos");
        // The nanoTime suffix keeps these titles distinct from news added by other tests on the
        // same server.
        String tag = " " + System.nanoTime();
        NewsScreens.news(photos, 2, "Beach" + tag, "images", images(
                CommonEndpoints.get().addFile("sand.jpg", MediaDevices.picture(640, 480, colour, Bitmap.CompressFormat.JPEG)),
                CommonEndpoints.get().addFile("sea.jpg", MediaDevices.picture(640, 480, Color.BLUE, Bitmap.CompressFormat.JPEG))));

        MainActivity main = AppFlow.signUp("Viewer");
        RecyclerView list = NewsScreens.openCategory(NewsScreens.newsTab(main), name("Photos", photos));
        // Same 700 ms pause the helpers use to get past the bar's fast-click guard before a tap.
        Thread.sleep(700);
        awaitRow(list, "Beach" + tag).performClick();
        final NewsImageTextActivity beach = awaitPages(AppFlow.next(NewsImageTextActivity.class), "1/2");
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // JPEG is lossy, so the check sums the per-channel differences and accepts under
                // 24. For example, a drawn (205,118,44) against (200,120,40) gives 5+2+4=11 and
                // passes.
                int pixel = middle(beach);
                return Math.abs(Color.red(pixel) - Color.red(colour)) + Math.abs(Color.green(pixel) - Color.green(colour))
                        + Math.abs(Color.blue(pixel) - Color.blue(colour)) < 24;
            }
        });
    }

    @Test
    public void picturesPageByPageThenTheOtherGalleries() throws Exception {
        // "Not a gallery" is an article (showType 1), so it must not appear among the other
        // galleries later.
        int photos = NewsScreens.category("Photos");
        NewsScreens.news(photos, 1, "Not a gallery");
        String tag = " " + System.nanoTime();
        // Only the titles, the counter and the pager are checked here, not the pixels.
        NewsScreens.news(photos, 2, "Kittens" + tag, "images", images("http://127.0.0.1:1/k1.png", "http://127.0.0.1:1/k2.png"));
        NewsScreens.news(photos, 2, "Puppies" + tag, "images", images("http://127.0.0.1:1/p1.png", "http://127.0.0.1:1/p2.png",
                "http://127.0.0.1:1/p3.png"));

        MainActivity main = AppFlow.signUp("Viewer");
        RecyclerView list = NewsScreens.openCategory(NewsScreens.newsTab(main), name("Photos", photos));
        Thread.sleep(700);
        awaitRow(list, "Puppies" + tag).performClick();
        NewsImageTextActivity puppies = awaitPages(AppFlow.next(NewsImageTextActivity.class), "1/3");
        assertEquals("Puppies" + tag, ((TextView) puppies.findViewById(R.id.tv_news_title)).getText().toString());

        // past the three pictures, the other galleries
        final ViewPager pager = (ViewPager) puppies.findViewById(R.id.view_pager);
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Four pages means the three pictures plus one trailing page that lists the other
                // galleries.
                return pager.getAdapter().getCount() == 4;
            }
        });
        pager.setCurrentItem(1);
        awaitPages(puppies, "2/3");
        // Index 3 is that trailing page, where the counter is blank.
        pager.setCurrentItem(3);
        awaitPages(puppies, "");
        RecyclerView others = null;
        // The trailing page is the fragment of type NewsRecommendImagesFragment, and its list is
        // searched for the other galleries.
        for (Fragment page : puppies.getSupportFragmentManager().getFragments()) {
            if (page instanceof NewsRecommendImagesFragment) {
                others = (RecyclerView) page.getView().findViewById(R.id.recycle_view);
            }
        }
        Thread.sleep(700);
        awaitRow(others, "Kittens" + tag);
        assertNull(NewsScreens.row(others, "Not a gallery"));
        NewsScreens.row(others, "Kittens" + tag).performClick();
        NewsImageTextActivity kittens = awaitPages(AppFlow.next(NewsImageTextActivity.class), "1/2");
        assertEquals("Kittens" + tag, ((TextView) kittens.findViewById(R.id.tv_news_title)).getText().toString());
    }
}
