/*
 * Carries the UserBean that was blocked, in a final field set at construction.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.UserBean;

/**
 * A user was put on the black list.
 */
public class BlackUserSetEvent {
    public final UserBean user;

    public BlackUserSetEvent(UserBean user) {
        this.user = user;
    }
}
