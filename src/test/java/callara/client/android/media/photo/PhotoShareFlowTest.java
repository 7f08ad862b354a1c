/*
 * Drives the photo share from the show tab through the camera screen and the prettify screen's
 * sticker and bubble tools to the publish screen. It then checks the server's list of the user's
 * shares and the feed. PictureCamera replaces the camera so the shutter yields the JPEG the test
 * sets, and addPaws puts one sticker group on the server before sign-up. The helpers wait on
 * conditions rather than fixed times: a view appearing, a panel at rest, a sticker laid out. The
 * second test picks two gallery pictures in turn, crops and publishes each, and expects the newer
 * share first.
 */
package callara.client.android.media.photo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.StickerGroupBean;
import callara.client.android.media.MediaDevices;
import callara.client.android.media.gallery.MultiMediaSelectorActivity;
import callara.client.android.media.photo.inside.PhotoCropActivity;
import callara.client.android.media.photo.inside.PhotoMainActivity;
import callara.client.android.media.photo.inside.PhotoPrettifyActivity;
import callara.client.android.media.photo.singlefinger.StickerView;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.main.ShowFlow;
import callara.client.android.petstar.ui.shares.SharePublishActivity;
import callara.client.android.uilibrary.androidviewhover.BlurLayout;

import java.util.List;
import java.util.concurrent.Callable;

import stubserver.CommonEndpoints;
import stubserver.ResourceEndpoints;
import stubserver.StubServer;
import yourpet.client.android.R;

import static callara.client.android.media.MediaDevices.tap;
import static callara.client.android.petstar.AppFlow.await;
import static callara.client.android.petstar.AppFlow.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The photo share: a picture taken with the camera or picked from the gallery and cut to shape,
 * dressed up with a bubble holding text and a sticker, published with a text to the user's own
 * share list on the stand-in server, from the show tab's publish button (its camera entry) to the
 * share at the top of the show tab's feed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class, shadows = MediaDevices.PictureCamera.class)
