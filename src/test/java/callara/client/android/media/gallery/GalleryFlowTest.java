/*
 * Runs the multi-picture path end to end. Seven gallery pictures are added and the expert help
 * publish screen is opened from the me tab. Six are picked in the picker, a seventh is refused
 * with a toast, and the list is handed back to the publish screen. The full-screen viewer then
 * pages through them and deletes one. Results move between screens by hand with receiveResult, as
 * startActivityForResult would deliver them, and each test starts from a fresh server and an empty
 * gallery.
 */
package callara.client.android.media.gallery;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.media.MediaDevices;
import callara.client.android.media.photo.ShowImagesActivity;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.services.help.ExpertHelpPublishActivity;

import java.io.File;
import java.util.concurrent.Callable;

import stubserver.StubServer;
import yourpet.client.android.R;

import static callara.client.android.media.MediaDevices.tap;
import static callara.client.android.petstar.AppFlow.await;
import static callara.client.android.petstar.AppFlow.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pictures picked from the gallery (up to the count the caller allows) and seen full screen, one
 * page each, where one can be taken out again: through a screen that picks several, the expert
 * help's publish screen from the me tab (six pictures at most).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class GalleryFlowTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        MediaDevices.setUp();
    }

    /**
     * The viewer's title, which shows the current page and the count as "n/m".
     */
    private static String title(ShowImagesActivity show) {
        return ((TextView) show.findViewById(R.id.title_bar_title)).getText().toString();
    }

    @Test
    public void pickSixOfSevenPicturesAndSeeThemFullScreen() throws Exception {
        File[] files = new File[7];
        for (int i = 0; i < files.length; i++) {
            // Distinct greys: 0x202020 times 1 to 7 runs from 0x202020 up to 0xe0e0e0, each
            // channel staying below 0x100 so nothing carries into the next. pet6 is the newest.
            files[i] = MediaDevices.addPicture("pet" + i + ".jpg", 0xff000000 | (0x202020 * (i + 1)));
        }
        MainActivity main = AppFlow.signUp("Hal");
        AppFlow.tab(main, MainActivity.TAB_ME).getView().findViewById(R.id.me_help_publish).performClick();
        ExpertHelpPublishActivity publish = next(ExpertHelpPublishActivity.class);
        final RecyclerView images = (RecyclerView) publish.findViewById(R.id.imgs_recycler_view);
        // The list's first cell opens an action sheet; its second entry opens the gallery picker,
        // as the next() below shows.
        tap(MediaDevices.cell(images, 0));
        ShadowLooper.idleMainLooper();
        // The sheet's entries share a parent with its cancel button.
        ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.actionsheet_cancel_button_id).getParent();
        tap(sheet.getChildAt(1));

        MultiMediaSelectorActivity gallery = next(MultiMediaSelectorActivity.class);
        TextView done = (TextView) gallery.findViewById(R.id.title_bar_right);
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.media_grid);
        // Newest first: pet6 ... pet0.
        for (int i = 0; i < 6; i++) {
            tap(MediaDevices.cell(grid, i));
        }
        // The done label reads six chosen out of six allowed.
        assertEquals(String.format(gallery.getString(R.string.pet_text_278), 6, 6), done.getText().toString());
        // pet0, the seventh, is refused: the label stays the same and the toast names the limit of
        // 6.
        tap(MediaDevices.cell(grid, 6));
        assertEquals(gallery.getString(R.string.msg_amount_limit, 6), ShadowToast.getTextOfLatestToast());
        tap(done);
        assertTrue(gallery.isFinishing());
        // Delivers the picker's result to the publish screen as an activity result.
        shadowOf(publish).receiveResult(gallery.getIntent(), shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        // six pictures, no tile to add more
        assertEquals(6, images.getAdapter().getItemCount());
        // the list shows its end (where the add tile was): back to the first picture
        images.scrollToPosition(0);
        // The cell at 0 must be a picture cell, which has a delete view, not the add tile.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return MediaDevices.cell(images, 0).findViewById(R.id.delete) != null;
            }
        });
        tap(MediaDevices.cell(images, 0));
        ShowImagesActivity show = next(ShowImagesActivity.class);
        ViewPager pager = (ViewPager) show.findViewById(R.id.viewPager);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals("1/6", title(show));
        // The page shown now, pet5, is the one the delete below removes.
        pager.setCurrentItem(1);
        assertEquals("2/6", title(show));

        tap(show.findViewById(R.id.title_bar_right));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The positive button confirms the delete, which takes the current page out.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(5, pager.getAdapter().getCount());
        // The left title button closes the viewer, with the remaining pictures' uris as its
        // result.
        show.findViewById(R.id.title_bar_left).performClick();
        Intent result = shadowOf(show).getResultIntent();
        String[] left = result.getStringArrayExtra("uris");
        assertEquals(5, left.length);
        // With pet5 gone the order stays newest first: pet6, then pet4.
        assertEquals(Uri.fromFile(files[6]).toString(), left[0]);
        assertEquals(Uri.fromFile(files[4]).toString(), left[1]);
        shadowOf(publish).receiveResult(show.getIntent(), shadowOf(show).getResultCode(), result);
        // five pictures and the tile to add more
        assertEquals(6, images.getAdapter().getItemCount());
    }
}
