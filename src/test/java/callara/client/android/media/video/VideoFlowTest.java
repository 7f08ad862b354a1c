/*
 * Robolectric end-to-end tests of video sharing against StubServer. They cover recording a take in
 * parts with the hold-to-record button, picking a gallery video and cutting it, the camera tools,
 * the chat's small recorder, and a voice share. Helpers drive the screens: surfaceUp fires the
 * preview surface's callbacks, hold presses a button while feeding camera frames at 25 a second,
 * and recorder opens the recorder from the show tab. download and middleColor let the tests open
 * the produced MP4 with jcodec and check its length, size and colours. The recording tests call
 * surfaceUp before hold.
 */
package callara.client.android.media.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.apache.commons.io.FileUtils;
import org.jcodec.api.FrameGrab;
import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rational;
import org.jcodec.scale.ColorUtil;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.controller.SocialTestSupport;
import callara.client.android.library.controller.VideoController;
import callara.client.android.library.message.MessagingServices;
import callara.client.android.media.MediaDevices;
import callara.client.android.media.gallery.MultiMediaSelectorActivity;
import callara.client.android.media.photo.PhotoShareFlowTest;
import callara.client.android.media.photo.inside.PhotoMainActivity;
import callara.client.android.media.video.crop.CropVideoActivity;
import callara.client.android.media.video.crop.widget.CropView;
import callara.client.android.media.video.record.CameraToolsFragment;
import callara.client.android.media.video.record.FloatRecordActivity;
import callara.client.android.media.video.record.RecordMainActivity;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.message.ChatFlow;
import callara.client.android.petstar.ui.message.OtherPhone;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.main.ShowFlow;
import callara.client.android.petstar.ui.shares.SharePublishActivity;
import callara.client.android.petstar.ui.shares.VideoSharePreviewActivity;
import callara.client.android.utils.ScreenUtils;

import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;
import yourpet.client.android.R;

import static callara.client.android.petstar.AppFlow.await;
import static callara.client.android.petstar.AppFlow.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video share: recorded in parts with the camera (too short a take is refused) or picked from
 * the gallery and cut, then published with its thumbnail. The engine's stand-in does the encoding,
 * cutting and thumbnails with jcodec. All from the show tab's publish button, its video entry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class, shadows = {MediaDevices.PictureCamera.class, MediaDevices.VideoPlayer.class})
