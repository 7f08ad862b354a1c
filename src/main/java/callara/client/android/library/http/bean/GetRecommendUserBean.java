/*
 * Holds RecommendUserBean entries under recommends, with no count field.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.RecommendUserBean;
import java.util.List;

public class GetRecommendUserBean {
    public List<RecommendUserBean> recommends;
}
