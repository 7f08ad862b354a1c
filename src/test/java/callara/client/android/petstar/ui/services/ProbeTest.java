package callara.client.android.petstar.ui.services;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class ProbeTest {
    @Test
    public void probe() throws Exception {
        MainActivity main = AppFlow.signUp("Probe");
        View me = AppFlow.tab(main, MainActivity.TAB_ME).getView();
        int[] rows = {R.id.me_adopt, R.id.me_mate, R.id.me_help_publish, R.id.me_city_shop, R.id.me_games, R.id.me_apps, R.id.me_age_convert, R.id.me_tally, R.id.me_posts};
        StringBuilder sb = new StringBuilder();
        for (int row : rows) {
            Thread.sleep(700);
            me.findViewById(row).performClick();
            android.content.Intent intent = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
            try {
                Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                Activity a = org.robolectric.Robolectric.buildActivity(c, intent).setup().get();
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
                Thread.sleep(500);
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
                sb.append("OK ").append(c.getSimpleName()).append('\n');
            } catch (Throwable t) {
                java.io.StringWriter w = new java.io.StringWriter();
                t.printStackTrace(new java.io.PrintWriter(w));
                String s = w.toString();
                sb.append("FAIL ").append(intent.getComponent().getClassName()).append(": ").append(s.substring(0, Math.min(2500, s.length()))).append('\n');
            }
        }
        System.out.println("PROBE\n" + sb);
    }
}
