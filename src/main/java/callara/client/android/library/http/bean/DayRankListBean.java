/*
 * Pairs a long date with that day's ShareBean list; the bean itself sorts nothing.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ShareBean;
import java.util.List;

/**
 * The most liked shares of one day, most likes first.
 */
public class DayRankListBean {
    public long date;
    public List<ShareBean> shares;
}
