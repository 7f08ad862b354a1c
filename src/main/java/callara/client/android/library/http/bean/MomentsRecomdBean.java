/*
 * One recommendation block returned by the server: an int tag naming its kind, a display name, and
 * lists of recommended star users, users and shares. The TYPE_* constants give the tag values 0 to
 * 8, and TAG_NAMES holds one localized label per value, in the same order.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.R;
import callara.client.android.library.bean.RecommondStarUserBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetStringUtil;

import java.io.Serializable;
import java.util.List;

public class MomentsRecomdBean implements Serializable {
    /**
     * Keeps the serialized form stable; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 3824789970332670688L;

    public static final int TYPE_STAR_AND_PETS = 0;
    public static final int TYPE_HOT_LIKE_PETS = 1;
    public static final int TYPE_NEW_COMER_PETS = 2;
    public static final int TYPE_FRIENDS_LIKE_PETS = 3;
    public static final int TYPE_NEAR_PETS = 4;
    public static final int TYPE_ACTIVITY = 5;
    public static final int TYPE_LATEST = 6;
    public static final int TYPE_BOYS_GIRLS = 7;
    public static final int TYPE_CHARM_LIST = 8;

    /**
     * Position i matches TYPE_* value i, so adding or reordering a type needs the same change
     * here. The strings are looked up once, when the class is first initialized, and kept from
     * then on.
     */
    public static final String[] TAG_NAMES = {
            PetStringUtil.getString(R.string.pet_text_2430),
            PetStringUtil.getString(R.string.pet_text_2431),
            PetStringUtil.getString(R.string.pet_text_2432),
            PetStringUtil.getString(R.string.pet_text_2433),
            PetStringUtil.getString(R.string.pet_text_2434),
            PetStringUtil.getString(R.string.pet_text_2436),
            PetStringUtil.getString(R.string.pet_text_1243),
            PetStringUtil.getString(R.string.pet_text_2435),
            PetStringUtil.getString(R.string.charm_list)
    };

    public List<RecommondStarUserBean> starPets;
    public List<UserBean> userBeans;
    public List<ShareBean> shares;
    public int tag; // TYPE_* 之一
    public String tagName;
}
