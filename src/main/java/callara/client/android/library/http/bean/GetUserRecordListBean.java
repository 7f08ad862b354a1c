/*
 * Holds PetRecordBean entries with a count and a long time, both independent of the list.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PetRecordBean;
import java.util.List;

public class GetUserRecordListBean {
    public List<PetRecordBean> records;
    public int count;
    public long time;
}
