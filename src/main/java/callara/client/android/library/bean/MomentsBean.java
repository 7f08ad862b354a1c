/*
 * Serializable summary of a circle: id, icon, name, content text and a user.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class MomentsBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
    public String icon;
    public String circleName;
    public String content;
    public UserBean user;
}
