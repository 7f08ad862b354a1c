package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * The smart bowl bound to a pet: its device id and online status (2 online, 3 unbound).
 */
public class BowlInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public int onlineStatus;
}
