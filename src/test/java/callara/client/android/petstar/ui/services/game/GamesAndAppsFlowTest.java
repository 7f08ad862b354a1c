/*
 * Drives the me tab's games and apps screens end to end against a stub server that catalogue()
 * fills once before both tests. The games test checks that games to download are listed above web
 * games. It then opens a game's page, downloads a game until the installer receives its bytes,
 * starts a web game in the web view and scrolls to the second page. The apps test marks one
 * package as installed first. It then checks the list, the summary popup, the request handed to
 * the system DownloadManager, the installer, and an app offered as a page. Both tests read the
 * same served files and rows.
 */
package callara.client.android.petstar.ui.services.game;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import callara.client.android.library.store.local.sharepre.utils.SystemPreferencesStore;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.services.app.AppActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;

import java.nio.charset.StandardCharsets;
import java.util.List;

import stubserver.CommonEndpoints;
import stubserver.ServiceEndpoints;
import stubserver.StubServer;

import static callara.client.android.petstar.AppFlow.next;
import static callara.client.android.petstar.AppFlow.signUp;
import static callara.client.android.petstar.ui.services.ServicesFlow.awaitInstaller;
import static callara.client.android.petstar.ui.services.ServicesFlow.awaitTexts;
import static callara.client.android.petstar.ui.services.ServicesFlow.meRow;
import static callara.client.android.petstar.ui.services.ServicesFlow.row;
import static callara.client.android.petstar.ui.services.ServicesFlow.rows;
import static callara.client.android.petstar.ui.services.ServicesFlow.scrolledTo;
import static callara.client.android.petstar.ui.services.ServicesFlow.systemEnds;
import static callara.client.android.petstar.ui.services.ServicesFlow.tap;
import static callara.client.android.petstar.ui.services.ServicesFlow.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Games and apps from the me tab: the games to download above the web games, a game's page, a
 * download that ends in the installer, a web game opened to play; the apps, an app's summary, its
 * apk handed to the phone's downloader and then to the installer, an app offered as a page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class GamesAndAppsFlowTest {
    /**
     * BALL is 4096 zero bytes and DIARY is a short text. awaitInstaller compares against these, so
     * the different contents tell which file reached the installer.
     */
    private static final byte[] BALL = new byte[4096], DIARY = "a diary for pets".getBytes(StandardCharsets.UTF_8);
    /**
     * The addresses returned by addFile are used below as the download links of Ball Chase and Pet
     * Diary. sDiary is also checked against the DownloadManager request.
     */
    private static String sApk, sDiary;

    @BeforeClass
    public static void catalogue() throws Exception {
        // The server must be running before its endpoints take the catalogue.
        StubServer.start();
        sApk = CommonEndpoints.get().addFile("ball.apk", BALL);
        sDiary = CommonEndpoints.get().addFile("diary.apk", DIARY);
        ServiceEndpoints services = ServiceEndpoints.get();
        // Older than those below: with them, the lists have a second page.
        for (int i = 0; i < 20; i++) {
            // Kind 2, as Fish Feed shows, is a web game: it has a play address and no download.
            services.addGame(7400 + i, 2, "Web game " + i, null, "", "", "", "http://games.example/" + i, "");
            // Kind 2 here is an app offered as a page; at the end of the apps test, App 0 opens
            // its address in the web view.
            services.addApp("App " + i, null, "App " + i, "com.example.app" + i, 2, "http://apps.example/" + i, "", "");
        }
        // Kind 1 is a game to download. Its size "12" shows as "12M" on its page, and its link is
        // the served ball.apk, so a download ends with BALL at the installer.
        services.addGame(71, 1, "Ball Chase", "http://img/ball.png", "Chase the ball", "Guide your dog to the ball", "12", sApk,
                "com.example.ballchase", "http://img/ball1.png", "http://img/ball2.png");
        // Never downloaded here; it only gives the list a second game to download, so its place
        // above the web game Fish Feed can be checked.
        services.addGame(72, 1, "Cat Jump", "http://img/jump.png", "Jump high", "A cat jumps over fences", "8",
                "http://127.0.0.1/none/jump.apk", "com.example.catjump");
        services.addGame(73, 2, "Fish Feed", "http://img/fish.png", "Feed the fish", "Played on the web", "", "http://games.example/fish",
                "");
        // Kind 1 with the served diary.apk; tapping its row opens the summary whose done button
        // starts the download.
        services.addApp("Pet Diary", "http://img/diary.png", "Notes for your pet", "com.example.petdiary", 1, sDiary,
                "Diary Co", "Write what your pet did");
        // Kind 2 with a page address, but the apps test marks its package as installed, so it is
        // offered to open instead.
        services.addApp("Vet Finder", "http://img/vet.png", "Vets near you", "com.example.vetfinder", 2, "http://vets.example",
                "Vet Co", "Find a vet");
    }

    @Test
    public void gamesTheirPageADownloadAndAWebGame() throws Exception {
        MainActivity main = signUp("Kai");
        meRow(main, R.id.me_games);
        GameActivity games = next(GameActivity.class);
        RecyclerView list = (RecyclerView) games.findViewById(R.id.recycler_view);
        // The native header string shows that the section of games to download is drawn;
        // awaitTexts waits until all these texts show.
        awaitTexts(list, games.getString(R.string.game_type_native), "Ball Chase", "Cat Jump", "Fish Feed");
        String shown = rows(list).toString();
        // Compares positions in the flattened row text: Cat Jump, a game to download, must come
        // before Fish Feed, a web game.
        assertTrue(shown, shown.indexOf("Cat Jump") < shown.indexOf("Fish Feed"));
        // A web game's button reads game_come_in rather than a download label.
        assertTrue(texts(row(list, "Fish Feed")).contains(games.getString(R.string.game_come_in)));

        // A game's page.
        tap(row(list, "Ball Chase"));
        GameDetailActivity page = next(GameDetailActivity.class);
        // The page is searched from its root view, so the name, the size with its M unit, the
        // description and the download button all count.
        awaitTexts(page.findViewById(R.id.name).getRootView(), "Ball Chase", "12M", "Guide your dog to the ball", page.getString(R.string.download));
        // Finished so that the next taps go back to the list still held in games.
        page.finish();

        // Downloaded from the list, it can be installed: the installer opens it.
        AppFlow.startDownloader();
        tap(row(list, "Ball Chase").findViewById(R.id.download_button));
        // Looking the row up with the install label waits until the download has ended.
        row(list, "Ball Chase", games.getString(R.string.install));
        // Passes only if the installer was given the 4096 BALL bytes.
        awaitInstaller(BALL);

        // A web game opens to play.
        tap(row(list, "Fish Feed").findViewById(R.id.download_button));
        // Reads the intent the tap started: a web game's button opens PublicWebViewActivity, not a
        // download.
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PublicWebViewActivity.class.getName(), play.getComponent().getClassName());
        // The url extra carries Fish Feed's play address from the catalogue.
        assertEquals("http://games.example/fish", play.getStringExtra("url"));

        // The second page follows the first.
        scrolledTo(list, "Web game 0");
    }

    @Test
    public void appsTheirSummaryAndTheDownloadOfAnApk() throws Exception {
        // Registered with the shadow package manager before sign-up, so the list already sees
        // com.example.vetfinder as installed.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.vetfinder";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        MainActivity main = signUp("Lea");
        meRow(main, R.id.me_apps);
        AppActivity apps = next(AppActivity.class);
        RecyclerView list = (RecyclerView) apps.findViewById(R.id.recycler_view);
        // Pet Diary, which is not installed, shows its summary text and the pet_text_494 label.
        row(list, "Pet Diary", "Notes for your pet", apps.getString(R.string.pet_text_494));
        // An app on the phone already is offered to open.
        row(list, "Vet Finder", apps.getString(R.string.pet_text_1219));
        List<List<String>> shown = rows(list);
        // The installed app must be the first row.
        assertTrue(shown.toString(), shown.get(0).contains("Vet Finder"));

        tap(row(list, "Pet Diary"));
        // Tapping a row opens a PopupWindow summary, not a new screen.
        PopupWindow summary = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = summary.getContentView();
        awaitTexts(content, "Pet Diary", "Diary Co", "Write what your pet did", apps.getString(R.string.pet_text_538));
        tap(content.findViewById(R.id.done));
        // The done button stored the DownloadManager id in SystemPreferencesStore; the request
        // with that id must be for sDiary.
        long id = SystemPreferencesStore.getInstance().getDownloadApkId(apps);
        DownloadManager manager = (DownloadManager) apps.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(Uri.parse(sDiary), shadowOf(shadowOf(manager).getRequest(id)).getUri());
        // The system's download manager has it: the installer opens it.
        systemEnds(id, true);
        // Once systemEnds has reported the download as finished, the installer must receive the
        // DIARY bytes.
        awaitInstaller(DIARY);

        // The second page follows the first; an app offered as a page opens in the web view.
        scrolledTo(list, "App 0");
        // App 0 has kind 2, so its button opens its page in the web view.
        tap(row(list, "App 0").findViewById(R.id.download_btn));
        assertEquals("http://apps.example/0", next(PublicWebViewActivity.class).getIntent().getStringExtra("url"));
    }
}