public class PhotoShareFlowTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        MediaDevices.setUp();
    }

    /** From the show tab's publish entry to the camera, ready (a user without an avatar gets one first). */
    public static PhotoMainActivity openCamera(MainActivity main) throws Exception {
        // Loads the show tab first; its title bar's right button opens the publish menu.
        View show = ShowFlow.showTabLoaded(main).getView();
        // A user without an avatar is given one through ShowFlow before the camera opens.
        if (!main.getLoginAccount().hasAvatar()) {
            ShowFlow.avatar(main.getLoginAccount());
        }
        tap(show.findViewById(R.id.title_bar_right));
        final BlurLayout hover = (BlurLayout) show.findViewById(R.id.blur_layout);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return hover.getHoverStatus() == BlurLayout.HOVER_STATUS.APPEARED; // a tap while it comes leaves it on the feed
            }
        });
        tap(show.findViewById(R.id.camera_icon));
        final PhotoMainActivity camera = next(PhotoMainActivity.class);
        // The camera screen is ready once its camera fragment is attached.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return camera.getSupportFragmentManager().findFragmentById(R.id.camera_fragment) != null;
            }
        });
        return camera;
    }

    public static void awaitPicture(final PhotoPrettifyActivity prettify) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The photo screen has its picture once the image view holds a drawable.
                return ((ImageView) prettify.findViewById(R.id.imageView)).getDrawable() != null;
            }
        });
    }

    private static StickerView awaitSticker(final RelativeLayout layer, final int count) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // With count views already in the layer, the next sticker added is the child at
                // index count. It must have a width, meaning it is laid out, before it is used.
                return layer.getChildCount() > count && layer.getChildAt(count).getWidth() > 0;
            }
        });
        return (StickerView) layer.getChildAt(count);
    }

    /** The server's sticker group Paws: one sticker, a blue square. */
    private static void addPaws() {
        // One 100 x 100 blue PNG serves as the group's cover and as the sticker's icon and image,
        // all at the same URL.
        String pawUrl = CommonEndpoints.get().addFile("paw.png", MediaDevices.picture(100, 100, 0xff3366cc, Bitmap.CompressFormat.PNG));
        JsonObject sticker = new JsonObject();
        sticker.addProperty("icon", pawUrl);
        sticker.addProperty("image", pawUrl);
        JsonArray stickers = new JsonArray();
        stickers.add(sticker);
        ResourceEndpoints.get().addStickerGroup("Paws", pawUrl, "paw prints", stickers);
    }

    /** Waits for the sticker panel to come to rest in this state: it slides as the screen's frames are drawn. */
    private static void awaitPanel(PhotoPrettifyActivity prettify, final SlidingUpPanelLayout.PanelState state) throws Exception {
        final SlidingUpPanelLayout panel = (SlidingUpPanelLayout) prettify.findViewById(R.id.sliding_layout);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View screen = panel.getRootView();
                // Each round draws the whole window onto a bitmap of the same size, which advances
                // the slide. The root view needs a non-zero size, or createBitmap throws.
                screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
                return panel.getPanelState() == state;
            }
        });
    }

    /**
     * Paws tapped among the groups shown: its panel slides up with its stickers in sight; its sticker, picked with a
     * finger, lands on the photo over the layer's count views, and the panel slides down.
     */
    private static void pickPaw(PhotoPrettifyActivity prettify, int count) throws Exception {
        final GridView groups = (GridView) prettify.findViewById(R.id.gridView);
        // The server's groups (other tests' too), the one added here last.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the group list ends with Paws.
                int last = groups.getCount() - 1;
                return last >= 0 && "Paws".equals(((StickerGroupBean) groups.getItemAtPosition(last)).name);
            }
        });
        int paws = groups.getCount() - 1;
        // getChildAt counts from the first visible row: with Paws at position 4 and the list
        // showing from 2, its view is child 2.
        groups.performItemClick(groups.getChildAt(paws - groups.getFirstVisiblePosition()), paws, 0);
        awaitPanel(prettify, SlidingUpPanelLayout.PanelState.EXPANDED);
        // The paw is cell 0 of the opened group's grid.
        View paw = MediaDevices.cell((RecyclerView) prettify.findViewById(R.id.sticker_group_item_gridView), 0);
        // The group name and grid are seen laid out before the paw is touched, because touch()
        // hits by screen position.
        AppFlow.seeLaidOut(prettify, R.id.sticker_group_name, R.id.sticker_group_item_gridView);
        MediaDevices.touch(paw);
        // An image sticker carries no text.
        assertEquals(null, awaitSticker((RelativeLayout) prettify.findViewById(R.id.filter_layout), count).getText());
        awaitPanel(prettify, SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp") // a 360 x 640 phone: the camera's and the photo screen's high layouts
    public void takePhotoDressItUpAndPublish() throws Exception {
        // The Paws group must be on the server before the prettify screen loads its groups.
        addPaws();
        // The JPEG the shutter hands over: 640 x 480, red.
        MediaDevices.PictureCamera.sPicture = MediaDevices.picture(640, 480, MediaDevices.red(), Bitmap.CompressFormat.JPEG);

        MainActivity main = AppFlow.signUp("Ann");
        PhotoMainActivity camera = openCamera(main);
        AppFlow.seeLaidOut(camera, R.id.lightGratingCheckBox, R.id.switchCameraCheckBox, R.id.photos, R.id.take_pic, R.id.sounds);
        // PictureCamera's takePicture hands the red JPEG straight to the app's callback.
        camera.findViewById(R.id.take_pic).performClick();
        final PhotoPrettifyActivity prettify = next(PhotoPrettifyActivity.class);
        awaitPicture(prettify);
        // the picture square under the title bar, the filters shown above the four tools, filters chosen
        AppFlow.seeLaidOut(prettify, R.id.squareLayout, R.id.filters_recycler_view, R.id.filters_icon, R.id.stickers_icon,
                R.id.bubbles_icon, R.id.tags_icon, R.id.tags);
        assertEquals(prettify.getResources().getColor(R.color.vi), ((TextView) prettify.findViewById(R.id.filters)).getCurrentTextColor());
        // The layer holding the stickers and bubbles; awaitSticker counts its children.
        RelativeLayout layer = (RelativeLayout) prettify.findViewById(R.id.filter_layout);

        // A sticker from the server's group, then the bubbles, with a finger as the panel has slid down.
        tap(prettify.findViewById(R.id.stickers_layout));
        // One view is already in the layer, so the paw becomes child 1.
        pickPaw(prettify, 1);
        MediaDevices.touch(prettify.findViewById(R.id.bubbles_layout));
        AppFlow.seeLaidOut(prettify, R.id.viewPager);
        // A bubble, then its text through the input bar (the bubble's top right button).
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                GridView grid = (GridView) prettify.findViewById(R.id.bubbles_recycler_view);
                // The bubbles' grid shows two bubbles once loaded.
                return grid != null && grid.getChildCount() == 2;
            }
        });
        GridView bubbles = (GridView) prettify.findViewById(R.id.bubbles_recycler_view);
        bubbles.performItemClick(bubbles.getChildAt(0), 0, 0);
        // With the paw at 1, the bubble is child 2, and it starts with the default bubble text.
        StickerView bubble = awaitSticker(layer, 2);
        assertEquals(prettify.getString(R.string.pet_text_1100), bubble.getText());
        bubble.draw(new Canvas(Bitmap.createBitmap(bubble.getWidth(), bubble.getHeight(), Bitmap.Config.ARGB_8888)));
        // The 240 x 120 bubble sits in the middle, at most half the screen wide.
        float scale = Math.min(1f, prettify.getResources().getDisplayMetrics().widthPixels / 2f / 240);
        // From the centre, half the bubble's 240 x 120 at that scale to the right and up: at 0.75
        // that is 90 right and 45 up, the top right corner.
        float x = bubble.getWidth() / 2f + 120 * scale;
        float y = bubble.getHeight() / 2f - 60 * scale;
        bubble.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // Typed with spaces around it; the bubble shows it trimmed.
        AppFlow.type(prettify, R.id.input, "  Walk time!  ");
        prettify.findViewById(R.id.done).performClick();
        assertEquals("Walk time!", bubble.getText());

        // The title bar's right button moves on to the publish screen.
        MediaDevices.touch(prettify.findViewById(R.id.title_bar_right));
        SharePublishActivity publish = next(SharePublishActivity.class);
        AppFlow.seeLaidOut(publish, R.id.editText, R.id.imageView, R.id.public_pet_icon, R.id.location, R.id.weichat, R.id.qzone);
        MediaDevices.publish(publish, "Red day");

        // Read back from the server for the signed-in account.
        final List<ShareBean> shares = MediaDevices.userShares(publish.getLoginAccount());
        assertEquals(1, shares.size());
        assertEquals("Red day", shares.get(0).content);
        assertEquals(1, shares.get(0).type);
        // The share's picture URL serves a non-empty file.
        assertTrue(MediaDevices.downloadedSize(shares.get(0).url) > 0);
        // the new share heads the show tab's feed
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<ShareBean> feed = ShowFlow.feed(main);
                // The feed's first share is the one just published, compared by id.
                return !feed.isEmpty() && feed.get(0).id == shares.get(0).id;
            }
        });
    }

    @Test
    public void pickTwoPicturesCropAndPublishEach() throws Exception {
        // beach.jpg is added first and park.jpg second, so the gallery shows park at cell 0 and
        // beach at cell 1. Round i picks cell i, matching texts[i].
        MediaDevices.addPicture("beach.jpg", MediaDevices.red());
        MediaDevices.addPicture("park.jpg", 0xff22aa44);
        addPaws();
        MainActivity main = AppFlow.signUp("Ben");

        String[] texts = {"Park", "Beach"};
        for (int i = 0; i < 2; i++) {
            // Each round opens the camera again from the show tab.
            PhotoMainActivity camera = openCamera(main);
            // The photos button opens the gallery picker instead of taking a shot.
            camera.findViewById(R.id.photos).performClick();
            MultiMediaSelectorActivity gallery = next(MultiMediaSelectorActivity.class);
            RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.media_grid);
            MediaDevices.cell(grid, i).performClick();
            final PhotoCropActivity crop = next(PhotoCropActivity.class);
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The crop screen is ready once its done button shows.
                    return crop.findViewById(R.id.done).getVisibility() == android.view.View.VISIBLE;
                }
            });
            tap(crop.findViewById(R.id.switch_mode));
            crop.findViewById(R.id.done).performClick();
            PhotoPrettifyActivity prettify = next(PhotoPrettifyActivity.class);
            awaitPicture(prettify);
            // the tools of a low screen (320 x 470), which a finger reaches: the filters take their place, their back
            // brings the tools again, and the stickers take their place
            AppFlow.seeLaidOut(prettify, R.id.filters_icon, R.id.tags);
            MediaDevices.touch(prettify.findViewById(R.id.filters_layout));
            AppFlow.seeLaidOut(prettify, R.id.filters_recycler_view);
            MediaDevices.touch(prettify.findViewById(R.id.prettify_content_tab1).findViewById(R.id.back));
            MediaDevices.touch(prettify.findViewById(R.id.stickers_layout));
            AppFlow.seeLaidOut(prettify, R.id.gridView);
            // The tools switcher shows its child at index 1, the stickers.
            assertEquals(1, ((ViewFlipper) prettify.findViewById(R.id.prettify_tools_content_switcher)).getDisplayedChild());
            if (i == 0) { // and back to the tools, for the bubbles
                // Only the first round adds a paw, as child 1 of the layer.
                pickPaw(prettify, 1);
                MediaDevices.touch(prettify.findViewById(R.id.prettify_content_tab2).findViewById(R.id.back));
                MediaDevices.touch(prettify.findViewById(R.id.bubbles_layout));
                AppFlow.seeLaidOut(prettify, R.id.viewPager);
            }
            MediaDevices.touch(prettify.findViewById(R.id.title_bar_right));
            SharePublishActivity publish = next(SharePublishActivity.class);
            if (i == 0) { // back closes the input bar's faces and leaves the screen open
                // Opens the input bar's faces before back is pressed.
                tap(publish.findViewById(R.id.face_btn));
                publish.onBackPressed();
                assertFalse(publish.isFinishing());
            }
            MediaDevices.publish(publish, texts[i]);
        }

        // Newest first: Beach, published in the second round, comes before Park.
        List<ShareBean> shares = MediaDevices.userShares(main.getLoginAccount());
        assertEquals(2, shares.size());
        assertEquals("Beach", shares.get(0).content);
        assertEquals("Park", shares.get(1).content);
    }
}
