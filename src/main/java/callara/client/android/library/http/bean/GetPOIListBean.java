/*
 * Holds POIBean entries under placeList plus a separate count.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.POIBean;
import java.util.List;

public class GetPOIListBean {
    public List<POIBean> placeList;
    public int count;
}
