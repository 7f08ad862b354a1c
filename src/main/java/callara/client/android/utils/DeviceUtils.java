/*
 * Device information from Build constants and system services. It covers model and device names,
 * brand checks by substring, and whether location providers or a camera flash are present.
 */
package callara.client.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

public class DeviceUtils {

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    private static boolean brand(String... names) {
        // Brand and manufacturer are joined and lowercased so either field can match. contains()
        // lets a name match inside a longer value.
        String brand = (Build.BRAND + " " + Build.MANUFACTURER).toLowerCase();
        for (String name : names) {
            if (brand.contains(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isXiaomiBrand() {
        return brand("xiaomi", "redmi");
    }

    public static boolean isHuaweiBrand() {
        return brand("huawei", "honor");
    }

    public static boolean isOppoBrand() {
        return brand("oppo");
    }

    public static boolean isVivoBrand() {
        return brand("vivo");
    }

    public static boolean isMeizuBrand() {
        return brand("meizu");
    }

    public static boolean isLenovoBrand() {
        return brand("lenovo");
    }

    public static boolean isCoolpadBrand() {
        return brand("coolpad", "yulong");
    }

    public static boolean isSamsungBrand() {
        return brand("samsung");
    }

    public static boolean isSmartisanBrand(Context context) {
        // The context is unused; like the other checks, this one relies only on Build fields.
        return brand("smartisan");
    }

    /** Brands that stop background apps unless the user puts the app on a white list. */
    public static boolean isNeedNotice(Context context) {
        // The check stops at the first brand that matches.
        return isXiaomiBrand() || isHuaweiBrand() || isOppoBrand() || isVivoBrand() || isMeizuBrand()
                || isLenovoBrand() || isCoolpadBrand() || isSamsungBrand() || isSmartisanBrand(context);
    }

    public static boolean isOpenGPS(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Network location counts too, so this is true when only network location is on.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean isSupportCameraLedFlash(PackageManager pm) {
        // A null PackageManager gives false.
        return pm != null && pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }
}
