/*
 * Replaces the phone's camera, video player and MediaStore gallery under Robolectric, and holds
 * the helpers the media tests share: making pictures and videos, finding and tapping grid cells,
 * publishing a share and reading the user's shares back. setUp must run first in each test. It
 * resets the static state that the camera shadow and the gallery keep across tests, and it
 * registers the gallery under the "media" authority so MediaStore queries reach it. addPicture and
 * addVideo each write a file under the app's DCIM folder and append its row, and the gallery lists
 * the rows newest first. The camera shadow takes effect only in tests that name it in their
 * config.
 */
package callara.client.android.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import yourpet.client.android.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rational;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetUserSharesBean;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.ui.shares.SharePublishActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static callara.client.android.petstar.AppFlow.await;

/**
 * The phone's devices for the media screens' tests: a back camera whose shutter gives the JPEG a
 * test sets (Robolectric's own camera gives an empty one), and a gallery (the MediaStore provider)
 * listing pictures and videos the test writes.
 */
public class MediaDevices {

    /**
     * Robolectric's camera, with a shutter that hands over the picture in {@link #sPicture}; its
     * preview frames go to the last preview callback set ({@link #frame}).
     */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        /**
         * Starts empty because setUp resets it. A test sets it to JPEG bytes, for example from
         * picture(), before the shutter is pressed, and every later shot hands over this same
         * array.
         */
        public static byte[] sPicture = new byte[0];
        /**
         * Static so that the static frame() can reach the callback the app set on any camera
         * instance. setUp clears it, so a test never feeds a callback left by an earlier test.
         */
        private static Camera.PreviewCallback sPreview;
        /**
         * Reallocated on each setPreviewCallback to match the preview size at that moment. Nothing
         * fills it, so its bytes stay zero.
         */
        private static byte[] sFrame;

        @Implementation
        protected void setPreviewCallback(Camera.PreviewCallback callback) {
            // Runs ShadowCamera's own handling first, then keeps the callback for frame().
            super.setPreviewCallback(callback);
            sPreview = callback;
            Camera.Size size = getParameters().getPreviewSize();
            // NV21 takes 12 bits a pixel: a full-size luma plane plus two quarter-size chroma
            // planes. A 640 x 480 preview gives 640 * 480 * 3 / 2 = 460800 bytes. The size is read
            // only here, so a preview size set after the callback leaves the frame at the old
            // size.
            sFrame = new byte[size.width * size.height * 3 / 2];
        }

