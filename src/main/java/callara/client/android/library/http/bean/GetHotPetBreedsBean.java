/*
 * Holds PetBreedBean entries under breeds, with no count field.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PetBreedBean;
import java.util.List;

public class GetHotPetBreedsBean {
    public List<PetBreedBean> breeds;
}
