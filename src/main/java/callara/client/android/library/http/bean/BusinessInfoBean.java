/*
 * Keeps coordinates as long millionths of a degree and the collect state as an int flag; the
 * getters decode them and toggleCollect flips the flag.
 */
package callara.client.android.library.http.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Details of a shop.
 */
public class BusinessInfoBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String icon;
    public String name;
    public long id;
    public String tel;
    public List<String> images;
    public String address;
    public String openTime;
    public String introduce;
    /** Degrees times 1E6. */
    public long lat;
    public long lng;
    /** 1 when the current user collected the shop. */
    public int isCollect;

    public double getLat() {
        // Example: 31230416 gives 31.230416.
        return lat / 1E6;
    }

    public double getLng() {
        return lng / 1E6;
    }

    public boolean isCollect() {
        return isCollect == 1;
    }

    public void toggleCollect() {
        // Writes 2 when collected, otherwise 1, so an unset 0 becomes collected.
        isCollect = isCollect() ? 2 : 1;
    }
}
