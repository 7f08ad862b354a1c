/*
 * Checks the private chat between Ann on this phone and Bob on an OtherPhone socket. annAndBob
 * starts StubServer and messaging, signs Ann up and makes her follow Bob, and each test then opens
 * the chat from the messages screen and checks what Bob's socket receives and what Ann's rows
 * show. Screens started for a result are completed by hand: result() pops the pending start from
 * the caller and feeds it the callee's code and data. MediaDevices supplies the pictures, the
 * sound file and the camera frames. After each test messaging is stopped, so no socket carries
 * over.
 */
package callara.client.android.petstar.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.FaceBean;
import callara.client.android.library.bean.FaceDetailBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.FaceController;
import callara.client.android.library.controller.SocialTestSupport;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.message.MessagingServices;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.media.MediaDevices;
import callara.client.android.media.gallery.MultiMediaSelectorActivity;
import callara.client.android.media.video.record.FloatRecordActivity;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.face.map.MapFacePageView;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.message.bar.AudioRecordView;
import callara.client.android.petstar.ui.person.me.MyPetListActivity;
import callara.client.android.petstar.ui.users.ForwardContactsActivity;
import callara.client.android.petstar.ui.users.ForwardMessageUsersListActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import stubserver.CommonEndpoints;
import stubserver.SocialEndpoints;
import stubserver.StubServer;

import static callara.client.android.petstar.ui.message.ChatFlow.awaitRow;
import static callara.client.android.petstar.ui.message.ChatFlow.laidOut;
import static callara.client.android.petstar.ui.message.ChatFlow.messageList;
import static callara.client.android.petstar.ui.message.ChatFlow.row;
import static callara.client.android.petstar.ui.message.ChatFlow.send;
import static callara.client.android.petstar.ui.shares.PicturesShowTest.awaitDrawn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat between two users: Ann on this phone opens it from the me tab's messages (contacts,
 * the users she follows), Bob is on his own phone (a socket of his account). What one sends shows
 * on the other's side.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class, shadows = MediaDevices.PictureCamera.class)
public class PrivateChatTest {
    /**
     * Bob's phone, set by annAndBob and also directly in aStickerDrawsOnAPhoneWithoutItsPack,
     * which never connects it.
     */
    private OtherPhone mBob;
    private MainActivity mMain;

    @Before
    public void freshEventDelivery() throws Exception {
        AppFlow.freshEventDelivery();
    }

    @After
    public void stopMessaging() throws Exception {
        MessagingServices.stop((PetstarApplication) RuntimeEnvironment.getApplication());
        ChatFlow.settle();
    }

    /** Bob has an account on his phone; Ann signs up on this one and follows him. */
    private void annAndBob() throws Exception {
        // Messaging starts before Ann signs up so her socket is live. Bob connects after she signs
        // up, then she follows him.
        StubServer.start();
        mBob = ChatFlow.user("Bob");
        AccountManager.getInstance().clearLoginAccount();
        MessagingServices.start((PetstarApplication) RuntimeEnvironment.getApplication());
        mMain = AppFlow.signUp("Ann");
        mBob.connect();
        ChatFlow.follow(mBob);
    }

