/*
 * Grades the device from 1 to 3 by total RAM in megabytes and its processor count.
 */
package yourpet.client.android.corelibrary;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Rough device class from memory and cores: 1 low end, 2 middle, 3 high end. Screens use it to
 * skip costly effects and network fetches on weak devices.
 */
public class DeviceYearUtils {

    public static int getDeviceLevel(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        if (am != null) {
            am.getMemoryInfo(info);
        }
        // A device that does not report its memory is judged by its cores alone.
        long mb = info.totalMem > 0 ? info.totalMem / (1024 * 1024) : Long.MAX_VALUE;
        int cores = Runtime.getRuntime().availableProcessors();
        // Both thresholds must hold, e.g. 4096 MB with 2 cores fails here and gets 2, while 1024
        // MB with 8 cores gets 1.
        if (mb >= 3 * 1024 && cores >= 4) {
            return 3;
        } else if (mb >= 1536 && cores >= 2) {
            return 2;
        }
        return 1;
    }
}
