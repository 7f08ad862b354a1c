/*
 * Does no work of its own: being started only puts a running service in the process, and binding
 * is refused with a null binder.
 */
package callara.client.android.petstar.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by PetstarApplication.onTrimMemory when a background process is about to be reclaimed:
 * a running service ranks the process above a cached one, so it is kept. The application stops it
 * again after 5 s; it is not restarted if the system kills it.
 */
public class LowMemoryService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
