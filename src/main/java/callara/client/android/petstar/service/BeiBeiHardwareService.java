/*
 * Checks, on each start request, whether collar work is still going on by asking the
 * HardwareManager singleton, and ends itself when neither a walk nor a Bluetooth scan runs; it
 * offers no binding.
 */
package callara.client.android.petstar.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import callara.client.android.petstar.ui.hardware.beibei.manager.HardwareManager;

/**
 * Keeps the app's process ranked as a service while a collar walk (fence or Bluetooth) goes on
 * with its screen closed: HardwareWalkActivity starts it when it goes to the background and stops
 * it when it comes back or the walk is ended. With nothing running it stops itself. The walk
 * itself lives in HardwareManager; if the system kills the process it is not restarted.
 */
public class BeiBeiHardwareService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HardwareManager manager = HardwareManager.getInstance();
        if (!manager.isWalkRunning() && !manager.isBluetoothScanRunning()) {
            // Passing startId makes the stop take effect only if no newer start request has
            // arrived in the meantime.
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
