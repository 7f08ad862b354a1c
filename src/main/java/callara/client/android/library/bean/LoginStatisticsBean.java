/*
 * Plain record of login details: device, network, carrier, app version, and the user, city and app
 * ids.
 */
package callara.client.android.library.bean;

public class LoginStatisticsBean {
    public long ycid;
    public String mac;
    public int plat;
    public String osVersion;
    public String language;
    public String deviceName;
    public String dpi;
    public String net;
    public long packetId;
    public int appVersion;
    public String openUuid;
    public String imsi;
    public String carrier;
    public long uid;
    public long cityId;
    public long appId;
}
