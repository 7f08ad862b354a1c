package callara.client.android.petstar.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.store.local.sharepre.utils.SystemPreferencesStore;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.services.app.AppActivity;
import callara.client.android.petstar.ui.services.game.GameActivity;
import callara.client.android.petstar.ui.services.game.GameDetailActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import okhttp3.Request;
import okhttp3.Response;
import stubserver.ServiceEndpoints;
import stubserver.StubServer;
import stubserver.WebEndpoints;

import static callara.client.android.petstar.AppFlow.await;
import static callara.client.android.petstar.AppFlow.next;
import static callara.client.android.petstar.ui.services.ServicesFlow.meRow;
import static callara.client.android.petstar.ui.services.ServicesFlow.row;
import static callara.client.android.petstar.ui.services.ServicesFlow.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Downloads, from the me tab's apps and games: an app of the app list through the system's
 * download manager, whose finished download the app's receiver opens in the installer; a game
 * through FileDownloader, installed when it is complete. A download that fails opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class DownloadsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    private static final byte[] APK = "an android package".getBytes(StandardCharsets.UTF_8);

    /** The me tab's app list with its row of the app. */
    private static TextView appButton(MainActivity main, final String name) throws Exception {
        meRow(main, R.id.me_apps);
        AppActivity apps = next(AppActivity.class);
        return (TextView) row((RecyclerView) apps.findViewById(R.id.recycler_view), name).findViewById(R.id.download_btn);
    }

    /** The system's download manager ends the app's apk download (fetching it when it succeeds) and says so. */
    private static void systemEnds(long id, boolean succeeded) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
        if (succeeded) {
            File file = new File(app.getExternalFilesDir(null), "download-" + id + ".apk");
            try (Response response = HttpProtocolFactory.getInstance().getOkHttpClient()
                    .newCall(new Request.Builder().url(shadow.getUri().toString()).build()).execute()) {
                assertEquals(200, response.code());
                Files.write(file.toPath(), response.body().bytes());
            }
            Field destination = DownloadManager.Request.class.getDeclaredField("mDestinationUri");
            destination.setAccessible(true);
            destination.set(request, Uri.fromFile(file));
        }
        shadow.setStatus(succeeded ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void anAppIsDownloadedByTheSystemAndOpensInTheInstaller() throws Exception {
        MainActivity main = AppFlow.signUp("Dan");
        WebEndpoints web = WebEndpoints.get();
        ServiceEndpoints.get().addApp("Vet Finder", null, "Finds vets", "com.example.vet", 2, StubServer.host() + "/apps/vet.html", null, "Finds vets");
        ServiceEndpoints.get().addApp("Walk Tracker", null, "Tracks walks", "com.example.walk", 1, web.addFile("walk.apk", APK), null, "Tracks walks");

        // An app offered as a page opens in the web view.
        appButton(main, "Vet Finder").performClick();
        assertEquals(StubServer.host() + "/apps/vet.html", next(PublicWebViewActivity.class).getIntent().getStringExtra("url"));

        // An apk goes to the system's download manager; once it has it, the installer opens it.
        appButton(main, "Walk Tracker").performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pet_text_35), ShadowToast.getTextOfLatestToast());
        long id = SystemPreferencesStore.getInstance().getDownloadApkId(BaseApplication.app);
        systemEnds(id, true);
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(APK, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    /** The me tab's game list, and the game's page from its row. */
    private static GameDetailActivity game(MainActivity main, String name) throws Exception {
        meRow(main, R.id.me_games);
        GameActivity games = next(GameActivity.class);
        tap(row((RecyclerView) games.findViewById(R.id.recycler_view), name));
        final GameDetailActivity game = next(GameDetailActivity.class);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) game.findViewById(R.id.name)).getText().length() > 0;
            }
        });
        return game;
    }

    private static String awaitButton(final GameDetailActivity game, final int text) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return game.getString(text).equals(((TextView) game.findViewById(R.id.download_button)).getText().toString());
            }
        });
        return game.getString(text);
    }

    @Test
    public void aGameIsDownloadedAndInstalledWhenComplete() throws Exception {
        MainActivity main = AppFlow.signUp("Eve");
        // Robolectric starts no services: FileDownloader's own (in-process) one is started here.
        AppFlow.startDownloader();
        WebEndpoints web = WebEndpoints.get();
        ServiceEndpoints.get().addGame(501, 2, "Ball Chase", null, "Chase the ball", "Chase the ball", null, StubServer.host() + "/games/ball.html", null);
        ServiceEndpoints.get().addGame(502, 1, "Bone Hunt", null, "Find the bones", "Find the bones", null, web.addFile("bone.apk", APK), "com.example.bone");

        // A web game opens in the web view.
        GameDetailActivity ball = game(main, "Ball Chase");
        awaitButton(ball, R.string.game_come_in);
        ball.findViewById(R.id.download_button).performClick();
        assertEquals(StubServer.host() + "/games/ball.html", next(PublicWebViewActivity.class).getIntent().getStringExtra("url"));

        // An apk game is downloaded; complete, it opens in the installer.
        GameDetailActivity bone = game(main, "Bone Hunt");
        awaitButton(bone, R.string.download);
        bone.findViewById(R.id.download_button).performClick();
        awaitButton(bone, R.string.install);
        final Intent[] install = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                install[0] = nextStarted();
                return install[0] != null;
            }
        });
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertArrayEquals(APK, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
    }

    @Test
    public void aDownloadThatFailsOpensNoInstaller() throws Exception {
        MainActivity main = AppFlow.signUp("Fay");
        AppFlow.startDownloader();
        WebEndpoints web = WebEndpoints.get();
        ServiceEndpoints.get().addApp("Food Diary", null, "Logs meals", "com.example.food", 1, web.addFile("food.apk", APK), null, "Logs meals");
        ServiceEndpoints.get().addGame(503, 1, "Lost Toy", null, "Find the toy", "Find the toy", null, StubServer.host() + "/download/gone.apk", "com.example.toy");

        // The system could not download the app.
        appButton(main, "Food Diary").performClick();
        systemEnds(SystemPreferencesStore.getInstance().getDownloadApkId(BaseApplication.app), false);
        assertNull(nextStarted());

        // The game's file is not on the server: the page says the network failed and offers to go on.
        GameDetailActivity toy = game(main, "Lost Toy");
        awaitButton(toy, R.string.download);
        toy.findViewById(R.id.download_button).performClick();
        awaitButton(toy, R.string.game_go_on);
        assertEquals(toy.getString(R.string.game_net_work_bad), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }
}
