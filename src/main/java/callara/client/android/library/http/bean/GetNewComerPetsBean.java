/*
 * Holds NewComerBean entries under newPets plus a separate count.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.NewComerBean;
import java.util.List;

public class GetNewComerPetsBean {
    public List<NewComerBean> newPets;
    public int count;
}
