package callara.client.android.library.bean;

import java.util.List;

public class AdListBean {
    public List<AdBean> ads;
}
