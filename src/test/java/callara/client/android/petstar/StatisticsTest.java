/*
 * Checks the statistics events of the app's screens against the list the stub server records. Each
 * test signs up a fresh account and waits until that uid's events, formatted by events(), print
 * exactly as expected. It then adds a web game on the server and enters it from the me tab's games
 * list. The second test points the host property at a socket that only accepts and closes, so the
 * game event has nowhere to land. It then restores the host and enters the game again, expecting
 * both game events to arrive.
 */
package callara.client.android.petstar;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.services.game.GameActivity;
import callara.client.android.petstar.ui.services.game.GameDetailActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.CommonEndpoints;
import stubserver.ServiceEndpoints;
import stubserver.StubServer;

import static callara.client.android.petstar.AppFlow.await;
import static callara.client.android.petstar.AppFlow.next;
import static callara.client.android.petstar.ui.services.ServicesFlow.meRow;
import static callara.client.android.petstar.ui.services.ServicesFlow.row;
import static callara.client.android.petstar.ui.services.ServicesFlow.tap;
import static org.junit.Assert.assertEquals;

/**
 * The screens' statistics events reach the statistics server with the user's id; events sent
 * while the server cannot be reached go out with the next one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class StatisticsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class and never stopped here, so later test classes in the same JVM
        // find it running.
        StubServer.start();
    }

    /** The ids of the events the server has of this user (with their key values past the id). */
    private static List<String> events(long uid) {
        // Each entry is the event id, plus its keyValues after a space. For example, id 3050001
        // with keyValues {"type":"2"} becomes 3050001 {"type":"2"}. A missing or empty keyValues
        // leaves just the id. Events of other uids, from other tests' accounts, are skipped.
        List<String> out = new ArrayList<>();
        for (JsonObject event : CommonEndpoints.get().statistics()) {
            if (event.get("uid").getAsLong() == uid) {
                String values = event.has("keyValues") ? event.get("keyValues").getAsString() : "";
                out.add(event.get("eventId").getAsInt() + (values.isEmpty() ? "" : " " + values));
            }
        }
        return out;
    }

    private static void awaitEvents(final long uid, final String expected) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Holds only when the list, in the server's order, prints exactly as expected; one
                // extra, missing or reordered event keeps it false.
                return events(uid).toString().equals(expected);
            }
        });
    }

    /** Opens the web game's page from the me tab's games and enters the game (a statistics event). */
    private static void enterGame(MainActivity main, String name) throws Exception {
        enter(openGame(main, name));
    }

    private static GameDetailActivity openGame(MainActivity main, String name) throws Exception {
        // Path to the game: the me tab's games row, the games list, the row with this name, then
        // its detail screen.
        meRow(main, R.id.me_games);
        GameActivity games = next(GameActivity.class);
        tap(row((RecyclerView) games.findViewById(R.id.recycler_view), name));
        final GameDetailActivity game = next(GameDetailActivity.class);
        // The click in enter is made only after the button's text has become game_come_in.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return game.getString(R.string.game_come_in).equals(
                        ((TextView) game.findViewById(R.id.download_button)).getText().toString());
            }
        });
        return game;
    }

    private static void enter(GameDetailActivity game) throws Exception {
        game.findViewById(R.id.download_button).performClick();
        // Waiting for the web view screen confirms the click was handled before the caller checks
        // events.
        next(PublicWebViewActivity.class);
    }

    @Test
    public void signingUpAndEnteringAGameAreCounted() throws Exception {
        MainActivity main = AppFlow.signUp("Gus");
        // The uid filters the server's shared event list down to this account.
        long uid = main.getLoginAccount().getUid();
        // The profile screen was shown (11055) and done (11056); the first pet's screen shown (11057) and cancelled (11058).
        awaitEvents(uid, "[11055, 11056, 11057, 11058]");

        // The game's page URL is on the stub server's own host, so entering it loads from the same
        // server.
        ServiceEndpoints.get().addGame(601, 2, "Catch", null, "Catch the frisbee", "Catch the frisbee", null, StubServer.host() + "/games/catch.html", null);
        enterGame(main, "Catch");
        awaitEvents(uid, "[11055, 11056, 11057, 11058, 3050001 {\"type\":\"2\"}]");
    }

    @Test
    public void eventsSentWhileTheServerIsAwayGoOutWithTheNextOne() throws Exception {
        MainActivity main = AppFlow.signUp("Hal");
        long uid = main.getLoginAccount().getUid();
        awaitEvents(uid, "[11055, 11056, 11057, 11058]");
        ServiceEndpoints.get().addGame(602, 2, "Fetch", null, "Fetch the stick", "Fetch the stick", null, StubServer.host() + "/games/fetch.html", null);

        // The statistics address follows the host setting at each send: for a while nothing
        // listens there.
        GameDetailActivity game = openGame(main, "Fetch");
        // Kept so the finally block can restore it; the second entry at the end must go to the
        // real stub server again.
        String host = System.getProperty(BaseApplication.HOST_PROPERTY);
        // Port 0 binds a free port; the socket takes one connection and never replies.
        try (ServerSocket away = new ServerSocket(0)) {
            System.setProperty(BaseApplication.HOST_PROPERTY, "http://127.0.0.1:" + away.getLocalPort());
            enter(game);
            // The send reaches that address and is closed unanswered.
            away.setSoTimeout(120000);
            // accept returning proves the send was made while the host pointed here; only after
            // that is the property restored.
            away.accept().close();
        } finally {
            System.setProperty(BaseApplication.HOST_PROPERTY, host);
        }
        // A plain assertion, not a wait: the unanswered send must have added nothing on the real
        // server.
        assertEquals("[11055, 11056, 11057, 11058]", events(uid).toString());

        enterGame(main, "Fetch");
        // Two game events: the one that could not be delivered and the new one.
        awaitEvents(uid, "[11055, 11056, 11057, 11058, 3050001 {\"type\":\"2\"}, 3050001 {\"type\":\"2\"}]");
    }
}
