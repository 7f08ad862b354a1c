package callara.client.android.library.bean;

import java.util.List;

public class BusinessListBean {
    public List<BusinessBean> businessList;
    public int count;
}