        /** One preview frame (NV21, of the preview's size) as the camera delivers it; false when no preview runs. */
        public static boolean frame() {
            if (sPreview == null) {
                return false;
            }
            // Delivered synchronously on the calling thread, with null in place of the camera
            // argument.
            sPreview.onPreviewFrame(sFrame, null);
            return true;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the JPEG callback is called, and it runs at once on the calling thread; the
            // shutter and raw callbacks never are. With a null JPEG callback the shot does
            // nothing.
            if (jpeg != null) {
                jpeg.onPictureTaken(sPicture, null);
            }
        }
    }

    /** Robolectric's player, telling the size of the video it prepared as a phone's does (the tests' videos are 64 x 48). */
    @Implements(MediaPlayer.class)
    public static class VideoPlayer extends ShadowMediaPlayer {
        /**
         * The MediaPlayer this shadow belongs to, injected by Robolectric and passed to the size
         * listener as the player whose size changed.
         */
        @RealObject
        private MediaPlayer mPlayer;
        private MediaPlayer.OnVideoSizeChangedListener mSizeListener;

        @Implementation
        protected void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
            // Replaces any earlier listener, so only the latest one hears the size.
            mSizeListener = listener;
        }

        @Override
        public void invokePreparedListener() {
            // The size goes out before the prepared callback, so code that reacts to prepare
            // already knows the video is 64 x 48. With no listener set, only the prepared callback
            // fires.
            if (mSizeListener != null) {
                mSizeListener.onVideoSizeChanged(mPlayer, 64, 48);
            }
            super.invokePreparedListener();
        }
    }

    /** The gallery: rows (path, name, date added[, duration]) of pictures and of videos. */
    public static class Gallery extends ContentProvider {
        /**
         * Rows of path, display name and date added. The date is the list size at insertion, so it
         * also gives the order of arrival. The list is static and outlives a test unless setUp
         * clears it.
         */
        static final List<Object[]> IMAGES = new ArrayList<Object[]>();
        /**
         * Same as IMAGES, plus the duration in milliseconds as a fourth value.
         */
        static final List<Object[]> VIDEOS = new ArrayList<Object[]>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Every URI except the external video one lists pictures, including the image URI.
            // Selection, arguments and sort order are ignored. MatrixCursor.addRow needs exactly
            // as many values as the projection has columns, so a caller must ask for three columns
            // for pictures and four for videos.
            List<Object[]> rows = uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI) ? VIDEOS : IMAGES;
            // Walked backwards so the newest row comes first: pictures added as a, b, c come out
            // as c, b, a.
            for (int i = rows.size() - 1; i >= 0; i--) {
                cursor.addRow(rows.get(i));
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * The gallery is read-only: insert gives null, and delete and update report zero rows and
         * leave the lists untouched.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** A back camera turned as phones have it, and an empty gallery. */
    public static void setUp() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        // Registers camera id 0 as a back camera mounted at 90 degrees, so code that rotates
        // pictures by the sensor orientation sees a quarter turn.
        ShadowCamera.addCameraInfo(0, info);
        // Clears the picture and the preview callback that another test may have left in these
        // static fields. sFrame is not cleared, but frame() does nothing without a callback.
        PictureCamera.sPicture = new byte[0];
        PictureCamera.sPreview = null;
        // The lists are emptied before the provider is built, so the gallery opens empty.
        Gallery.IMAGES.clear();
        Gallery.VIDEOS.clear();
        // Registers the provider under the authority "media", the one MediaStore's content URIs
        // use, so the app's gallery queries reach Gallery.
        Robolectric.buildContentProvider(Gallery.class).create("media");
    }

    /**
     * Encodes a bitmap of one solid colour at the given size. The quality of 90 matters only for
     * lossy formats such as JPEG, since PNG is lossless. The bytes suit PictureCamera.sPicture or
     * a file.
     */
    public static byte[] picture(int width, int height, int color, Bitmap.CompressFormat format) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 90, out);
        return out.toByteArray();
    }

    /**
     * Writes the bytes into a DCIM folder under the app's external files directory, creating the
     * folder if needed. A file with the same name is overwritten.
     */
    private static File write(String name, byte[] bytes) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM");
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    /** A JPEG taken with the camera app, newest last. */
    public static File addPicture(String name, int color) throws Exception {
        // Every picture is 640 x 480, the size the crop test's expected results follow.
        File file = write(name, picture(640, 480, color, Bitmap.CompressFormat.JPEG));
        // The date added is the number of pictures already present: the first gets 0, the second
        // 1, and so the gallery shows the latest first.
        Gallery.IMAGES.add(new Object[]{file.getPath(), name, (long) Gallery.IMAGES.size()});
        return file;
    }

    /**
     * A small H.264 MP4 (64 x 48, 2 frames a second) made with jcodec, a second of each colour, with what the phone's
     * player and metadata reader tell of it.
     */
    public static File addVideo(String name, int... colors) throws Exception {
        // Creates the file, and the DCIM folder, empty first; jcodec then writes the video into it
        // through its own channel.
        File file = write(name, new byte[0]);
        // A rational of 2/1 is a rate of 2 frames a second.
        SequenceEncoder encoder = SequenceEncoder.createWithFps(NIOUtils.writableChannel(file), new Rational(2, 1));
        for (int color : colors) {
            Picture picture = Picture.create(64, 48, ColorSpace.RGB);
            byte[] rgb = picture.getPlaneData(0);
            for (int i = 0; i < rgb.length; i += 3) {
                // The RGB plane holds each 0-255 value shifted down by 128 into a signed byte: a
                // red of 200 is stored as 72 and a green of 30 as -98.
                rgb[i] = (byte) (Color.red(color) - 128);
                rgb[i + 1] = (byte) (Color.green(color) - 128);
                rgb[i + 2] = (byte) (Color.blue(color) - 128);
            }
            // Each colour is encoded twice, which lasts one second at 2 frames a second.
            encoder.encodeNativeFrame(picture);
            encoder.encodeNativeFrame(picture);
        }
        encoder.finish();
        // One second per colour in milliseconds: three colours give 3000, matching the six frames
        // encoded.
        int duration = colors.length * 1000;
        // The duration goes in as an Integer, the fourth value of a video row. As with pictures,
        // the date is the count of earlier videos.
        Gallery.VIDEOS.add(new Object[]{file.getPath(), name, (long) Gallery.VIDEOS.size(), duration});
        // The player shadow knows this video only by a data source built from the plain file path,
        // so the app must open that same path for its duration to be found. The 0 gives it no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(file.getPath())),
                new ShadowMediaPlayer.MediaInfo(duration, 0));
        // The metadata reader is keyed by the same path and answers width, height and duration as
        // strings.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
        return file;
    }

    public static int red() {
        return Color.rgb(200, 30, 30);
    }

    /** The grid's cell at position once it is laid out. */
    public static View cell(final RecyclerView grid, final int position) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until the grid has an adapter and a layout manager and holds a view at
                // that position. findViewByPosition gives null for positions not laid out, such as
                // those scrolled out of sight.
                return grid.getAdapter() != null && grid.getLayoutManager() != null
                        && grid.getLayoutManager().findViewByPosition(position) != null;
            }
        });
        // Looked up again after the wait, because the condition does not keep the view it found.
        return grid.getLayoutManager().findViewByPosition(position);
    }

    /** A tap, after the pause a person leaves between taps (the app drops taps closer than 666 ms). */
    public static void tap(View view) throws Exception {
        Thread.sleep(700);
        // performClick calls the click handling directly without touch dispatch, so the view is
        // clicked even if another view covers it. Use touch() when what lies on top matters.
        view.performClick();
    }

    /** A finger's tap at the middle of the view where it lies on the screen: the view on top there gets it. */
    public static void touch(View view) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates of the view's centre: a 60 x 40 view at (100, 200) is touched at
        // (130, 220).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        Thread.sleep(700);
        // Down at time 0 and up at 50 ms, a short press well below a long press. Both go to the
        // root view, whose dispatch chooses the target by position.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the main looper's queued work, where a view posts its click after ACTION_UP, so the
        // click has happened when touch() returns.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Asks ShareController for the account's own shares and waits for the listener's reply. got is
     * a one-slot array because the anonymous listener can only write through a captured final
     * variable; it holds the bean or the error, whichever arrives.
     */
    public static List<ShareBean> userShares(Account account) throws Exception {
        final Object[] got = new Object[1];
        ShareController.getInstance().getUserShares(account, false, account.getUid(), 0, 20, new Listener<GetUserSharesBean>() {
            @Override
            public void onNext(Controller controller, GetUserSharesBean bean) {
                got[0] = bean;
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                got[0] = e;
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return got[0] != null;
            }
        });
        return ((GetUserSharesBean) got[0]).shares;
    }

    public static int downloadedSize(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        int size = 0;
        // Reads one byte at a time until end of stream, so the result is the body's length in
        // bytes, or 0 for an empty body.
        while (in.read() != -1) {
            size++;
        }
        in.close();
        return size;
    }

    /** Types the text and publishes; the screen closes once the server has the share. */
    public static void publish(final SharePublishActivity publish, String text) throws Exception {
        // Types into the share's text field, then taps the title bar's right button through tap(),
        // keeping the pause between taps.
        AppFlow.type(publish, R.id.editText, text);
        tap(publish.findViewById(R.id.title_bar_right));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return publish.isFinishing();
            }
        });
    }
}
