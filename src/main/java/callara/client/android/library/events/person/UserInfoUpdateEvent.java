/*
 * Carries one UserBean in a final field; the constructor stores it as given, null included.
 */
package callara.client.android.library.events.person;

import callara.client.android.library.bean.UserBean;

/**
 * The user info changed.
 */
public class UserInfoUpdateEvent {
    public final UserBean userBean;

    public UserInfoUpdateEvent(UserBean userBean) {
        this.userBean = userBean;
    }
}
