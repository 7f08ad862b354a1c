/*
 * Adds only a distance to the user data it inherits.
 */
package callara.client.android.library.bean;

/**
 * A user near the current location; distance is in metres.
 */
public class NearUserBean extends UserBean {
    private static final long serialVersionUID = 1L;
    public double distance;
}
