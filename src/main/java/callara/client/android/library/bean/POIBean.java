/*
 * Adds only a name to what Location holds, so a found place can be handed on wherever a Location
 * is expected.
 */
package callara.client.android.library.bean;

import callara.client.android.library.entity.Location;

/**
 * A place found by the place search: its name, and the address and position (in millionths of a
 * degree) that a chat sends as a location.
 */
public class POIBean extends Location {
    private static final long serialVersionUID = 1L;
    public String name;
}
