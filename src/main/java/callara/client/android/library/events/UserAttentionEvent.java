/*
 * Carries the newly followed UserBean in one final field set at construction.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.UserBean;

/**
 * A user was followed.
 */
public class UserAttentionEvent {
    public final UserBean user;

    public UserAttentionEvent(UserBean user) {
        this.user = user;
    }
}
