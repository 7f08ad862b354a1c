/*
 * Checks that touches on a plain Button, routed through an AudioRecordViewAdapter, drive an
 * AudioRecordView's recording and its listener. setUp puts both views under one parent, gives the
 * adapter a width of 300, and installs the adapter and a listener before calling init. The
 * listener logs each callback as a string, and the single test plays three gestures before
 * comparing the whole log.
 */
package callara.client.android.petstar.ui.message.bar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.SocialTestSupport;

/** Holding the chat's talk button records a voice message; letting go sends or cancels it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTestSupport.App.class)
public class AudioRecordViewTest {
    /**
     * Each listener callback appends one entry, so the order of callbacks across all three
     * gestures is checked by a single assertEquals.
     */
    private final List<String> mEvents = new ArrayList<>();
    private Button mButton;
    private AudioRecordView mRecordView;

    @Before
    public void setUp() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        mButton = new Button(RuntimeEnvironment.getApplication());
        mRecordView = new AudioRecordView(RuntimeEnvironment.getApplication());
        parent.addView(mButton);
        parent.addView(mRecordView);
        // The 300 passed here is what the test later expects as the record view's layout width
        // after a press.
        AudioRecordViewAdapter adapter = new AudioRecordViewAdapter(mButton, mRecordView, 300);
        mRecordView.setAudioRecordViewAdapter(adapter);
        mRecordView.setListener(new AudioRecordView.OnInputVoiceListener() {
            @Override
            public void onStartInputVoice() {
                mEvents.add("start");
            }

            @Override
            public void onCancelInputVoice() {
                mEvents.add("cancel");
            }

            @Override
            public void onInputVoice(Uri uri, long recordTime) {
                // The entry holds two booleans: whether the reported time is exactly 2 and whether
                // the file path ends in .amr. After a two-second hold, both are expected to be
                // true.
                mEvents.add("send " + (recordTime == 2) + " " + uri.getPath().endsWith(".amr"));
            }

            @Override
            public void onInputVoiceFail(ClientException exception, String info) {
                // Logs whether the wrapped cause is an UnsupportedOperationException. The tap with
                // no clock advance is expected to log true here.
                mEvents.add("fail " + (exception.getException() instanceof UnsupportedOperationException));
            }
        });
        adapter.init();
    }

    private void touch(int action, float y) {
        // Down time and event time are both 0, x is fixed at 10 and meta state is 0, so only the
        // action and y vary. A y of -50 lies above the button's top edge.
        mButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
    }

    @Test
    public void holdingSendsLettingGoAboveCancelsAndATapIsTooShort() {
        touch(MotionEvent.ACTION_DOWN, 10);
        assertEquals(View.VISIBLE, mRecordView.getVisibility());
        assertEquals(300, mRecordView.getLayoutParams().width);
        // Robolectric's clock moves forward two seconds without sleeping, so the release below
        // ends a two-second hold.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        touch(MotionEvent.ACTION_UP, 10);
        assertEquals(View.GONE, mRecordView.getVisibility());

        touch(MotionEvent.ACTION_DOWN, 10);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // The finger is dragged above the button before release; this gesture is expected to log
        // "cancel" instead of a send.
        touch(MotionEvent.ACTION_MOVE, -50);
        touch(MotionEvent.ACTION_UP, -50);

        // Down and up with no clock advance make a zero-length press, the case expected to end in
        // the "fail true" entry.
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_UP, 10);

        assertEquals("[start, send true true, start, cancel, start, fail true]", mEvents.toString());
        assertTrue(!mRecordView.isRecording());
    }
}
