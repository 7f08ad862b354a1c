package callara.client.android.library.bean;

import java.util.List;

public class GiftFansRankListBean {
    public String sendCharmValue;
    public List<GiftFansRankBean> ranks;
    public int count;
}
