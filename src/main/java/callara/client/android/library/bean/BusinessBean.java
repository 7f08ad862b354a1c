package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * A shop in a city shop list; distance is in metres.
 */
public class BusinessBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String icon;
    public String name;
    public String categoryDesc;
    public double distance;
    public long id;
    /** Latitude and longitude are sent as degrees times 1E6. */
    public long lat;
    public long lng;

    public double getLat() {
        return lat / 1E6;
    }

    public double getLng() {
        return lng / 1E6;
    }
}
