/*
 * Carries the saved address bean; isAdd is true when it is a new address and false when an
 * existing one was edited.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.DeliveryAddressBean;

/**
 * A delivery address was added (isAdd) or edited.
 */
public class EditAddressSuccessEvent {
    public final DeliveryAddressBean bean;
    public final boolean isAdd;

    public EditAddressSuccessEvent(DeliveryAddressBean bean, boolean isAdd) {
        this.bean = bean;
        this.isAdd = isAdd;
    }
}
