/*
 * A user with shares and a flag for showing special attention.
 */
package callara.client.android.library.bean;

import java.util.List;

public class StarPetBean {
    public UserBean user;
    public List<ShareBean> shares;
    public boolean isNeedShowSpecialAttention;
}
