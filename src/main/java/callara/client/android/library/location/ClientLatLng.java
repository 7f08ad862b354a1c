/*
 * A serializable pair of degrees with public fields, so callers and Gson read and write it
 * directly.
 */
package callara.client.android.library.location;

import java.io.Serializable;

/**
 * A position of this device in degrees.
 */
public class ClientLatLng implements Serializable {

    public double latitude;
    public double longitude;

    /**
     * Leaves both values at 0.0.
     */
    public ClientLatLng() {
    }

    public ClientLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
