/*
 * One page of step ranks, plus the current user's rank, the current step count and paging values.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.StepRankBean;

import java.util.List;

public class StepRankListBean {
    public List<StepRankBean> ranks;
    // 我的排名
    public int currentRank;
    public int currentStep;
    public int pageNum;
    public int count;
}
