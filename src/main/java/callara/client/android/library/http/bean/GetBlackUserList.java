/*
 * Holds UserBean entries under blackList plus a separate count.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.UserBean;
import java.util.List;

public class GetBlackUserList {
    public List<UserBean> blackList;
    public int count;
}
