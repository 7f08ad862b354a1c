/*
 * Holds only the list of HistoryRankBean, each pairing a date with shares.
 */
package callara.client.android.library.http.bean;

import java.util.List;

/**
 * Past days, newest first, each with its most liked shares.
 */
public class HistoryRankListBean {
    public List<HistoryRankBean> ranks;
}
