/*
 * Holds DeliveryAddressBean entries under the generic name list, with no count.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.DeliveryAddressBean;
import java.util.List;

public class GetDeliveryAddressListBean {
    public List<DeliveryAddressBean> list;
}
