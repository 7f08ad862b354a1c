package callara.client.android.library.bean;

import java.util.List;

public class GiftRankListBean {
    public int myRank;
    public String myRankName;
    public int myCharmValue;
    public int myPrideValue;
    public List<GiftRankBean> ranks;
}
