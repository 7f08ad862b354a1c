/*
 * Carries the UserBean newly marked for special follow, in one final field.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.UserBean;

/**
 * A user was marked for special follow.
 */
public class SpecialAttentionEvent {
    public final UserBean user;

    public SpecialAttentionEvent(UserBean user) {
        this.user = user;
    }
}