    private void awaitReceived(final OtherPhone phone, final int count) throws Exception {
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The check is at least count, so messages that arrive later do not stall the
                // wait.
                return phone.received.size() >= count;
            }
        });
    }

    /** The last row of the chat once it has this many rows. */
    private static View lastRow(final RecyclerView list, final int rows) throws Exception {
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return laidOut(list).getAdapter().getItemCount() >= rows;
            }
        });
        // The last laid-out child is the newest row only while the list shows its end.
        return laidOut(list).getChildAt(list.getChildCount() - 1);
    }

    private static void openAddPanel(UserMessageActivity chat, int entry) throws Exception {
        Thread.sleep(700); // the panel's entries share one fast-click guard
        chat.findViewById(R.id.add_btn).performClick();
        chat.findViewById(entry).performClick();
    }

    /** Hands a screen's result back to the chat that started it. */
    private static void result(Activity caller, int resultCode, Intent data) {
        // The pending start is popped, and its intent is handed back, so the result reaches the
        // caller's handler for that start.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).receiveResult(started.intent, resultCode, data);
    }

    private static void result(Activity caller, Activity callee) {
        // Passes on whatever code and data the finished screen set.
        result(caller, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    private static Intent picked(File... files) {
        ArrayList<String> paths = new ArrayList<>();
        for (File file : files) {
            paths.add(file.getPath());
        }
        // The selector returns its choice as a list of paths under EXTRA_RESULT.
        return new Intent().putStringArrayListExtra(MultiMediaSelectorActivity.EXTRA_RESULT, paths);
    }

    @Test
    public void textsGoBothWaysButAnEmptyOneIsNotSent() throws Exception {
        annAndBob();
        UserMessageActivity chat = ChatFlow.chatWithFollowed(ChatFlow.messages(mMain), "Bob");
        final RecyclerView list = messageList(chat);

        // blanks are no message: the button turns the bar to voice input instead
        send(chat, "   ");
        // Sending blanks turned the bar into voice input, hiding the edit field.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.message_input_voice).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.message_edit).getVisibility());
        // voice_input_text switches the bar back to the text field.
        chat.findViewById(R.id.voice_input_text).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.message_edit).getVisibility());

        send(chat, "hello bob");
        send(chat, "see you at the park");
        awaitReceived(mBob, 2);
        // each goes out on its own (the app's send threads), so they may arrive either way round
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("hello bob", "see you at the park")), new java.util.HashSet<>(
                java.util.Arrays.asList(mBob.received.get(0).get("content").getAsString(), mBob.received.get(1).get("content").getAsString())));
        // Exactly two arrive: the blank text was not sent.
        assertEquals(2, mBob.received.size());
        // Each pushed body carries its sender, so the nickname is Ann's.
        assertEquals("Ann", mBob.received.get(0).getAsJsonObject("user").get("nickName").getAsString());
        // delivered: no longer marked as being sent
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View sent = row(list, "see you at the park");
                // The spinner on the sent row disappears once the message is delivered.
                return sent != null && sent.findViewById(R.id.progressBar).getVisibility() == View.GONE;
            }
        });

        // Bob answers from his phone: it shows in Ann's open chat
        mBob.sendText(AccountManager.getInstance().getLoginAccount().getUid(), "hi ann");
        View answer = awaitRow(list, "hi ann");
        // A received row never shows the mark to send again.
        assertEquals(View.GONE, answer.findViewById(R.id.retry).getVisibility());
        assertEquals("Bob", ((callara.client.android.uilibrary.title.TitleBar) chat.findViewById(R.id.titleBar)).getTitleView().getText().toString());
    }

    /**
     * Holds the chat bar's talk button for the given time while Ann speaks: the phone's microphone
     * (Robolectric's recorder writes nothing) fills the recorder's output file with some sound.
     */
    private static void talk(UserMessageActivity chat, int seconds) throws Exception {
        View button = chat.findViewById(R.id.message_input_voice);
        // Touch down starts recording. The recorder is private to AudioRecordView, so it is read
        // through reflection to find its output file.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Field recorder = AudioRecordView.class.getDeclaredField("mRecorder");
        recorder.setAccessible(true);
        MediaRecorder microphone = (MediaRecorder) recorder.get(chat.findViewById(R.id.audioRecordView));
        try (FileOutputStream out = new FileOutputStream(shadowOf(microphone).getOutputPath())) {
            // Writes a six-byte header and 320 zero bytes, so the voice file is not empty.
            out.write("#!AMR\n".getBytes("US-ASCII"));
            out.write(new byte[320]);
        }
        // Moves the clock forward by the seconds held, so the recorded length comes out as that
        // number. For 3 it is sent as "time":"3" and the row shows 3''.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void aPictureAndAVoiceFromTheBar() throws Exception {
        MediaDevices.setUp();
        annAndBob();
        UserMessageActivity chat = ChatFlow.chatWithFollowed(ChatFlow.messages(mMain), "Bob");
        RecyclerView list = messageList(chat);

        // a picture from the gallery picker
        File cat = MediaDevices.addPicture("cat.jpg", MediaDevices.red());
        openAddPanel(chat, R.id.add_picture);
        // The add_picture click started the picker, and its result is delivered as if the cat
        // picture were chosen.
        result(chat, Activity.RESULT_OK, picked(cat));
        awaitReceived(mBob, 1);
        JsonObject picture = mBob.received.get(0);
        assertEquals(2, picture.get("type").getAsInt());
        // The attachment downloaded from the server has the file's exact size.
        assertEquals(cat.length(), MediaDevices.downloadedSize(picture.get("attachment").getAsString()));

        // a voice: held for 3 seconds, sent with its length
        chat.findViewById(R.id.voice_input_text).performClick();
        talk(chat, 3);
        awaitReceived(mBob, 2);
        JsonObject voice = mBob.received.get(1);
        assertEquals(3, voice.get("type").getAsInt());
        assertTrue(voice.get("content").getAsString().contains("\"time\":\"3\""));
        awaitRow(list, "3''");

    }

    /** Waits for the last row sent to be delivered: neither marked to send again nor spinning. */
    private static void awaitDelivered(final RecyclerView list) throws Exception {
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A sent row has the small circle view, and it counts as delivered only when both
                // its mark and its spinner are gone.
                View last = laidOut(list).getChildAt(list.getChildCount() - 1);
                return last.findViewById(R.id.smallCircleProgressBar) != null && last.findViewById(R.id.retry).getVisibility() == View.GONE
                        && last.findViewById(R.id.progressBar).getVisibility() == View.GONE;
            }
        });
    }

    /**
     * Ann holds the small recorder's button for 1.6 s while the camera sends its 25 frames a second;
     * returns the frames sent.
     */
    private static int record(FloatRecordActivity recorder) throws Exception {
        SurfaceView preview = (SurfaceView) recorder.findViewById(R.id.record_preview);
        // Tells the preview's surface callbacks that the surface now exists, as a real display
        // would.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        View button = recorder.findViewById(R.id.controller);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        int frames = 0;
        // Each pass catches up to floor(held * 25 / 1000) + 1 frames. At held 200 ms that is 6
        // frames, and a last pass near 1590 ms leaves 40, which is about 1.6 s at 25 a second.
        for (long start = System.currentTimeMillis(), held = 0; held < 1600; held = System.currentTimeMillis() - start) {
            for (; frames <= held * 25 / 1000; frames++) {
                assertTrue(MediaDevices.PictureCamera.frame());
            }
            // Polling every 20 ms keeps the frames close to the clock.
            Thread.sleep(20);
        }
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        return frames;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aVideoFromTheSmallRecorderGoesAsAnMp4() throws Exception {
        MediaDevices.setUp();
        annAndBob();
        UserMessageActivity chat = ChatFlow.chatWithFollowed(ChatFlow.messages(mMain), "Bob");
        final RecyclerView list = messageList(chat);
        openAddPanel(chat, R.id.add_video);
        FloatRecordActivity recorder = AppFlow.next(FloatRecordActivity.class);
        int frames = record(recorder);
        // Releasing the button finishes the recorder with its result set.
        assertTrue(recorder.isFinishing());
        result(chat, recorder);

        // the clip's frames, encoded by the engine, reach Bob as a video of as many frames
        awaitReceived(mBob, 1);
        JsonObject video = mBob.received.get(0);
        // A video arrives with type 4, and its content's url equals the attachment.
        assertEquals(4, video.get("type").getAsInt());
        assertEquals(video.get("attachment").getAsString(), video.getAsJsonObject("content").get("url").getAsString());
        File mp4 = File.createTempFile("video", ".mp4");
        mp4.deleteOnExit();
        FileUtils.copyURLToFile(new URL(video.get("attachment").getAsString()), mp4);
        FrameGrab grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(mp4));
        // The encoded length must match the frames sent at 25 a second within 0.05 s, for example
        // 40 frames make 1.6 s.
        assertEquals(frames / 25.0, grab.getVideoTrack().getMeta().getTotalDuration(), 0.05);
        assertEquals(320, grab.getNativeFrame().getWidth());
        // with its thumb: a JPEG of the first frame, whose camera bytes are all 0 (NV21: Y, U and V 0 are RGB 0, 135, 0)
        byte[] thumb = IOUtils.toByteArray(new URL(video.getAsJsonObject("content").get("thumb").getAsString()));
        assertEquals(0xFFD8, (thumb[0] & 0xff) << 8 | thumb[1] & 0xff); // JPEG's start of image
        // One pixel of the thumb is compared channel by channel, each within 8.
        int rgb = ImageIO.read(new ByteArrayInputStream(thumb)).getRGB(160, 120);
        assertEquals(0, rgb >> 16 & 0xff, 8);
        assertEquals(135, rgb >> 8 & 0xff, 8);
        assertEquals(0, rgb & 0xff, 8);
        // Ann's row: delivered, not marked to send again
        awaitDelivered(list);

        // Bob sends it back: Ann's bubble of it draws its thumb before it plays
        int rows = list.getAdapter().getItemCount();
        // Bob sends the same content and attachment back, with the thumbBackup field removed from
        // the content.
        video.getAsJsonObject("content").remove("thumbBackup");
        mBob.send(AccountManager.getInstance().getLoginAccount().getUid(), 4, video.get("content"), video.get("attachment").getAsString());
        View bubble = lastRow(list, rows + 1).findViewById(R.id.content);
        // Waits until Ann's bubble has drawn the thumb in the colour found in the JPEG above.
        awaitDrawn((SimpleDraweeView) bubble.findViewById(R.id.thumb), Color.rgb(0, 135, 0));
        // a tap on it opens its preview: the video on a screen that closes at a tap anywhere
        Thread.sleep(700);
        bubble.performClick();
        VideoMessagePreviewActivity preview = AppFlow.next(VideoMessagePreviewActivity.class);
        ShadowLooper.idleMainLooper();
        View root = preview.findViewById(R.id.root), shown = preview.findViewById(R.id.videoview);
        // The preview must fill the content area, with the video shown inside it and not below its
        // bottom.
        int screen = preview.findViewById(android.R.id.content).getHeight();
        assertTrue(screen + " " + root.getHeight() + " " + shown.getHeight() + " at " + shown.getTop(), screen > 0 && root.getHeight() == screen
                && shown.isShown() && shown.getHeight() > 0 && shown.getBottom() <= screen);
        // A tap anywhere on the root closes the preview.
        root.performClick();
        assertTrue(preview.isFinishing());
    }

    /** A sticker pack Ann got from the sticker center, unpacked on her phone. */
    private static void stickerPack() throws Exception {
        // The pack is registered with the server, and a zip holding one 60 by 60 PNG at
        // packId/11.png is served as its download. That entry's name is the picId the sent sticker
        // carries.
        JsonObject pack = SocialEndpoints.o("name", "Cats", "gold", 0);
        long packId = SocialEndpoints.get().addFacePack(pack);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(packId + "/11.png"));
            out.write(MediaDevices.picture(60, 60, 0xFF00AA00, Bitmap.CompressFormat.PNG));
            out.closeEntry();
        }
        pack.addProperty("downloadUrl", CommonEndpoints.get().addFile("cats.zip", zip.toByteArray()));
        // Robolectric starts no services: FileDownloader's own one is started here
        AppFlow.startDownloader();
        SocialTestSupport.Result<FaceDetailBean> detail = new SocialTestSupport.Result<>();
        FaceController.getInstance().getFaceDetail(AccountManager.getInstance().getLoginAccount(), false, packId, detail);
        FaceBean face = detail.get().mapsInfo;
        SocialTestSupport.Result<Boolean> had = new SocialTestSupport.Result<>();
        FaceController.getInstance().buyFace(AccountManager.getInstance().getLoginAccount(), face, had);
        had.get();
        // No callback is given, so the end of the download is found by polling the account's face
        // list.
        FaceController.getInstance().downloadFace(AccountManager.getInstance().getLoginAccount(), face, null);
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !AccountManager.getInstance().getLoginAccount().getFaceMapStoreManager().getFaceSourceList().isEmpty();
            }
        });
    }

    /** Sends the pack's sticker from the chat bar's face panel. */
    private static void sendSticker(UserMessageActivity chat) {
        chat.findViewById(R.id.face_btn).performClick();
        // The panel is searched for the view whose text is "1", and for the first sticker of the
        // first list in the MapFacePageView it holds.
        View panel = chat.findViewById(R.id.message_bar_panel_layout);
        ChatFlow.text(panel, "1").performClick();
        MapFacePageView page = facePage(panel);
        assertEquals(View.VISIBLE, page.getVisibility());
        laidOut((RecyclerView) page.getChildAt(0)).getChildAt(0).performClick();
    }

    /**
     * Depth-first search that returns the first MapFacePageView in the view tree, or null if there
     * is none.
     */
    private static MapFacePageView facePage(View view) {
        if (view instanceof MapFacePageView) {
            return (MapFacePageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MapFacePageView page = facePage(((ViewGroup) view).getChildAt(i));
                if (page != null) {
                    return page;
                }
            }
        }
        return null;
    }

    @Test
    public void aStickerAndAPetCardFromThePanels() throws Exception {
        annAndBob();
        stickerPack();
        UserMessageActivity chat = ChatFlow.chatWithFollowed(ChatFlow.messages(mMain), "Bob");

        // the face panel has the emoji tab and the pack's tab; the pack's picture is sent
        sendSticker(chat);
        awaitReceived(mBob, 1);
        JsonObject sticker = mBob.received.get(0);
        // A sticker arrives with type 9, and its picId is the PNG's name inside the zip.
        assertEquals(9, sticker.get("type").getAsInt());
        assertEquals(11, sticker.getAsJsonObject("content").get("picId").getAsInt());

        // a pet card: the pet chosen in the pet list goes as a card with its name
        openAddPanel(chat, R.id.add_pet_card);
        // peek leaves the start pending, so result() can still pop it.
        ShadowActivity.IntentForResult choose = shadowOf(chat).peekNextStartedActivityForResult();
        assertEquals(MyPetListActivity.class.getName(), choose.intent.getComponent().getClassName());
        PetBean mimi = new PetBean();
        mimi.id = 77;
        // The pet's uid is Ann's, so her card is titled pet_text_1246 as her own pet.
        mimi.uid = AccountManager.getInstance().getLoginAccount().getUid();
        mimi.name = "Mimi";
        result(chat, Activity.RESULT_OK, new Intent().putExtra(MyPetListActivity.RESULT_NAME_FROM_CHOOSE, mimi));
        awaitReceived(mBob, 2);
        JsonObject card = mBob.received.get(1);
        // A pet card arrives with type 7 and the pet's name.
        assertEquals(7, card.get("type").getAsInt());
        assertEquals("Mimi", card.getAsJsonObject("content").get("name").getAsString());
        View row = awaitRow(messageList(chat), "Mimi");
        // Ann's own pet: the card says so
        assertEquals(PetStringUtil.getString(R.string.pet_text_1246), ((TextView) row.findViewById(R.id.title)).getText().toString());
    }

    /** Bob has not taken the pack: Ann's sticker, sent while his phone is off, draws on it (this phone, Ann logged out). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aStickerDrawsOnAPhoneWithoutItsPack() throws Exception {
        StubServer.start();
        mBob = ChatFlow.user("Bob");
        AccountManager.getInstance().clearLoginAccount();
        // Bob never connects: his phone is off while Ann sends the sticker.
        MessagingServices.start((PetstarApplication) RuntimeEnvironment.getApplication());
        mMain = AppFlow.signUp("Ann");
        ChatFlow.follow(mBob);
        stickerPack();
        UserMessageActivity chat = ChatFlow.chatWithFollowed(ChatFlow.messages(mMain), "Bob");
        sendSticker(chat);
        final RecyclerView sent = messageList(chat);
        AppFlow.await(() -> {
            View last = laidOut(sent).getChildAt(sent.getChildCount() - 1);
            // The sticker is sent once its row shows a drawn picture with no spinner and no mark
            // to send again.
            return last != null && last.findViewById(R.id.content) instanceof SimpleDraweeView
                    && last.findViewById(R.id.progressBar).getVisibility() == View.GONE && last.findViewById(R.id.retry).getVisibility() == View.GONE;
        });
        chat.finish();

        // Built while Ann is still logged in so it captures her account and session. It is never
        // connected and serves only so Bob can follow her.
        OtherPhone ann = new OtherPhone(AccountManager.getInstance().getLoginAccount());
        MessagingServices.stop((PetstarApplication) RuntimeEnvironment.getApplication());
        ChatFlow.logIn(mBob.account.getUserName());
        ChatFlow.follow(ann);
        // Messaging restarts as Bob on this phone, without the pack, and his chat with Ann must
        // still draw the sticker's green.
        MessagingServices.start((PetstarApplication) RuntimeEnvironment.getApplication());
        RecyclerView list = messageList(ChatFlow.chatWithFollowed(ChatFlow.messages(mMain), "Ann"));
        awaitDrawn((SimpleDraweeView) lastRow(list, 1).findViewById(R.id.content), 0xFF00AA00);
    }

    @Test
    public void aPictureThatFailedIsSentAgainFromItsRow() throws Exception {
        annAndBob();
        final UserMessageActivity chat = ChatFlow.chatWithFollowed(ChatFlow.messages(mMain), "Bob");
        final RecyclerView list = messageList(chat);
        // the picture is gone from the phone by the time it is sent (its card was taken out)
        File gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dog.jpg");
        openAddPanel(chat, R.id.add_picture);
        result(chat, Activity.RESULT_OK, picked(gone));
        final View[] retry = new View[1];
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View last = laidOut(list).getChildAt(list.getChildCount() - 1);
                retry[0] = last.findViewById(R.id.retry);
                return last.findViewById(R.id.smallCircleProgressBar) != null && retry[0].getVisibility() == View.VISIBLE;
            }
        });
        // The row count is kept to show that sending again reuses the failed row.
        int rows = list.getAdapter().getItemCount();

        // the card is back: tapping the mark and confirming sends it again, in the same place
        try (FileOutputStream out = new FileOutputStream(gone)) {
            // The file now exists as a 64 by 48 JPEG, so the second attempt has something to
            // upload.
            out.write(MediaDevices.picture(64, 48, 0xFF0000FF, Bitmap.CompressFormat.JPEG));
        }
        retry[0].performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        awaitReceived(mBob, 1);
        assertEquals(2, mBob.received.get(0).get("type").getAsInt());
        assertEquals(gone.length(), MediaDevices.downloadedSize(mBob.received.get(0).get("attachment").getAsString()));
        awaitDelivered(list);
        // Sending again added no row.
        assertEquals(rows, list.getAdapter().getItemCount());
    }

    @Test
    public void aTextIsForwardedOnlyWithAnAvatarAndDeletedFromTheChat() throws Exception {
        StubServer.start();
        OtherPhone cid = ChatFlow.user("Cid");
        annAndBob();
        cid.connect();
        ChatFlow.follow(cid);
        UserMessageActivity chat = ChatFlow.chatWithFollowed(ChatFlow.messages(mMain), "Bob");
        send(chat, "the park at five");
        View text = awaitRow(messageList(chat), "the park at five").findViewById(R.id.content);

        // without an avatar the forward asks for one first
        while (shadowOf(chat).getNextStartedActivityForResult() != null) {
            // the screens started so far
        }
        text.performLongClick();
        MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The long-press menu has three items. Item 1 forwards and item 2 deletes.
        assertEquals(3, menu.getItems().size());
        menu.onItemSelected(menu, new View(chat), 1, menu.getItems().get(1), false);
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(PetStringUtil.getString(R.string.intercept_avatar_tip), ask.getContentView().getText().toString());
        // Without an avatar, forwarding only asks for one and starts no screen.
        assertNull(shadowOf(chat).getNextStartedActivityForResult());
        ask.dismiss();

        String avatar = CommonEndpoints.get().addFile("ann.jpg", MediaDevices.picture(64, 64, 0xFFFFCC00, Bitmap.CompressFormat.JPEG));
        SocialTestSupport.Result<Boolean> updated = new SocialTestSupport.Result<>();
        // Once the avatar is set, the same menu item goes on to the forward screens.
        UserController.getInstance().updateAccountInfo(AccountManager.getInstance().getLoginAccount(), "Ann", avatar, 2, updated);
        updated.get();
        text.performLongClick();
        menu = (MaterialDialog) ShadowDialog.getLatestDialog();
        menu.onItemSelected(menu, new View(chat), 1, menu.getItems().get(1), false);
        ForwardContactsActivity forward = AppFlow.next(ForwardContactsActivity.class);
        android.widget.ListView recent = (android.widget.ListView) forward.findViewById(R.id.search_listview);
        // The first row of the recent list is built through its adapter, and its followed-users
        // part opens the list of users Ann follows.
        recent.getAdapter().getView(0, null, recent).findViewById(R.id.attention_user_layout).performClick();
        ForwardMessageUsersListActivity followed = AppFlow.next(ForwardMessageUsersListActivity.class);
        awaitRow((RecyclerView) followed.findViewById(R.id.users_recycler_view), "Cid").performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("the park at five", confirm.getContentView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        // Results go back along the chain: followed list, then forward screen, then the chat.
        result(forward, followed);
        result(chat, forward);
        awaitReceived(cid, 1);
        assertEquals("the park at five", cid.received.get(0).get("content").getAsString());
        // the chat with Cid opens with it
        UserMessageActivity cidChat = AppFlow.next(UserMessageActivity.class);
        awaitRow(messageList(cidChat), "the park at five");
        awaitReceived(mBob, 1);
        ChatFlow.idle(500);
        // After an idle Bob still has only the one text, so the forward went to Cid alone.
        assertEquals(1, mBob.received.size());

        // deleted from the chat with Bob: gone from the screen and the phone's store
        Thread.sleep(700);
        final RecyclerView list = messageList(chat);
        row(list, "the park at five").findViewById(R.id.content).performLongClick();
        menu = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Item 2 deletes the message from the chat.
        menu.onItemSelected(menu, new View(chat), 2, menu.getItems().get(2), false);
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(list, "the park at five") == null;
            }
        });
        // The store no longer has a last message with Bob.
        assertNull(AccountManager.getInstance().getLoginAccount().getDBStoreManager().getMessageDBStore().getLastMessage(1, mBob.account.getUid()));
        assertFalse(chat.isFinishing());
    }

    @Test
    public void aForwardSearchAmongFollowedUsersFindsOnlyThem() throws Exception {
        StubServer.start();
        OtherPhone cid = ChatFlow.user("Cid");
        // Cindy also matches "Ci", but Ann does not follow her.
        ChatFlow.user("Cindy");
        annAndBob();
        cid.connect();
        ChatFlow.follow(cid);
        String avatar = CommonEndpoints.get().addFile("ann.jpg", MediaDevices.picture(64, 64, 0xFFFFCC00, Bitmap.CompressFormat.JPEG));
        SocialTestSupport.Result<Boolean> updated = new SocialTestSupport.Result<>();
        UserController.getInstance().updateAccountInfo(AccountManager.getInstance().getLoginAccount(), "Ann", avatar, 2, updated);
        updated.get();
        UserMessageActivity chat = ChatFlow.chatWithFollowed(ChatFlow.messages(mMain), "Bob");
        send(chat, "bring the ball");
        awaitRow(messageList(chat), "bring the ball").findViewById(R.id.content).performLongClick();
        MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
        menu.onItemSelected(menu, new View(chat), 1, menu.getItems().get(1), false);
        ForwardContactsActivity forward = AppFlow.next(ForwardContactsActivity.class);
        android.widget.ListView recent = (android.widget.ListView) forward.findViewById(R.id.search_listview);
        recent.getAdapter().getView(0, null, recent).findViewById(R.id.attention_user_layout).performClick();
        ForwardMessageUsersListActivity followed = AppFlow.next(ForwardMessageUsersListActivity.class);
        followed.findViewById(R.id.search_view).performClick();
        callara.client.android.petstar.ui.users.ForwardMessageSearchUserByTypeActivity search =
                AppFlow.next(callara.client.android.petstar.ui.users.ForwardMessageSearchUserByTypeActivity.class);
        // both nicknames match, but only Cid is followed
        AppFlow.type(search, R.id.search_edit, "Ci");
        RecyclerView found = (RecyclerView) search.findViewById(R.id.search_result_listview);
        awaitRow(found, "Cid");
        ChatFlow.idle(500);
        // After the idle the search still lists only Cid.
        assertEquals(1, found.getAdapter().getItemCount());
        awaitRow(found, "Cid").performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Closing the search with its result also finishes the followed list, and the results then
        // pass back to the forward screen and the chat.
        result(followed, search);
        assertTrue(followed.isFinishing());
        result(forward, followed);
        result(chat, forward);
        awaitReceived(cid, 1);
        assertEquals("bring the ball", cid.received.get(0).get("content").getAsString());
    }
}
