/*
 * Robolectric tests of SimpleInputBar. The first attaches two edit texts in turn and checks that
 * the count follows only the one attached last. The second checks that a destroyed activity whose
 * bar listened to the keyboard can be collected.
 */
package callara.client.android.petstar.ui.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import callara.client.android.library.controller.SocialTestSupport;
import callara.client.android.petstar.R;

import java.lang.ref.WeakReference;

/** Writing a post: the bar over the keyboard counts down what is left and offers faces. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTestSupport.App.class)
public class SimpleInputBarTest {

    @Test
    public void countsDownWhileTypingAndHidesFacesForATitle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleInputBar bar = new SimpleInputBar(activity);
        EditText content = new EditText(activity);
        EditText title = new EditText(activity);
        TextView count = (TextView) bar.findViewById(R.id.count_text);

        bar.attachEditText(content, false, 140);
        // The count starts at the limit passed to attachEditText.
        assertEquals("140", count.getText().toString());
        assertFalse(bar.isEditContent());
        content.setText("my dog");
        // Typing "my dog" takes the count from 140 down to 137.
        assertEquals("137", count.getText().toString());
        assertTrue(bar.isEditContent());

        // Attaching the title replaces the content as the counted field. The extra false argument
        // goes with the face button being hidden.
        bar.attachEditText(title, false, 20, false);
        assertEquals("20", count.getText().toString());
        assertEquals(View.INVISIBLE, bar.findViewById(R.id.face_btn).getVisibility());
        content.setText("no longer counted");
        // Edits to the content are no longer counted once the title has been attached.
        assertEquals("20", count.getText().toString());
    }

    @Test
    public void aClosedScreenThatHeardTheKeyboardIsLetGo() {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        SimpleInputBar bar = new SimpleInputBar(screen.get());
        screen.get().setContentView(bar);
        bar.listenKeyBoard();
        // A weak reference, so the test's own handle does not keep the activity alive.
        WeakReference<Activity> closed = new WeakReference<>(screen.get());
        screen.pause().stop().destroy();
        screen = null;
        // Clearing both locals removes the test's last strong references to the activity.
        bar = null;
        // System.gc is only a request, so it is tried up to ten times until the reference clears.
        for (int i = 0; i < 10 && closed.get() != null; i++) {
            System.gc();
        }
        // The test passes only if nothing reachable, static state included, still holds the
        // activity.
        assertNull(closed.get());
    }
}
