package callara.client.android.media.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.message.MessagingServices;
import callara.client.android.media.MediaDevices;
import callara.client.android.media.gallery.MultiMediaSelectorActivity;
import callara.client.android.media.video.crop.CropVideoActivity;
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

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;
import yourpet.client.android.R;

import static callara.client.android.petstar.AppFlow.await;
import static callara.client.android.petstar.AppFlow.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video share: recorded in parts with the camera (too short a clip is refused) or picked from
 * the gallery and cut, then published with its thumbnail. The native encoder is a stand-in that
 * cannot encode, and the record and crop screens say so; to publish, the crop's result (the clip
 * and its thumbnail, as the encoder would give them) is handed to the recorder. All from the show
 * tab's publish button, its video entry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class, shadows = MediaDevices.PictureCamera.class)
public class VideoFlowTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        MediaDevices.setUp();
    }

    /** The preview surface comes up, as the window gives it to the screen. */
    static void surfaceUp(SurfaceView view) {
        SurfaceHolder holder = view.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /** Holds the record button for the given time while the camera sends frames. */
    static void hold(View button, long millis) throws Exception {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            assertTrue(MediaDevices.PictureCamera.frame(new byte[480 * 480 * 3 / 2]));
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return true;
                }
            });
            Thread.sleep(100);
        }
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The show tab's publish button, then its video entry: the recorder. */
    static RecordMainActivity recorder(MainActivity main) throws Exception {
        View show = ShowFlow.showTabLoaded(main).getView();
        ShowFlow.avatar(main.getLoginAccount());
        MediaDevices.tap(show.findViewById(R.id.title_bar_right));
        MediaDevices.tap(show.findViewById(R.id.video_icon));
        return next(RecordMainActivity.class);
    }

    @Test
    public void recordTwoPartsAndTheRecorderSaysItCannotEncode() throws Exception {
        MainActivity main = AppFlow.signUp("Dan");
        final RecordMainActivity record = recorder(main);
        surfaceUp((SurfaceView) record.findViewById(R.id.record_preview));
        hold(record.findViewById(R.id.record), 1200);
        record.findViewById(R.id.done).performClick();
        assertEquals(record.getString(R.string.pet_text_2170), ShadowToast.getTextOfLatestToast());
        hold(record.findViewById(R.id.record), 2000);
        Thread.sleep(700);
        record.findViewById(R.id.done).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return record.isFinishing();
            }
        });
        assertEquals(record.getString(R.string.record_video_transcoding_faild), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickAVideoAndTheCropSaysItCannotEncode() throws Exception {
        MediaDevices.addVideo("short.mp4", 2000);
        File walk = MediaDevices.addVideo("walk.mp4", 5000);
        MainActivity main = AppFlow.signUp("Eve");
        RecordMainActivity record = recorder(main);
        record.findViewById(R.id.select).performClick();
        final MultiMediaSelectorActivity gallery = next(MultiMediaSelectorActivity.class);
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.media_grid);
        MediaDevices.cell(grid, 1).performClick();
        assertEquals(gallery.getString(R.string.pet_text_2020), ShadowToast.getTextOfLatestToast());
        MediaDevices.tap(MediaDevices.cell(grid, 0));
        assertTrue(gallery.isFinishing());
        shadowOf(record).receiveResult(shadowOf(record).getNextStartedActivityForResult().intent,
                shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(walk.getPath())),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        final CropVideoActivity crop = next(CropVideoActivity.class);
        TextureView video = (TextureView) crop.findViewById(R.id.videoView);
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 320);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        crop.findViewById(R.id.switch_mode).performClick();
        crop.findViewById(R.id.done).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return crop.getString(R.string.exception_getdata_fail).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void publishAVideoWithItsThumbnail() throws Exception {
        File walk = MediaDevices.addVideo("walk.mp4", 5000);
        File thumb = MediaDevices.addPicture("walk.jpg", MediaDevices.red());
        MainActivity main = AppFlow.signUp("Fay");
        RecordMainActivity record = recorder(main);
        record.findViewById(R.id.select).performClick();
        MultiMediaSelectorActivity gallery = next(MultiMediaSelectorActivity.class);
        MediaDevices.tap(MediaDevices.cell((RecyclerView) gallery.findViewById(R.id.media_grid), 0));
        shadowOf(record).receiveResult(gallery.getIntent(), shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        Intent crop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CropVideoActivity.class.getName(), crop.getComponent().getClassName());
        shadowOf(record).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("uri", Uri.fromFile(walk).toString()).putExtra("thumb", Uri.fromFile(thumb).toString()));
        MediaDevices.publish(next(SharePublishActivity.class), "Our walk");

        List<ShareBean> shares = MediaDevices.userShares(main.getLoginAccount());
        assertEquals(1, shares.size());
        assertEquals(3, shares.get(0).type);
        assertEquals("Our walk", shares.get(0).content);
        assertEquals(walk.length(), MediaDevices.downloadedSize(shares.get(0).url));
        assertEquals(thumb.length(), MediaDevices.downloadedSize(shares.get(0).attachment));
    }

    /** The small recorder, opened from a chat's add panel, hands its clip to the chat. */
    @Test
    public void theSmallRecorderDropsATooShortTakeAndHandsOnALongerOne() throws Exception {
        // the chat bar's add panel opens it: Gus chats with Hal, whom he follows
        OtherPhone hal = ChatFlow.user("Hal");
        AccountManager.getInstance().clearLoginAccount();
        MessagingServices.start((PetstarApplication) RuntimeEnvironment.getApplication());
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
        chat.findViewById(callara.client.android.petstar.R.id.add_btn).performClick();
        chat.findViewById(callara.client.android.petstar.R.id.add_video).performClick();
        final FloatRecordActivity recorder = next(FloatRecordActivity.class);
        surfaceUp((SurfaceView) recorder.findViewById(R.id.record_preview));
        View controller = recorder.findViewById(R.id.controller);
        hold(controller, 600);
        TextView status = (TextView) recorder.findViewById(R.id.status_txt);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(recorder.getString(R.string.pet_text_828), status.getText().toString());
        assertFalse(recorder.isFinishing());

        hold(controller, 1500);
        assertTrue(recorder.isFinishing());
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent,
                shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        // the clip (its recorded frames) becomes the chat's video message; the stand-in encoder
        // cannot make a video file of it, so it stays in the chat marked to send again
        final long halUid = hal.account.getUid();
        final MessageModel[] video = new MessageModel[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                video[0] = AccountManager.getInstance().getLoginAccount().getDBStoreManager().getMessageDBStore().getLastMessage(1, halUid);
                return video[0] != null && video[0].getType() == 4 && video[0].getStatus() == -1;
            }
        });
        String clip = Uri.parse(video[0].getAttachment()).getPath();
        assertTrue(clip, clip.contains("concat:"));
        String[] parts = clip.substring(clip.indexOf("concat:") + "concat:".length()).split("\\|");
        assertEquals(1, parts.length);
        assertTrue(new File(parts[0]).length() > 0);
        assertTrue(hal.received.isEmpty());
    }
}
