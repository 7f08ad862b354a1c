/*
 * Holds AppBean entries under apps plus a separate count.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.AppBean;
import java.util.List;

public class GetAppsBean {
    public List<AppBean> apps;
    public int count;
}
