/*
 * Checks that YourPetCommandHandlers turns command links into activity starts on a real
 * Robolectric activity. The ShadowActivity records each Intent that executeCommand starts, and the
 * test reads them back in order. Links that are refused must start nothing.
 */
package callara.client.android.petstar.commandhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The app's command links open the screens they name, with their parameters.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class YourPetCommandHandlersTest {

    @Test
    public void commandLinksOpenTheNamedScreens() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        // Built on the set-up activity, so every screen it opens shows up on that activity's
        // shadow.
        YourPetCommandHandlers handlers = new YourPetCommandHandlers(activity);

        assertTrue(handlers.executeCommand("youchong://mall"));
        Intent mall = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), mall.getComponent().getClassName());
        // The mall command opens MainActivity with the "tab" extra set to TAB_MALL; -1 is only the
        // fallback if the extra were missing.
        assertEquals(MainActivity.TAB_MALL, mall.getIntExtra("tab", -1));

        assertTrue(handlers.executeCommand("youchong:web?url=http%3A%2F%2Fexample.com%2Fa%3Fb%3D1&title=Help"));
        Intent web = shadow.getNextStartedActivity();
        assertEquals(PublicWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://example.com/a?b=1", web.getStringExtra("url"));
        assertEquals("Help", web.getStringExtra("title"));

        // A web command without a url is refused.
        assertFalse(handlers.executeCommand("youchong://web?title=Help"));
        // "share" is not one of this handler's commands.
        assertFalse(handlers.executeCommand("youchong://share?id=1"));
        // Neither refused link started an activity, so the queue of started intents is empty.
        assertNull(shadow.getNextStartedActivity());
    }
}
