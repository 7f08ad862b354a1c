/*
 * Extends the position with province and city, and converts it to the server's integer units and
 * to a display string.
 */
package callara.client.android.library.location;

import android.text.TextUtils;

/**
 * A position together with its address: province and city as the server numbers them, and the
 * positions of both in the city picker lists.
 */
public class ClientLocation extends ClientLatLng {

    public int provinceId;
    public String provinceName;
    public int provincePosition;
    public int cityId;
    public String cityName;
    public int cityPosition;
    /**
     * Street address text; may be empty.
     */
    public String addr;

    /**
     * Latitude in millionths of a degree, the unit the server takes.
     */
    public long getLat() {
        // For example, 0.5 gives 500000 and -1.25 gives -1250000; the cast cuts off anything finer
        // than a millionth, toward zero rather than to the nearest value.
        return (long) (latitude * 1000000L);
    }

    public long getLng() {
        return (long) (longitude * 1000000L);
    }

    /**
     * The address as shown to people: the street address, else province and city.
     */
    @Override
    public String toString() {
        if (!TextUtils.isEmpty(addr)) {
            return addr;
        }
        String province = provinceName == null ? "" : provinceName;
        String city = cityName == null ? "" : cityName;
        // Null names count as empty, and equal names show once. Shanghai and Shanghai give
        // Shanghai, while Zhejiang and Hangzhou join with no space as ZhejiangHangzhou.
        return TextUtils.equals(province, city) ? city : province + city;
    }
}
