package callara.client.android.library.bean;

import java.util.List;

public class GiftReceiveListBean {
    public List<GiftReceiveBean> receives;
    public int count;
}
