/*
 * Carries the unfollowed UserBean; it is the counterpart of UserAttentionEvent.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.UserBean;

/**
 * A user was unfollowed.
 */
public class UnAttentionEvent {
    public final UserBean user;

    public UnAttentionEvent(UserBean user) {
        this.user = user;
    }
}
