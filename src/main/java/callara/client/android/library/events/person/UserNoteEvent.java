/*
 * Carries the UserBean whose note changed, in a final field set once by the constructor.
 */
package callara.client.android.library.events.person;

import callara.client.android.library.bean.UserBean;

/**
 * The note on a user changed.
 */
public class UserNoteEvent {
    public final UserBean user;

    public UserNoteEvent(UserBean user) {
        this.user = user;
    }
}
