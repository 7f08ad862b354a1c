/*
 * Plain holder of a location's lat and lng values and its address.
 */
package callara.client.android.library.entity;

public class LocationMessage {
    public long lat;
    public long lng;
    public String address;
}
