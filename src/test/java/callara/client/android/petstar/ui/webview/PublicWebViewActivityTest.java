/*
 * Drives the in-app web screen in Robolectric and checks both ways it handles the address it is
 * given. open puts the url and title extras on an intent and runs the activity through setup. A
 * command link must start MainActivity and finish the screen at once. An ordinary page keeps the
 * screen open and hands its WebView the address with query parameters appended.
 */
package callara.client.android.petstar.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import callara.client.android.library.WebUrlConfig;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The in-app web view: a command link given as its page runs the command and closes the page; an
 * own page is loaded with the client's parameters.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class PublicWebViewActivityTest {

    private PublicWebViewActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublicWebViewActivity.class)
                .putExtra("url", url).putExtra("title", "Page");
        // setup runs the whole create-to-resume sequence, so by the time get returns, the command
        // link has already been acted on.
        return Robolectric.buildActivity(PublicWebViewActivity.class, intent).setup().get();
    }

    @Test
    public void commandLinkRunsAndClosesWhileAPageLoads() {
        PublicWebViewActivity command = open("youchong://me");
        assertEquals(MainActivity.class.getName(),
                shadowOf(command).getNextStartedActivity().getComponent().getClassName());
        assertTrue(command.isFinishing());

        PublicWebViewActivity page = open(WebUrlConfig.TIPS_URL);
        assertFalse(page.isFinishing());
        // The WebView is taken as the first child of webLayout, so anything placed before it in
        // that layout breaks this lookup.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(R.id.webLayout)).getChildAt(0);
        String loaded = shadowOf(webView).getLastLoadedUrl();
        // startsWith, not equals, leaves room for more parameters after these two; the loaded
        // address is the failure message.
        assertTrue(loaded, loaded.startsWith(WebUrlConfig.TIPS_URL + "?version=310&plat=1"));
    }
}
