/*
 * Holds MomentsRecommendBean entries under circles plus a separate count field.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.MomentsRecommendBean;
import java.util.List;

public class GetRecommendMomentsBean {
    public List<MomentsRecommendBean> circles;
    public int count;
}
