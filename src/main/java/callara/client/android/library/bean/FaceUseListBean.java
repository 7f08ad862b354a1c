package callara.client.android.library.bean;

import java.util.List;

public class FaceUseListBean {
    public List<FaceBean> useList;
}
