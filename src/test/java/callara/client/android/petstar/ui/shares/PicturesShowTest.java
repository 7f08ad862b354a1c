/*
 * Walks one new user through picking an avatar from a stubbed gallery, cropping it, publishing a
 * camera photo and adding a pet. It checks by sampled pixels that each picture is actually
 * rendered. Two distinct colours tell the avatar from the photo. drawn and awaitDrawn sample a
 * drawee's own drawable, while awaitShown samples the whole window where a picture sits. handBack
 * waits for a started activity to finish, then passes its result to the screen that started it
 * through ProfileFlow.returnResult.
 */
package callara.client.android.petstar.ui.shares;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.SocialTestSupport;
import callara.client.android.media.MediaDevices;
import callara.client.android.media.gallery.MultiMediaSelectorActivity;
import callara.client.android.media.photo.PhotoShareFlowTest;
import callara.client.android.media.photo.inside.PhotoPrettifyActivity;
import callara.client.android.media.photo.outside.CropImageActivity;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.main.ShowFlow;
import callara.client.android.petstar.ui.person.ProfileFlow;
import callara.client.android.petstar.ui.person.me.AccountInfoActivity;
import callara.client.android.petstar.ui.pet.PetFlow;

import java.util.List;
import java.util.concurrent.Callable;

import stubserver.PetServicesEndpoints;
import stubserver.StubServer;

