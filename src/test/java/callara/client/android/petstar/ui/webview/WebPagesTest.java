/*
 * Runs whole app flows against StubServer and checks that the web pages they open can really be
 * served. A user signs up, reaches a page from the mall tab or from the about screen, and the test
 * reads the address the WebView loaded and fetches it through the app's own OkHttp client. The
 * server is started once for the class. Each test adds its pages, and the mall block that links to
 * one, before opening them. The second test then alters a signed address and logs the account out,
 * expecting each request to be refused.
 */
package callara.client.android.petstar.ui.webview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.MallScenesBean;
import callara.client.android.library.controller.SocialTestSupport;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.setting.AboutActivity;
import callara.client.android.petstar.ui.setting.SettingActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;

import java.util.concurrent.Callable;

import okhttp3.Request;
import okhttp3.Response;
import stubserver.PetServicesEndpoints;
import stubserver.StubServer;
import stubserver.WebEndpoints;

import static callara.client.android.petstar.AppFlow.await;
import static callara.client.android.petstar.AppFlow.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's web pages: each screen's link opens in the web view, signed, and the stand-in server
 * serves the page to it; a link whose signature does not hold is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class WebPagesTest {

    /** The app's hosts point at the server from the app's start on. */
    @BeforeClass
    public static void startServer() throws Exception {
        // Static and run once, so both tests share one server and the same host() used to build
        // their page addresses.
        StubServer.start();
    }

    /** The address the web view of the page loaded. */
    private static String loaded(PublicWebViewActivity page) {
        // The WebView is the first child of webLayout; the same lookup is used wherever a loaded
        // address is read.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(R.id.webLayout)).getChildAt(0);
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** What the server answers the web view for the address: the status, and the page when served. */
    private static String fetch(String url) throws Exception {
        // The request goes through the client held by HttpProtocolFactory; try-with-resources
        // closes the response on both branches below.
        try (Response response = HttpProtocolFactory.getInstance().getOkHttpClient()
                .newCall(new Request.Builder().url(url).build()).execute()) {
            // Any status but 200 comes back as its number in text, e.g. "403" or "404", so a page
            // body and a refusal are compared the same way.
            return response.code() == 200 ? response.body().string() : String.valueOf(response.code());
        }
    }

    /** A new account on this device, whose signed links the server can check. */
    private static MainActivity signUp(String name) throws Exception {
        MainActivity main = AppFlow.signUp(name);
        // Called right after AppFlow.signUp, so the installation id is registered with
        // WebEndpoints before any signed link is fetched.
        WebEndpoints.get().addDevice(BaseApplication.app.getInstallationId());
        return main;
    }

    /** The mall's two-image block whose "more" link opens the given page. */
    private static void addMallBlock(String title, String pageUrl) {
        // The block is built as JSON in the shape PetServicesEndpoints hands to the mall list;
        // subUrl is the address the "More" title opens, and scenes is left empty.
        JsonObject block = new JsonObject();
        block.addProperty("showType", 2);
        block.addProperty("type", 1);
        block.addProperty("title", title);
        block.addProperty("titleIsShow", 1);
        block.addProperty("subTitleIsShow", 1);
        block.addProperty("subTitle", "More");
        block.addProperty("subUrl", pageUrl);
        block.addProperty("subUrlOpenType", 1);
        block.add("scenes", new JsonArray());
        PetServicesEndpoints.get().addMallBlock(block);
    }

    /** From the mall tab, the page its block links to. */
    private static PublicWebViewActivity openFromMall(MainActivity main, final String title) throws Exception {
        // Clicking the tab brings up the fragment tagged "mall", whose recycler view is then
        // looked up.
        main.findViewById(R.id.tab_mall).performClick();
        final RecyclerView list = (RecyclerView) main.getSupportFragmentManager().findFragmentByTag("mall").getView()
                .findViewById(R.id.recycler_view);
        // A one-element array lets the anonymous Callable hand the found position back for the
        // click after await.
        final int[] position = {-1};
        await(new Callable<Boolean>() {
            @Override
            @SuppressWarnings("unchecked")
            public Boolean call() {
                // Reset on every poll because await may call this repeatedly while the list fills.
                // The counter is raised before the title check, so the first block gets position
                // 0.
                position[0] = -1;
                for (MallScenesBean block : ((CommonRcvAdapter<MallScenesBean>) list.getAdapter()).getData()) {
                    position[0]++;
                    if (title.equals(block.title)) {
                        // Scrolls first so the row is laid out; the poll succeeds only once a view
                        // holder exists, which the click below relies on.
                        list.scrollToPosition(position[0]);
                        return list.findViewHolderForAdapterPosition(position[0]) != null;
                    }
                }
                // The block is not in the adapter's data yet; false makes await poll again.
                return false;
            }
        });
        Thread.sleep(700); // past the app's fast-tap guard
        // right_title is the row's "More" title, which carries the block's subUrl.
        list.findViewHolderForAdapterPosition(position[0]).itemView.findViewById(R.id.right_title).performClick();
        return next(PublicWebViewActivity.class);
    }

    @Test
    public void aShopPageFromTheMallAndTheAboutPagesOpenAndAreServed() throws Exception {
        MainActivity main = signUp("Lou");
        WebEndpoints web = WebEndpoints.get();
        // The last argument is true for the signed page; the second test shows such a page answers
        // 403 to an unsigned request.
        web.addPage("/mall/bowls.html", "<html><body>All bowls</body></html>", true);
        web.addPage("/protocol/user.html", "<html><body>Be kind to pets</body></html>", false);
        web.addPage("/about.html", "<html><body>About the app</body></html>", false);

        addMallBlock("Bowls", StubServer.host() + "/mall/bowls.html");
        // The page is opened from the mall, its loaded address is read and then fetched; the body
        // matches only if the address the app built reaches the added page.
        assertEquals("<html><body>All bowls</body></html>", fetch(loaded(openFromMall(main, "Bowls"))));

        // The about screen, from the me tab's settings: the user protocol and the web site.
        AppFlow.tab(main, MainActivity.TAB_ME).getView().findViewById(R.id.me_settings).performClick();
        // Each next call returns the activity the previous click started, so the steps must run in
        // this order.
        next(SettingActivity.class).findViewById(R.id.about_layout).performClick();
        AboutActivity about = next(AboutActivity.class);
        about.findViewById(R.id.agreement).performClick();
        assertEquals("<html><body>Be kind to pets</body></html>", fetch(loaded(next(PublicWebViewActivity.class))));
        about.findViewById(R.id.website).performClick();
        assertEquals("<html><body>About the app</body></html>", fetch(loaded(next(PublicWebViewActivity.class))));
    }

    @Test
    public void aLinkIsServedOnlyWithItsSignatureFromALiveSession() throws Exception {
        MainActivity main = signUp("Kit");
        WebEndpoints web = WebEndpoints.get();
        web.addPage("/coin/rules.html", "<html><body>Coin rules</body></html>", true);
        // This link already has a query, so the app's parameters follow with '&'; the assertion
        // below looks for "&sign=".
        addMallBlock("Coins", StubServer.host() + "/coin/rules.html?id=7");
        String signed = loaded(openFromMall(main, "Coins"));
        assertTrue(signed, signed.contains("id=7") && signed.contains("&sign="));
        assertEquals("<html><body>Coin rules</body></html>", fetch(signed));

        // A changed parameter, no signature, a page nobody published.
        assertEquals("403", fetch(signed.replace("id=7", "id=8")));
        // The bare address without the app's parameters is refused, because this page was added as
        // signed.
        assertEquals("403", fetch(StubServer.host() + "/coin/rules.html?id=7"));
        // A path with no page gives 404 rather than 403, even though it still carries the
        // signature.
        assertEquals("404", fetch(signed.replace("/coin/rules.html", "/coin/other.html")));

        // The account logs out: the session the link was signed in has ended.
        SocialTestSupport.Result<Boolean> out = new SocialTestSupport.Result<>();
        UserController.getInstance().logout(main.getLoginAccount(), out);
        assertTrue(out.get());
        // The same address that was served before the logout is now refused.
        assertEquals("403", fetch(signed));
    }
}
