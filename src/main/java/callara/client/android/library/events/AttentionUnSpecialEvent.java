/*
 * Carries the UserBean whose special follow ended, in one final field set at construction.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.UserBean;

/**
 * The special follow of a user was removed.
 */
public class AttentionUnSpecialEvent {
    public final UserBean user;

    public AttentionUnSpecialEvent(UserBean user) {
        this.user = user;
    }
}
