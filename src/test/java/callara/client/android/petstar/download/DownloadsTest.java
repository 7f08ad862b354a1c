/*
 * Drives two failing downloads through the app's screens against a stub server. One is an app from
 * the me tab's app list, whose system download is reported as failed. The other is a game whose
 * download URL points at a file the server never received. Helpers open each list through meRow,
 * wait on the next activity and poll the view with await until it is ready. After each failure the
 * test checks through the application's shadow that no activity, such as an installer, was
 * started.
 */
package callara.client.android.petstar.download;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.store.local.sharepre.utils.SystemPreferencesStore;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.services.app.AppActivity;
import callara.client.android.petstar.ui.services.game.GameActivity;
import callara.client.android.petstar.ui.services.game.GameDetailActivity;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import stubserver.ServiceEndpoints;
import stubserver.StubServer;
import stubserver.WebEndpoints;

import static callara.client.android.petstar.AppFlow.await;
import static callara.client.android.petstar.AppFlow.next;
import static callara.client.android.petstar.ui.services.ServicesFlow.meRow;
import static callara.client.android.petstar.ui.services.ServicesFlow.row;
import static callara.client.android.petstar.ui.services.ServicesFlow.systemEnds;
import static callara.client.android.petstar.ui.services.ServicesFlow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Downloads from the me tab's apps and games that fail: an app the system's download manager could
 * not fetch, a game whose file is not on the server. Neither opens the installer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class DownloadsTest {

    /**
     * The stub server is started once for the whole class, before any endpoints are filled in.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /**
     * Content of the app file the web endpoint serves; only its presence matters, not what the
     * bytes are.
     */
    private static final byte[] APK = "an android package".getBytes(StandardCharsets.UTF_8);

    /** The me tab's app list with its row of the app. */
    private static TextView appButton(MainActivity main, final String name) throws Exception {
        // Opens the app list from the me tab and returns the download button of the row whose name
        // matches.
        meRow(main, R.id.me_apps);
        AppActivity apps = next(AppActivity.class);
        return (TextView) row((RecyclerView) apps.findViewById(R.id.recycler_view), name).findViewById(R.id.download_btn);
    }

    /**
     * Reads from the application's shadow, so it sees activities started from any activity or
     * context.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The me tab's game list, and the game's page from its row. */
    private static GameDetailActivity game(MainActivity main, String name) throws Exception {
        // The detail page fills in its name asynchronously; waiting for non-empty text ensures the
        // game's data has loaded before the caller taps anything.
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

    /**
     * Polls until the download button shows the given string resource, then returns that string so
     * callers can compare it with other text.
     */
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
    public void aDownloadThatFailsOpensNoInstaller() throws Exception {
        MainActivity main = AppFlow.signUp("Fay");
        AppFlow.startDownloader();
        WebEndpoints web = WebEndpoints.get();
        // The app's file really exists on the web endpoint; its download fails only because the
        // system download is reported as failed below.
        ServiceEndpoints.get().addApp("Food Diary", null, "Logs meals", "com.example.food", 1, web.addFile("food.apk", APK), null, "Logs meals");
        // The game's download URL points to "/download/gone.apk", which was never added to the
        // server, so fetching it fails.
        ServiceEndpoints.get().addGame(503, 1, "Lost Toy", null, "Find the toy", "Find the toy", null, StubServer.host() + "/download/gone.apk", "com.example.toy");

        // The system could not download the app.
        appButton(main, "Food Diary").performClick();
        // Ends the system download whose id the app stored in its preferences, passing false so it
        // ends in failure.
        systemEnds(SystemPreferencesStore.getInstance().getDownloadApkId(BaseApplication.app), false);
        assertNull(nextStarted());

        // The game's file is not on the server: the page says the network failed and offers to go on.
        GameDetailActivity toy = game(main, "Lost Toy");
        // The button must show the download label before the click, or the click would land on a
        // page that has not finished loading.
        awaitButton(toy, R.string.download);
        toy.findViewById(R.id.download_button).performClick();
        // After the failure the button switches to the go-on label, and the toast reports a bad
        // network.
        awaitButton(toy, R.string.game_go_on);
        assertEquals(toy.getString(R.string.game_net_work_bad), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }
}
