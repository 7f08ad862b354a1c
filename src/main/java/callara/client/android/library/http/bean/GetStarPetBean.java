/*
 * Holds StarPetBean entries under starPets plus a separate count.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.StarPetBean;
import java.util.List;

public class GetStarPetBean {
    public List<StarPetBean> starPets;
    public int count;
}
