/*
 * Formats a distance for display: rounded whole metres below 1000, with negatives shown as 0m, and
 * otherwise kilometres with a dot as the decimal mark from Locale.US.
 */
package callara.client.android.utils;

public class LocationUtils {

    /** A distance in metres as "850m", or in kilometres with one decimal, e.g. "2.3km". */
    public static String covertSelfDistance(double distance) {
        if (distance < 1000) {
            return Math.max(0, Math.round(distance)) + "m";
        }
        return String.format(java.util.Locale.US, "%.1fkm", distance / 1000);
    }
}
