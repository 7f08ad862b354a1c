/*
 * Wraps a list of StatisticsBean, which has no fields.
 */
package callara.client.android.library.bean;

import java.util.List;

public class StatisticsListBean {
    public List<StatisticsBean> statistics;
}
