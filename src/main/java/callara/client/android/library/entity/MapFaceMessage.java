/*
 * Plain public fields for one map face: mapsId, picId and name.
 */
package callara.client.android.library.entity;

public class MapFaceMessage {
    public long mapsId;
    public long picId;
    public String name;
}
