/*
 * Exercises the upload and download controllers from start to end on the JVM. One test sends a
 * path that does not exist and expects the callback to carry an error. The other builds a
 * one-entry zip in memory, writes it to the cache dir and uploads it to get a URL back. It then
 * downloads that URL and waits for the FaceDownloadEvent that the common event bus posts. The test
 * ends by checking that the entry was unpacked into the account's face cache.
 */
package callara.client.android.library.controller;

import android.os.Looper;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.events.FaceDownloadEvent;
import callara.client.android.petstar.AppFlow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import yourpet.client.android.corelibrary.EventBusUtil;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** UploadController and DownloadController against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTestSupport.App.class)
public class CommonControllersTest {

    /**
     * Writes the bytes into a file of that name in the app's cache directory, replacing any
     * earlier file of the same name, so each test gets a real path the upload can read.
     */
    private static File file(String name, byte[] bytes) throws Exception {
        File file = new File(BaseApplication.app.getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * Uploads the file and blocks until the callback answers; get() on the Result waits for the
     * value, so the URL returned belongs to a finished upload.
     */
    private static String upload(Account account, File file) throws Exception {
        SocialTestSupport.Result<UploadFileResultBean> uploaded = new SocialTestSupport.Result<>();
        UploadController.getInstance().uploadFile(account, 1, 0, file.getPath(), uploaded);
        return uploaded.get().url;
    }

    @Test
    public void uploadOfMissingFileFails() throws Exception {
        Account account = SocialTestSupport.register();
        SocialTestSupport.Result<UploadFileResultBean> uploaded = new SocialTestSupport.Result<>();
        // The path points nowhere, so the upload fails before any data is sent; await() gives back
        // the Result itself, so the test reads its error instead of a value.
        UploadController.getInstance().uploadFile(account, 1, 0, "/no/such/file.jpg", uploaded);
        assertNotNull(uploaded.await().error);
    }

    public static class FaceEvents {
        /**
         * Stays null until the bus delivers an event; the wait loop below polls this field, and
         * later events overwrite earlier ones.
         */
        FaceDownloadEvent event;

        @Subscribe
        public void on(FaceDownloadEvent event) {
            this.event = event;
        }
    }

    @Test
    public void downloadedFacePackIsUnpackedAndPosted() throws Exception {
        Account account = SocialTestSupport.register();
        // The archive is built in memory with the entry under a folder, so the check at the end
        // also shows that the entry's path inside the zip is kept when it is unpacked.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("pack/smile.png"));
            out.write(new byte[]{1, 2, 3});
            out.closeEntry();
        }
        // Closing the ZipOutputStream in the try block writes the central directory; without that,
        // these bytes would not be a readable zip.
        String url = upload(account, file("pack.zip", zip.toByteArray()));
        // The download's event is given this folder, and the final check looks for the unpacked
        // entry under the same folder.
        File unZipFolder = account.getFileStoreManager().getFaceCacheDir();
        FaceEvents events = new FaceEvents();
        EventBusUtil.getInstance().getCommonEventBus().register(events);
        // Robolectric starts no services: FileDownloader's own (in-process) one is started here.
        AppFlow.startDownloader();
        // The zip is saved in the face download dir under the name pack.zip; the event passed
        // along tells the controller where to unpack it and is what the bus later posts back.
        DownloadController.getInstance().download(url, new File(BaseApplication.app.getFaceDownloadDir(), "pack.zip"), new FaceDownloadEvent(unZipFolder));
        // Caps the wait at 120000 ms (two minutes) so a download that never reports ends the test
        // with a failure instead of hanging.
        long end = System.currentTimeMillis() + 120000;
        while (events.event == null && System.currentTimeMillis() < end) {
            // FileDownloader reports on the main thread a few milliseconds late.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The short real sleep gives the downloader's own threads time to run between turns of
            // the paused main looper.
            Thread.sleep(10);
        }
        // Unregistering before the asserts means the subscriber is always taken off the bus, even
        // when an assert below fails.
        EventBusUtil.getInstance().getCommonEventBus().unregister(events);
        assertNotNull("no FaceDownloadEvent", events.event);
        assertFalse(events.event.isError);
        // The file exists at pack/smile.png only if unzipping kept the entry's folder.
        assertTrue(new File(unZipFolder, "pack/smile.png").isFile());
    }
}
