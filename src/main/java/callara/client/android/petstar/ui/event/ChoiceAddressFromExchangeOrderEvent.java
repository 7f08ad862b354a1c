/*
 * Carries the chosen address in a final field fixed at construction, for subscribers to read as
 * posted.
 */
package callara.client.android.petstar.ui.event;

import callara.client.android.library.bean.DeliveryAddressBean;

/**
 * A delivery address was picked (or saved) for an exchange order.
 */
public class ChoiceAddressFromExchangeOrderEvent {
    public final DeliveryAddressBean deliveryAddressBean;

    public ChoiceAddressFromExchangeOrderEvent(DeliveryAddressBean deliveryAddressBean) {
        this.deliveryAddressBean = deliveryAddressBean;
    }
}
