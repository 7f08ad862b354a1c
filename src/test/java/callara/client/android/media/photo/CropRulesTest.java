/*
 * Opens the crop screen on the same 640 x 480 picture in four ways. The first three check the
 * saved size: as the avatar after a gallery pick (circle), with a ratio, and free. The last uses a
 * path with no file behind it. crop() waits for the screen to be ready, saves, and reads the saved
 * file's size without decoding its pixels.
 */
package callara.client.android.media.photo;

import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import callara.client.android.media.MediaDevices;
import callara.client.android.media.gallery.MultiMediaSelectorActivity;
import callara.client.android.media.photo.outside.CropImageActivity;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.ui.main.MainActivity;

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
 * The crop screen's frame: a circle takes the picture's short side, a fixed ratio with a part
 * that is not positive counts that part as 1, a free frame takes the whole picture; a picture
 * that is not there closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class CropRulesTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        MediaDevices.setUp();
    }

    /** Crops with the frame as it opens; width and height of the saved picture. */
    private static int[] crop(MainActivity main) throws Exception {
        // The crop screen that the last start opened.
        final CropImageActivity crop = next(CropImageActivity.class);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The latest dialog must be gone before the save tap.
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        tap(crop.findViewById(R.id.title_bar_right));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return crop.isFinishing();
            }
        });
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the size is read: decodeFile returns null and fills
        // outWidth and outHeight.
        BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getData().getPath(), bounds);
        return new int[]{bounds.outWidth, bounds.outHeight};
    }

    @Test
    public void theFrameFollowsTheCropMode() throws Exception {
        // The only picture, 640 x 480, so gallery cell 0 is this one.
        File picture = MediaDevices.addPicture("me.jpg", MediaDevices.red());
        final MainActivity main = AppFlow.signUp("Ivy");

        // The avatar: picked from the gallery, cut to a circle.
        main.getPickerModule().launchPickerToAvatarForResult();
        final MultiMediaSelectorActivity gallery = next(MultiMediaSelectorActivity.class);
        tap(MediaDevices.cell((RecyclerView) gallery.findViewById(R.id.media_grid), 0));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return gallery.isFinishing();
            }
        });
        // The gallery's result goes to main with the intent main started, as
        // startActivityForResult would deliver it; main then opens the crop screen.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        int[] circle = crop(main);
        // A circle is square: each side is 480, the short side of 640 x 480.
        assertEquals(480, circle[0]);
        assertEquals(480, circle[1]);

        // A ratio of 0 to 3: the 0 counts as 1, giving 1:3, so the full height of 480 gives a
        // width of 160.
        CropImageActivity.launchCropRatio(main, 1, picture.getPath(), 0, 3);
        int[] ratio = crop(main);
        assertEquals(160, ratio[0]);
        assertEquals(480, ratio[1]);

        // Free: the frame covers the whole 640 x 480.
        CropImageActivity.launchCropFree(main, 1, picture.getPath());
        int[] free = crop(main);
        assertEquals(640, free[0]);
        assertEquals(480, free[1]);

        CropImageActivity.launchCropFree(main, 1, new File(picture.getParent(), "gone.jpg").getPath());
        // With no file at that path, the screen is already finishing when next() returns it.
        assertTrue(next(CropImageActivity.class).isFinishing());
    }
}
