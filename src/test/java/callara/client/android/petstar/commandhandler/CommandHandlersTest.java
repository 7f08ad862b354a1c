/*
 * Checks how CommandHandlers parses a "youchong:" link before handing it to onCommand. An
 * anonymous subclass handles only "share" and records each id it parses. The assertions then check
 * which links reach it and what executeCommand returns.
 */
package callara.client.android.petstar.commandhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * How "youchong:" links are read before a handler runs them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommandHandlersTest {

    @Test
    public void bothLinkFormsReachTheHandlerAndOtherLinksDoNot() {
        final StringBuilder ran = new StringBuilder();
        // The handler appends each parsed id to ran, so the final string shows exactly which links
        // reached it and in what order.
        CommandHandlers handlers = new CommandHandlers(Robolectric.buildActivity(Activity.class).get()) {
            @Override
            protected boolean onCommand(Activity activity, String command, Uri uri) {
                if (!"share".equals(command)) {
                    return false;
                }
                // For "id=x", parseLong throws; the test expects executeCommand to return false
                // and nothing to be appended.
                ran.append(Long.parseLong(uri.getQueryParameter("id"))).append(';');
                return true;
            }
        };
        assertTrue(handlers.executeCommand("youchong://share?id=5"));
        // A leading space and the single-colon form without "//" still reach the handler.
        assertTrue(handlers.executeCommand(" youchong:share?id=6"));
        assertFalse(handlers.executeCommand("youchong://share?id=x"));
        assertFalse(handlers.executeCommand("youchong://unknown"));
        // Links with another scheme never reach onCommand, since ran ends up holding only 5 and 6.
        assertFalse(handlers.executeCommand("https://example.com/share?id=7"));
        assertFalse(handlers.executeCommand(null));
        assertEquals("5;6;", ran.toString());
        // With no override, onBackPressed reports the back press as not handled.
        assertFalse(handlers.onBackPressed());
    }
}
