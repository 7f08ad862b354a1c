package callara.client.android.library.bean;

import java.util.List;

public class BowlDailyStatisticListBean {
    public List<BowlDailyStatisticsBean> statistics;
}
