/*
 * Profile of a system account, which makeUserBean turns into a UserBean for display.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.UserBean;

import java.io.Serializable;

public class SysUserInfoBean implements Serializable{
    private static final long serialVersionUID = 3914096515307531255L;
    public long uid;
    public String name;
    public String icon;
    public String job;
    public String content;

    /**
     * Copies only uid, name and icon; job and content are dropped, and attention is always set to
     * true.
     */
    public UserBean makeUserBean() {
        UserBean userBean = new UserBean();
        userBean.uid = uid;
        userBean.nickName = name;
        userBean.icon = icon;
        userBean.setAttention(true);
        return userBean;
    }
}
