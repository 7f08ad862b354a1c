package callara.client.android.library.bean;

import java.io.Serializable;

public class POIBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String name;
    public String address;
}
