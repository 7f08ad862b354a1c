/*
 * Robolectric tests of executor threading. MainThreadExecutor must run its task on the main
 * looper's thread. AsyncQueueExecutorWithDB must run queued tasks one after another, in submission
 * order, on another thread, with the delayed tasks after them. The first test drains the main
 * looper by hand. The second waits on a latch released by the last delayed task.
 */
package callara.client.android.utils.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExecutorTest {

    @Test
    public void mainThreadExecutorRunsOnMainLooper() {
        // A one-element array lets the anonymous Runnable store a value while the local stays
        // effectively final.
        final Thread[] ran = new Thread[1];
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ran[0] = Thread.currentThread();
            }
        });
        // The posted task runs here, when the test idles the main looper. Until then ran[0] is
        // still null.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper().getThread(), ran[0]);
    }

    @Test
    public void queueExecutorRunsInOrderOffTheMainThread() throws Exception {
        // Written on the executor's thread and read only after the latch has been released.
        final List<Integer> order = new ArrayList<Integer>();
        final Thread[] ran = new Thread[1];
        final CountDownLatch done = new CountDownLatch(1);
        // Submitted first but delayed 50 ms, so it is expected last, at index 20, after the 20
        // immediate tasks.
        AsyncQueueExecutorWithDB.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                order.add(0);
            }
        }, 50);
        for (int i = 1; i <= 20; i++) {
            final int n = i;
            AsyncQueueExecutorWithDB.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    order.add(n);
                    ran[0] = Thread.currentThread();
                }
            });
        }
        // Delayed 100 ms, longer than the first delayed task, so it is expected to run after
        // everything else. Releasing the latch is the test's only signal that the queue is done.
        AsyncQueueExecutorWithDB.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        }, 100);
        // A false result means the final delayed task never ran within the 120-second bound.
        assertTrue(done.await(120, TimeUnit.SECONDS));
        // 21 is the 20 immediate tasks plus the 50 ms one. The latch task adds nothing to order.
        assertEquals(21, order.size());
        for (int i = 1; i <= 20; i++) {
            assertEquals(i, (int) order.get(i - 1));
        }
        assertEquals(0, (int) order.get(20));
        // ran[0] holds the thread that ran the last immediate task.
        assertNotSame(Looper.getMainLooper().getThread(), ran[0]);
    }
}
