/*
 * Location report for one pet. Coordinates are stored as integer degrees times one million, and
 * getters turn them back into degrees and turn the source code into a label.
 */
package callara.client.android.library.http.bean;

public class PetLocationBean {
    /**
     * 纬度, 单位：度 * 1E6
     */
    public long lat;

    /**
     * 经度, 单位：度 * 1E6
     */
    public long lng;

    public String address;

    public int accuracy;

    /**
     * 1 表示最新数据
     */
    public int status;

    public int electricity;

    public long lastLocationTime;

    /**
     * 1 gps 2 wifi 3 基站
     */
    private int type;

    public int blueToothStatus;


    public long petId;

    public boolean isNewdata() {
        return status == 1;
    }

    /**
     * Example: lat 31230416 gives about 31.230416 degrees.
     */
    public double getLat() {
        return lat / (1E6f);
    }

    public double getLng() {
        return lng / (1E6f);
    }

    //1 gps 2 wifi 3 基站
    public String getType() {
        // Any other value, including the default 0, gives an empty string.
        return type == 1 ? "GPS" : type == 2 ? "WIFI" : type == 3 ? "基站" : "";
    }
}
