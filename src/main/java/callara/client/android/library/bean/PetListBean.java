/*
 * Serializable wrapper for a list of pets.
 */
package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

public class PetListBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public List<PetBean> pets;
}
