/*
 * Holds a bitmap with a key, and queues a task on the shared AsyncQueueExecutor that, 30 seconds
 * after construction, zeroes the key and recycles the bitmap.
 */
package callara.client.android.media.photo.event;

import android.graphics.Bitmap;

import callara.client.android.utils.executor.AsyncQueueExecutor;

public class CreateImageEvent {

    public long eventKey;

    public final Bitmap bitmap;

    public CreateImageEvent(long key, Bitmap bm) {
        bitmap = bm;
        eventKey = key;
        AsyncQueueExecutor.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the task if the bitmap is absent or already recycled.
                if (bitmap != null && !bitmap.isRecycled()) {
                    eventKey = 0;
                    bitmap.recycle();
                    System.gc();
                }
            }
        }, 30 * 1000);
    }
}
