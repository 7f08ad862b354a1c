package callara.client.android.library.bean;

import java.util.List;

/** One page of the items the user collected, newest first. */
public class CollectListBean {
    public List<CollectBean> collects;
    public int count;
}
