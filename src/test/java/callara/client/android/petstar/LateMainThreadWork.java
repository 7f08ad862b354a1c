package callara.client.android.petstar;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowPausedLooper;

/**
 * The app's threads (requests, sockets, downloads) outlive a test: what they hand the main thread after the test ended
 * would run as the next test sets its application up, on the screens of the test before, with no application yet.
 * Each test starts by dropping it, as Robolectric does when a test ends.
 */
public class LateMainThreadWork implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ShadowPausedLooper.resetLoopers();
    }
}
