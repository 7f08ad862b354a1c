/*
 * A location with longitude, latitude and an address; it is Serializable, and it can be turned
 * into a JSON-type string through GsonUtils.
 */
package callara.client.android.library.entity;

import java.io.Serializable;

import yourpet.client.android.corelibrary.GsonUtils;

public class Location implements Serializable {

    /**
     * As long as this fixed value is kept, Java serialization stays compatible when the class
     * changes.
     */
    private static final long serialVersionUID = -2775400815129572714L;

    public long lng;
    public long lat;
    public String address;

    public String toJsonString() {
        return GsonUtils.getInstance().parseIfNull(this);
    }
}