public class VideoFlowTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts with the server running and MediaDevices set up, so signing up and
        // uploading have somewhere to go.
        StubServer.start();
        MediaDevices.setUp();
    }

    /** The preview surface comes up, as the window gives it to the screen. */
    static void surfaceUp(SurfaceView view) {
        SurfaceHolder holder = view.getHolder();
        // Only the callbacks the screen registered on the fake holder hear surfaceCreated; each
        // one is handed the view's real holder.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /**
     * Holds the record button for the given time while the camera sends its 25 frames a second;
     * returns the time its frames cover, which is the time held.
     */
    static long hold(View button, long millis) throws Exception {
        // Down time 0 and position (1, 1) put the press inside the button; the matching ACTION_UP
        // below ends the take.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        long start = System.currentTimeMillis();
        long held;
        int frames = 0;
        while ((held = System.currentTimeMillis() - start) < millis) {
            // Catches up on frames so that floor(held × 25 / 1000) + 1 frames have been sent.
            // Example: at held 1210 it sends frames up to 30, which leaves frames at 31. Sleeping
            // 20 ms, less than the 40 ms between frames, means no more than one frame is added per
            // pass.
            for (; frames <= held * 25 / 1000; frames++) {
                // The test fails if the camera does not take a frame.
                assertTrue(MediaDevices.PictureCamera.frame());
            }
            Thread.sleep(20);
        }
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // Converts the frames sent back to time. Example: a 1200 ms hold ending at held 1210 gives
        // 31 frames, which is 1240 ms. That is within about a frame of the requested time.
        return frames * 1000L / 25;
    }

    /** The show tab's publish button, then its video entry: the recorder. */
    static RecordMainActivity recorder(MainActivity main) throws Exception {
        View show = ShowFlow.showTabLoaded(main).getView();
        ShowFlow.avatar(main.getLoginAccount());
        MediaDevices.tap(show.findViewById(R.id.title_bar_right));
        MediaDevices.tap(show.findViewById(R.id.video_icon));
        return next(RecordMainActivity.class);
    }

    /** The video at the URL, saved to a file. */
    static File download(String url) throws Exception {
        // A temporary file that is deleted when the JVM exits, so repeated downloads leave nothing
        // behind.
        File file = File.createTempFile("download", ".mp4");
        file.deleteOnExit();
        FileUtils.copyURLToFile(new URL(url), file);
        return file;
    }

    /** The picture's colour at its middle, as red, green and blue. */
    static int[] middleColor(Picture frame) {
        Picture rgb = Picture.create(frame.getWidth(), frame.getHeight(), ColorSpace.RGB);
        // The frame is converted to RGB first, so that plane 0 holds three bytes per pixel
        // whatever the source colour space.
        ColorUtil.getTransform(frame.getColor(), ColorSpace.RGB).transform(frame, rgb);
        // The byte offset of the middle pixel. For a 480 × 480 frame this is (240 × 480 + 240) × 3
        // = 346320.
        int at = (frame.getHeight() / 2 * frame.getWidth() + frame.getWidth() / 2) * 3;
        byte[] data = rgb.getPlaneData(0);
        // Adding 128 turns each signed sample back into 0..255.
        return new int[]{data[at] + 128, data[at + 1] + 128, data[at + 2] + 128};
    }

    @Test
    public void recordATakeInTwoPartsAndPublishIt() throws Exception {
        final MainActivity main = AppFlow.signUp("Dan");
        RecordMainActivity record = recorder(main);
        // the camera's tools of a low screen, told apart by their labels
        AppFlow.seeLaidOut(record, R.id.lightGratingCheckBox, R.id.switchCameraCheckBox);
        // The tools row must show the switch-camera label on this screen.
        assertEquals(record.getString(R.string.camera_tools_switch), ((TextView) record.findViewById(R.id.switchCameraCheckBox)).getText().toString());
        surfaceUp((SurfaceView) record.findViewById(R.id.record_preview));
        long held = hold(record.findViewById(R.id.record), 1200);
        record.findViewById(R.id.done).performClick();
        // Pressing done after only the first 1.2 s part is refused with this toast. The take stays
        // open, so the next hold adds to it.
        assertEquals(record.getString(R.string.pet_text_2170), ShadowToast.getTextOfLatestToast());
        // held sums both parts. The uploaded duration is checked against this total.
        held += hold(record.findViewById(R.id.record), 2000);
        MediaDevices.tap(record.findViewById(R.id.done));
        // the take seen before it goes: square on the screen, closed by a tap
        SharePublishActivity publish = next(SharePublishActivity.class);
        MediaDevices.tap(publish.findViewById(R.id.imageView));
        VideoSharePreviewActivity preview = next(VideoSharePreviewActivity.class);
        // Running the main looper lets the preview lay out before its sizes are read.
        shadowOf(Looper.getMainLooper()).idle();
        View take = ((ViewGroup) preview.findViewById(R.id.content_layout)).getChildAt(0), root = preview.findViewById(R.id.root);
        // The take must be shown, non-empty, square and shorter than the root that holds it.
        assertTrue(take.getWidth() + " x " + take.getHeight() + " in " + root.getHeight(), take.isShown() && take.getWidth() > 0
                && take.getWidth() == take.getHeight() && root.getHeight() > take.getHeight());
        MediaDevices.tap(root);
        // A tap anywhere on the root closes the preview.
        assertTrue(preview.isFinishing());
        MediaDevices.publish(publish, "Our walk");

        final List<ShareBean> shares = MediaDevices.userShares(main.getLoginAccount());
        assertEquals(1, shares.size());
        assertEquals(3, shares.get(0).type);
        // the uploaded take: an H.264 MP4 as long as the button was held, and its first frame as thumbnail
        FrameGrab video = FrameGrab.createFrameGrab(NIOUtils.readableChannel(download(shares.get(0).url)));
        // Example: parts of 1240 ms and 2040 ms give 3.28 s, and the track must last 3.28 s ±
        // 0.05.
        assertEquals(held / 1000.0, video.getVideoTrack().getMeta().getTotalDuration(), 0.05);
        assertEquals(480, video.getNativeFrame().getWidth());
        Bitmap thumb = BitmapFactory.decodeStream(new URL(shares.get(0).attachment).openStream());
        assertEquals(480, thumb.getWidth());
        assertEquals(480, thumb.getHeight());
        // the new share heads the show tab's feed, with that thumbnail
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<ShareBean> feed = ShowFlow.feed(main);
                return !feed.isEmpty() && feed.get(0).id == shares.get(0).id;
            }
        });
        assertEquals(shares.get(0).attachment, ShowFlow.feed(main).get(0).attachment);
    }

    /** A voice recording handed to the publish screen goes up as a voice share. */
    @Test
    public void aVoicePostIsPublished() throws Exception {
        MainActivity main = AppFlow.signUp("Vic");
        File voice = File.createTempFile("voice", ".amr");
        voice.deleteOnExit();
        // Four bytes are enough here, since only the uploaded size is compared below.
        FileUtils.writeByteArrayToFile(voice, new byte[]{1, 2, 3, 4});
        SharePublishActivity.launchForResult(main, Uri.fromFile(voice), 3, 1, null);
        MediaDevices.publish(next(SharePublishActivity.class), "Woof");

        List<ShareBean> shares = MediaDevices.userShares(main.getLoginAccount());
        assertEquals(ShareBean.TYPE_VOICE, shares.get(0).type);
        // The upload must carry the file byte for byte, checked by its length of 4.
        assertEquals(4, MediaDevices.downloadedSize(shares.get(0).url));
    }

    /** A take released before the limit: its timer goes, and stays gone. */
    @Test
    public void theTimerGoesWhenATakeIsReleased() throws Exception {
        RecordMainActivity record = recorder(AppFlow.signUp("Ida"));
        surfaceUp((SurfaceView) record.findViewById(R.id.record_preview));
        hold(record.findViewById(R.id.record), 600);
        // 200 ms of main-looper time after the release lets any pending timer update run. The
        // timer must still be GONE afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, record.findViewById(R.id.record_time_view).getVisibility());
    }

    /** The camera tools opened on the front camera: a tap on the switch asks for the back one. */
    @Test
    public void theToolsOpenedOnTheFrontCameraSwitchToTheBackOne() throws Exception {
        final List<Integer> asked = new ArrayList<Integer>();
        CameraToolsFragment tools = CameraToolsFragment.newInstance(Camera.CameraInfo.CAMERA_FACING_FRONT);
        tools.setCameraToolsFragmentListener(new CameraToolsFragment.CameraToolsFragmentListener() {
            public boolean onCheckCamera(int cameraId) {
                // Records each camera id the fragment asks for. add returns true, which becomes
                // the listener's answer.
                return asked.add(cameraId);
            }

            public void onCheckFlash(boolean on) {
            }

            public void onCheckLightGrating(boolean on) {
            }
        });
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        // commitNow attaches the fragment at once, so its view exists on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tools).commitNow();
        tools.getView().findViewById(R.id.switchCameraCheckBox).performClick();
        // Exactly one request must be made, and it must be for the back camera.
        assertEquals(Arrays.asList(Camera.CameraInfo.CAMERA_FACING_BACK), asked);
    }

    @Test
    public void pickAVideoCutItFromItsSecondSecondAndPublishIt() throws Exception {
        MediaDevices.addVideo("short.mp4", Color.RED, Color.GREEN);
        // The checks below expect walk to give a thumbnail for each of its five seconds and a
        // green frame 1.5 s in.
        final File walk = MediaDevices.addVideo("walk.mp4", Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.WHITE);
        final MainActivity main = AppFlow.signUp("Eve");
        RecordMainActivity record = recorder(main);
        record.findViewById(R.id.select).performClick();
        final MultiMediaSelectorActivity gallery = next(MultiMediaSelectorActivity.class);
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.media_grid);
        MediaDevices.cell(grid, 1).performClick();
        // Tapping cell 1 is refused with this toast and leaves the gallery open. Tapping cell 0 is
        // accepted and closes it.
        assertEquals(gallery.getString(R.string.pet_text_2020), ShadowToast.getTextOfLatestToast());
        MediaDevices.tap(MediaDevices.cell(grid, 0));
        assertTrue(gallery.isFinishing());
        // The test hands the gallery's result to the recorder itself, using the intent the
        // recorder started it with.
        shadowOf(record).receiveResult(shadowOf(record).getNextStartedActivityForResult().intent,
                shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        final CropVideoActivity crop = next(CropVideoActivity.class);
        TextureView player = (TextureView) crop.findViewById(R.id.videoView);
        // Reporting a 320 × 320 surface as ready starts the crop screen's player.
        player.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 320);
        // the strip under the video: a picture of each second
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int sec = 0; sec < 5; sec++) {
                    if (!VideoController.getInstance().getVideoThumb(main.getLoginAccount(), walk.getPath(), sec).exists()) {
                        return false;
                    }
                }
                return true;
            }
        });

        // the start handle dragged a second and a half in, where the cut starts
        CropView range = (CropView) crop.findViewById(R.id.crop_view);
        // The drag starts one pixel past 12 dp, on the start handle, and runs 0.3 of the crop
        // frame's width. Over five seconds, 0.3 is 1.5 s, so the cut spans 1.5 s to 5 s.
        float from = ScreenUtils.dp2px(crop, 12) + 1;
        float to = from + range.getCropFrameWidth() * 0.3f;
        range.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 10, 0));
        // The drag is delivered as two moves with rising event times, as a finger would send it.
        range.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, (from + to) / 2, 10, 0));
        range.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, to, 10, 0));
        range.dispatchTouchEvent(MotionEvent.obtain(0, 150, MotionEvent.ACTION_UP, to, 10, 0));
        MediaDevices.tap(crop.findViewById(R.id.done));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return crop.isFinishing();
            }
        });
        Intent result = shadowOf(crop).getResultIntent();
        // The crop screen returns the cut as a URI string in the "uri" extra; its path is the file
        // to inspect.
        File cut = new File(Uri.parse(result.getStringExtra("uri")).getPath());
        FrameGrab video = FrameGrab.createFrameGrab(NIOUtils.readableChannel(cut));
        // The 3.5 s expected is 5 s − 1.5 s, allowing 0.1 s either way.
        assertEquals(3.5, video.getVideoTrack().getMeta().getTotalDuration(), 0.1);
        Picture first = video.getNativeFrame();
        assertEquals(480, first.getWidth());
        assertEquals(480, first.getHeight());
        int[] green = middleColor(first);
        // The first frame comes from the second second, whose middle must read as green: low red
        // and blue, high green.
        assertTrue(Arrays.toString(green), green[0] < 60 && green[1] > 200 && green[2] < 60);

        // Handing the crop result back to the recorder opens the publish screen.
        shadowOf(record).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), result);
        MediaDevices.publish(next(SharePublishActivity.class), "Our walk");
        List<ShareBean> shares = MediaDevices.userShares(main.getLoginAccount());
        assertEquals(1, shares.size());
        assertEquals(3, shares.get(0).type);
        // The uploaded file must be exactly as long as the cut file.
        assertEquals(cut.length(), MediaDevices.downloadedSize(shares.get(0).url));
    }

    @Test
    public void aPortraitVideoIsCutToASquareAtItsOffset() throws Exception {
        File tall = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tall.mp4");
        SequenceEncoder encoder = SequenceEncoder.createWithFps(NIOUtils.writableChannel(tall), new Rational(2, 1));
        // Four 48 × 64 frames at 2 fps make a two-second portrait clip, matching the 0..2000 range
        // cut below.
        for (int i = 0; i < 4; i++) {
            encoder.encodeNativeFrame(Picture.create(48, 64, ColorSpace.RGB));
        }
        encoder.finish();
        // The shadow retriever reports only metadata added here, so the clip's width and height
        // are registered by hand.
        ShadowMediaMetadataRetriever.addMetadata(tall.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "48");
        ShadowMediaMetadataRetriever.addMetadata(tall.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
        SocialTestSupport.Result<File> cut = new SocialTestSupport.Result<>();
        VideoController.getInstance().cropVideoWithOffset(AppFlow.signUp("Ida").getLoginAccount(), tall.getPath(), 0, 2000, 80, cut, null);
        assertNull(cut.await().error);
        Picture first = FrameGrab.createFrameGrab(NIOUtils.readableChannel(cut.next)).getNativeFrame();
        // The cut must come out as a 480 × 480 square even though the source is 48 × 64.
        assertEquals(480, first.getWidth());
        assertEquals(480, first.getHeight());
    }

    @Test
    public void theCamerasSoundsButtonOpensTheVoicesList() throws Exception {
        PhotoMainActivity camera = PhotoShareFlowTest.openCamera(AppFlow.signUp("Fay"));
        MediaDevices.tap(camera.findViewById(R.id.sounds));
        await(() -> camera.findViewById(R.id.funny_voice_recycler_view) != null);
        // its first row: no voice, marked as chosen
        View first = MediaDevices.cell((RecyclerView) camera.findViewById(R.id.funny_voice_recycler_view), 0);
        TextView name = (TextView) first.findViewById(R.id.name);
        assertEquals(camera.getString(R.string.pet_text_1072), name.getText().toString());
        // The no-voice row must be shown in the chosen colour.
        assertEquals(camera.getResources().getColor(R.color.vi), name.getCurrentTextColor());
        AppFlow.seeLaidOut(camera, R.id.funny_voice_recycler_view);
    }

    /** The small recorder, opened from a chat's add panel, hands its clip to the chat. */
    @Test
    public void theSmallRecorderDropsATooShortTakeAndHandsOnALongerOne() throws Exception {
        // the chat bar's add panel opens it: Gus chats with Hal, whom he follows
        OtherPhone hal = ChatFlow.user("Hal");
        AccountManager.getInstance().clearLoginAccount();
        MessagingServices.start((PetstarApplication) RuntimeEnvironment.getApplication());
        // The try/finally stops messaging and settles the chat even when an assertion fails, so
        // later tests do not inherit a running service.
        try {
            recordInTheChat(hal);
        } finally {
            MessagingServices.stop((PetstarApplication) RuntimeEnvironment.getApplication());
            ChatFlow.settle();
        }
    }

    private void recordInTheChat(OtherPhone hal) throws Exception {
        MainActivity main = AppFlow.signUp("Gus");
        ChatFlow.follow(hal);
        UserMessageActivity chat = ChatFlow.chatWithFollowed(ChatFlow.messages(main), "Hal");
        // These ids come from the petstar R, named in full because the R imported at the top is a
        // different package's.
        chat.findViewById(callara.client.android.petstar.R.id.add_btn).performClick();
        chat.findViewById(callara.client.android.petstar.R.id.add_video).performClick();
        final FloatRecordActivity recorder = next(FloatRecordActivity.class);
        surfaceUp((SurfaceView) recorder.findViewById(R.id.record_preview));
        View controller = recorder.findViewById(R.id.controller);
        hold(controller, 600);
        TextView status = (TextView) recorder.findViewById(R.id.status_txt);
        // A 600 ms take is refused: the status text shows this message and the recorder stays
        // open.
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(recorder.getString(R.string.pet_text_828), status.getText().toString());
        assertFalse(recorder.isFinishing());

        hold(controller, 1500);
        // A 1500 ms take is accepted, and the recorder finishes with it.
        assertTrue(recorder.isFinishing());
        // the clip (its recorded frames) goes back to the chat, which sends it as a video (PrivateChatTest)
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        // The result is accepted only if its data string begins with "concat:".
        assertTrue(shadowOf(recorder).getResultIntent().getStringExtra(FloatRecordActivity.RESULT_DATA).startsWith("concat:"));
    }
}