import static callara.client.android.media.MediaDevices.tap;
import static callara.client.android.petstar.AppFlow.await;
import static callara.client.android.petstar.AppFlow.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Pictures as the screens draw them (NATIVE graphics), loaded by Fresco: the gallery's scaled-down pictures, a new
 * user's avatar cut on the crop screen, the photo of the share he then publishes, and his pet's picture blurred.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class, shadows = MediaDevices.PictureCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesShowTest {
    /**
     * Two clearly different colours, so a sampled pixel shows whether the avatar or the photo was
     * drawn.
     */
    private static final int AVATAR = Color.rgb(40, 190, 60);
    private static final int PHOTO = Color.rgb(30, 90, 220);

    /** The middle pixel of what the drawee draws now. */
    private static int drawn(SimpleDraweeView view) {
        Drawable drawable = view.getTopLevelDrawable();
        // Draws the top-level drawable into a fresh 64x64 bitmap and samples its centre (32, 32),
        // whatever size the view itself has.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 64, 64);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(32, 32);
    }

    /** Waits for the drawee to draw this colour (a JPEG's, give or take a little). */
    public static void awaitDrawn(final SimpleDraweeView view, final int colour) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int pixel = drawn(view);
                // Compares by the sum of per-channel differences, requiring it to stay below 24 to
                // allow for JPEG loss. For example, (45, 185, 62) against AVATAR gives 5 + 5 + 2 =
                // 12, which passes.
                return Math.abs(Color.red(pixel) - Color.red(colour)) + Math.abs(Color.green(pixel) - Color.green(colour))
                        + Math.abs(Color.blue(pixel) - Color.blue(colour)) < 24;
            }
        });
    }

    /** Waits for the share's picture to show this colour where it lies on its screen as drawn; it is cut square. */
    private static void awaitShown(final View picture, final int colour) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View screen = picture.getRootView();
                Rect seen = new Rect();
                // Before layout the root is 0 wide or the picture has no visible rect, so the
                // check keeps waiting instead of drawing.
                if (screen.getWidth() == 0 || !picture.getGlobalVisibleRect(seen)) {
                    return false;
                }
                // Draws the whole root, so anything covering the picture changes the sampled
                // centre pixel.
                Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
                screen.draw(new Canvas(bitmap));
                int pixel = bitmap.getPixel(seen.centerX(), seen.centerY());
                return Math.abs(Color.red(pixel) - Color.red(colour)) + Math.abs(Color.green(pixel) - Color.green(colour))
                        + Math.abs(Color.blue(pixel) - Color.blue(colour)) < 24;
            }
        });
        // The photo is 640x480, so equal width and height show that the screen cut it square.
        assertTrue(picture.getWidth() > 0);
        assertEquals(picture.getWidth(), picture.getHeight());
    }

    private static void handBack(Activity from, final Activity started) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The started activity must be finishing before its result is handed back.
                return started.isFinishing();
            }
        });
        ProfileFlow.returnResult(from, started);
    }

    @Test
    public void galleryAvatarSharePhotoAndPetPictureAreDrawn() throws Exception {
        StubServer.start();
        MediaDevices.setUp();
        MediaDevices.addPicture("face.jpg", AVATAR);
        // The camera shadow will return this 640x480 JPEG filled with PHOTO.
        MediaDevices.PictureCamera.sPicture = MediaDevices.picture(640, 480, PHOTO, Bitmap.CompressFormat.JPEG);
        final MainActivity main = AppFlow.signUp("Pia");
        View show = ShowFlow.showTabLoaded(main).getView();

        // publishing asks for an avatar first: one from the gallery, cut on the crop screen
        tap(show.findViewById(R.id.title_bar_right));
        ProfileFlow.confirm();
        AccountInfoActivity profile = next(AccountInfoActivity.class);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main); // covered by the profile screen
        tap(profile.findViewById(R.id.icon_layout));
        ShowFlow.sheet(1);
        MultiMediaSelectorActivity gallery = next(MultiMediaSelectorActivity.class);
        View cell = MediaDevices.cell((RecyclerView) gallery.findViewById(R.id.media_grid), 0);
        awaitDrawn((SimpleDraweeView) cell.findViewById(R.id.image), AVATAR); // the grid's pictures come scaled down
        tap(cell);
        handBack(profile, gallery);
        final CropImageActivity crop = next(CropImageActivity.class);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until no dialog is showing on the crop screen before confirming the cut.
                return ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        tap(crop.findViewById(R.id.title_bar_right));
        handBack(profile, crop);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The avatar counts as set once the login account reports it.
                return AccountManager.getInstance().getLoginAccount().hasAvatar();
            }
        });
        profile.finish();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main); // and shown again

        // a photo from the camera, published
        PhotoShareFlowTest.openCamera(main).findViewById(R.id.take_pic).performClick();
        PhotoPrettifyActivity prettify = next(PhotoPrettifyActivity.class);
        PhotoShareFlowTest.awaitPicture(prettify);
        tap(prettify.findViewById(R.id.title_bar_right));
        MediaDevices.publish(next(SharePublishActivity.class), "Blue day");
        // Takes the first of my shares as the one just published.
        final long mine = MediaDevices.userShares(main.getLoginAccount()).get(0).id;

        // the show tab shows the photo square, and so does its detail opened from there
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<ShareBean> feed = ShowFlow.feed(main);
                // The feed must lead with that share before its first row is sampled.
                return !feed.isEmpty() && feed.get(0).id == mine;
            }
        });
        awaitShown(ShowFlow.row(main, 0).findViewById(R.id.thumb), PHOTO);
        ShareDetailActivity detail = ShowFlow.openShare(main, 0);
        awaitShown(detail.findViewById(R.id.thumb), PHOTO);

        // and the me tab draws my avatar
        View me = AppFlow.tab(main, MainActivity.TAB_ME).getView();
        awaitDrawn((SimpleDraweeView) me.findViewById(R.id.profile_image), AVATAR);

        // a pet with that picture: its space draws it blurred behind its head
        PetServicesEndpoints.get().addBreed(11, PetBreedBean.RACE_ID_DOG, "Collie");
        SocialTestSupport.Result<Boolean> added = new SocialTestSupport.Result<>();
        // The pet's picture is my avatar's URL, so its blurred background must sample as AVATAR.
        PetController.getInstance().addPet(main.getLoginAccount(), "Rex", main.getLoginAccount().getAvatar(), 1, 11, "2020-1-2", null, added);
        added.get();
        awaitDrawn((SimpleDraweeView) PetFlow.openSpace(main, 0).findViewById(R.id.icon_bg), AVATAR);
    }
}
