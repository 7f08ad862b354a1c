/*
 * One track point in integer coordinates with a time; getLatLng builds a new LatLng, so 31230416
 * becomes 31.230416.
 */
package callara.client.android.library.bean;

import com.amap.api.maps.model.LatLng;

/**
 * One point of a pet track.
 */
public class TrackLocationBean {
    /** Degrees times 1E6, as in PetLocationBean. */
    public long lat;
    public long lng;
    public long time;

    public LatLng getLatLng() {
        return new LatLng(lat / 1E6, lng / 1E6);
    }
}
