package callara.client.android.library.bean;

import java.util.List;

public class GiftListBean {
    public List<GiftBean> gifts;
    public int giftCount;
    public int count;
}
