/*
 * Carries the UserBean that was unblocked; it has the same shape as BlackUserSetEvent.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.UserBean;

/**
 * A user was taken off the black list.
 */
public class BlackUserUnSetEvent {
    public final UserBean user;

    public BlackUserUnSetEvent(UserBean user) {
        this.user = user;
    }
}
