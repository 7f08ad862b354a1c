/*
 * Holds NearPetShareBean entries under nearPets plus a separate count field.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.NearPetShareBean;
import java.util.List;

public class NearPetListBean {
    public List<NearPetShareBean> nearPets;
    public int count;
}
