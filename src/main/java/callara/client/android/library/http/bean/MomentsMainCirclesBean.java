/*
 * Holds myCircles of MomentsMineBean and recommendCircles of MomentsRecommendBean, two lists of
 * different types with no counts.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.MomentsRecommendBean;
import callara.client.android.library.bean.MomentsMineBean;
import java.util.List;

public class MomentsMainCirclesBean {
    public List<MomentsMineBean> myCircles;
    public List<MomentsRecommendBean> recommendCircles;
}
