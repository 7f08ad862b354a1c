/*
 * Holds UserBean entries under users plus a separate count.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.UserBean;

import java.util.List;

public class GetBoysGirlsBean {
    public List<UserBean> users;
    public int count;
}
