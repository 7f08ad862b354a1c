/*
 * Chooses which map SDK a screen uses for a position. getAvailableMap checks first whether AMap
 * covers the position, then whether Google Play services are usable, and returns a MapType
 * constant. The single shared instance holds no state.
 */
package callara.client.android.petstar.ui.location.utils;

import android.content.Context;

import com.amap.api.maps.CoordinateConverter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Picks the map a screen shows for a position: AMap has data for China, Google maps cover the
 * rest of the world but need Google Play services on the device.
 */
public class BaseMapUtils {

    private static BaseMapUtils sInstance;

    /**
     * synchronized, so two threads calling this at the same time for the first time still get one
     * instance.
     */
    public static synchronized BaseMapUtils getInstance() {
        if (sInstance == null) {
            sInstance = new BaseMapUtils();
        }
        return sInstance;
    }

    /**
     * Returns MapType.MAP_AMAP when AMap has data at the position or Google Play services are
     * missing, otherwise MapType.MAP_GOOGLE.
     */
    public int getAvailableMap(Context context, double latitude, double longitude) {
        // AMap coverage is tested first, so a covered position uses AMap even on a device that has
        // Play services.
        if (CoordinateConverter.isAMapDataAvailable(latitude, longitude)) {
            return MapType.MAP_AMAP;
        }
        // Only SUCCESS selects Google. Any other result, such as missing, outdated or disabled
        // services, falls through to AMap.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            return MapType.MAP_GOOGLE;
        }
        return MapType.MAP_AMAP;
    }
}
