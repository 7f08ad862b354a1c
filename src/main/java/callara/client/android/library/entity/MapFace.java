/*
 * A map face with ids, a name and an attachment URI, turned into a string through GsonUtils.
 */
package callara.client.android.library.entity;

import yourpet.client.android.corelibrary.GsonUtils;

public class MapFace {

    public long mapsId;
    public long picId;
    public String name;
    public String attachmentUri;

    public String toJsonString() {
        return GsonUtils.getInstance().parseIfNull(this);
    }
}
