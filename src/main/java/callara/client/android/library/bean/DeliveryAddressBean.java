package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * A delivery address of the user.
 */
public class DeliveryAddressBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public long id;
    public String name;
    public String mobile;
    public String address;
    public String post;
    public String area;
    public int cityId;
    /** 1 for the default address. */
    public int isDefault;

    public boolean isDefaultAddress() {
        return isDefault == 1;
    }

    public void setDefaultAddress(boolean defaultAddress) {
        isDefault = defaultAddress ? 1 : 2;
    }
}
