package callara.client.android.library.bean;

import java.util.List;

public class FaceCenterListBean {
    public List<FaceBean> maps;
}
