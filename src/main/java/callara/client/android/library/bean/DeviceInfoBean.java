package callara.client.android.library.bean;

import java.io.Serializable;

public class DeviceInfoBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public int onlineStatus;
    public String mac;
}
