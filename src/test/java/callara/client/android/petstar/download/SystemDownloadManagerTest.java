package callara.client.android.petstar.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;

import callara.client.android.library.controller.SocialTestSupport;
import callara.client.android.library.store.local.sharepre.utils.SystemPreferencesStore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A person taps download on an app of the app list: the system download manager gets the apk. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTestSupport.App.class)
public class SystemDownloadManagerTest {

    @Test
    public void downloadingAnAppQueuesTheApkAndKeepsItsIdForTheInstall() {
        Context context = RuntimeEnvironment.getApplication();
        SystemDownloadManager.downloadApkFile(context, "http://127.0.0.1/apps/pet.apk");

        long id = SystemPreferencesStore.getInstance().getDownloadApkId(context);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
        assertEquals(Uri.parse("http://127.0.0.1/apps/pet.apk"), request.getUri());
        assertEquals("application/vnd.android.package-archive", request.getMimeType());
    }
}
