/*
 * A gift record with its icon, name, id, count and charm value, which it turns into a string by
 * passing itself to GsonUtils parseIfNull.
 */
package callara.client.android.library.entity;

import yourpet.client.android.corelibrary.GsonUtils;

public class GiftMessage {

    public String icon;
    public String giftName;
    public long giftId;
    public long giftCount;
    public long charmValue;

    public String toJsonString() {
        return GsonUtils.getInstance().parseIfNull(this);
    }
}
