/*
 * Holds FaceBean entries under buyRecords, with no count field.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.FaceBean;
import java.util.List;

public class FaceBuyListBean {
    public List<FaceBean> buyRecords;
}
