/*
 * Holds PetFoodBean entries under foods, with no count field.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PetFoodBean;
import java.util.List;

public class GetPetFoodListBean {
    public List<PetFoodBean> foods;
}
