/*
 * Integer identifiers for the two supported map providers, AMap and Google Maps.
 */
package callara.client.android.petstar.ui.location.utils;

public class MapType {
    public static final int MAP_AMAP = 1;
    public static final int MAP_GOOGLE = 2;
}
