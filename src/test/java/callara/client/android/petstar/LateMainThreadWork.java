/*
 * Runs when each test sets up its application state. It first drops every queued main-thread
 * message, then shuts the picture loader down if it was ever set up. Last, it reads KeyBoardUtils'
 * static listener map by reflection and detaches the listener of every view still in it.
 */
package callara.client.android.petstar;

import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowPausedLooper;

import callara.client.android.utils.KeyBoardUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

/**
 * The app's threads (requests, sockets, downloads) outlive a test: what they hand the main thread after the test ended
 * would run as the next test sets its application up, on the screens of the test before, with no application yet.
 * Each test starts by dropping it, as Robolectric does when a test ends, and by taking the keyboard watchers off those
 * screens (a late layout of theirs would measure a window of no application). The picture loader (a JVM-wide singleton)
 * is let go too: the test before's application set it up with its own context and cache, and each application sets it
 * up again, as a new process does.
 */
public class LateMainThreadWork implements TestEnvironmentLifecyclePlugin {
    @Override
    @SuppressWarnings("unchecked")
    public void onSetupApplicationState() {
        // Done first, so no message posted by the test before can run during the steps below or
        // during the new application's setup.
        ShadowPausedLooper.resetLoopers();
        // The first test in a JVM finds the loader never set up, so the guard skips destroy there;
        // later tests destroy whatever the test before's application set up.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        try {
            // The field is read as a static Map keyed by view; if it is renamed or its type
            // changes, the lookup or the cast fails and setup stops through the rethrow below.
            Field watched = KeyBoardUtils.class.getDeclaredField("sListeners");
            watched.setAccessible(true);
            // The keys are copied first: if clearKeyBoardListener removes the view from this same
            // map, walking the live key set would throw ConcurrentModificationException.
            for (View view : new ArrayList<>(((Map<View, ?>) watched.get(null)).keySet())) {
                KeyBoardUtils.clearKeyBoardListener(view);
            }
        } catch (ReflectiveOperationException e) {
            // A reflection failure aborts the setup instead of letting the test run with listeners
            // from earlier screens still attached.
            throw new IllegalStateException(e);
        }
    }
}
