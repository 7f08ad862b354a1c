package callara.client.android.media.gallery;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.media.MediaDevices;
import callara.client.android.media.photo.ShowImagesActivity;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.ui.main.MainActivity;

import java.io.File;
import java.util.ArrayList;

import stubserver.StubServer;
import yourpet.client.android.R;

import static callara.client.android.media.MediaDevices.tap;
import static callara.client.android.petstar.AppFlow.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pictures picked from the gallery (up to the count the caller allows) and seen full screen, one
 * page each, where one can be taken out again. The screens that pick several pictures (the chat
 * and the publish screens) are not in the build yet: the test starts the picker as they do
 * (launchMultiForResult) and the full screen view as the publish screens do (launchToEdit).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class GalleryFlowTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        MediaDevices.setUp();
    }

    private static String title(ShowImagesActivity show) {
        return ((TextView) show.findViewById(R.id.title_bar_title)).getText().toString();
    }

    @Test
    public void pickTwoOfThreePicturesAndSeeThemFullScreen() throws Exception {
        File cat = MediaDevices.addPicture("cat.jpg", MediaDevices.red());
        File dog = MediaDevices.addPicture("dog.jpg", 0xff2266cc);
        MediaDevices.addPicture("fish.jpg", 0xff22aa44);
        MainActivity main = AppFlow.signUp("Hal");

        MultiMediaSelectorActivity.launchMultiForResult(main, 2, null, MultiMediaSelectorActivity.MEDIA_TYPE_IMG, 7);
        MultiMediaSelectorActivity gallery = next(MultiMediaSelectorActivity.class);
        TextView done = (TextView) gallery.findViewById(R.id.title_bar_right);
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.media_grid);
        // Newest first: fish, dog, cat.
        tap(MediaDevices.cell(grid, 1));
        tap(MediaDevices.cell(grid, 2));
        assertEquals(String.format(gallery.getString(R.string.pet_text_278), 2, 2), done.getText().toString());
        tap(MediaDevices.cell(grid, 0));
        assertEquals(gallery.getString(R.string.msg_amount_limit, 2), ShadowToast.getTextOfLatestToast());
        tap(done);
        assertTrue(gallery.isFinishing());
        ArrayList<String> picked = shadowOf(gallery).getResultIntent().getStringArrayListExtra(MultiMediaSelectorActivity.EXTRA_RESULT);
        assertEquals(2, picked.size());
        assertEquals(Uri.fromFile(dog).toString(), picked.get(0));
        assertEquals(Uri.fromFile(cat).toString(), picked.get(1));

        ShowImagesActivity.launchToEdit(main, 8, picked.toArray(new String[0]), 0);
        ShowImagesActivity show = next(ShowImagesActivity.class);
        ViewPager pager = (ViewPager) show.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("1/2", title(show));
        pager.setCurrentItem(1);
        assertEquals("2/2", title(show));

        tap(show.findViewById(R.id.title_bar_right));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(show.getString(R.string.pet_text_772), title(show));
        show.findViewById(R.id.title_bar_left).performClick();
        Intent result = shadowOf(show).getResultIntent();
        assertArrayEquals(new String[]{Uri.fromFile(dog).toString()}, result.getStringArrayExtra("uris"));
    }
}
