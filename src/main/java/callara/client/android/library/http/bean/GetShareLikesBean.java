/*
 * Holds LikeUserBean entries under likes plus a separate count.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.LikeUserBean;
import java.util.List;

public class GetShareLikesBean {
    public List<LikeUserBean> likes;
    public int count;
}
