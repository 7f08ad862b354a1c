/*
 * Serializable address and position, with the two coordinates also read through getters that
 * return the fields as they are.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * A place to navigate to; lat and lng are in degrees.
 */
public class LocationBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String address;
    public double lat;
    public double lng;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
