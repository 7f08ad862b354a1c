/*
 * Wraps a list of TrackLocationBean and guards its getter against a null list.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.TrackLocationBean;
import java.util.ArrayList;
import java.util.List;

/**
 * The track of a pet over a time span.
 */
public class LocationsBean {
    public List<TrackLocationBean> locations;

    /** The points in time order; an empty list when there are none. */
    public List<TrackLocationBean> getTrackLocationList() {
        // When locations is null this returns a fresh empty list that is not stored, so items
        // added to it are lost; otherwise it returns the field itself, not a copy.
        return locations == null ? new ArrayList<TrackLocationBean>() : locations;
    }
}
