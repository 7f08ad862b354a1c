package callara.client.android.library.bean;

import java.util.List;

public class PartyListBean {
    public List<PartyMainDetailBean> activities;
}
