/*
 * Holds a listing's pet, its user, text, address, images and three health-status codes. Each of
 * the three getters turns one code into a localized label through PetStringUtil. Codes 1, 2 and 3
 * each map to their own string resource, and any other value, including the default 0, gives an
 * empty string.
 */
package callara.client.android.library.bean;

import callara.client.android.library.R;
import callara.client.android.library.utils.PetStringUtil;

import java.io.Serializable;
import java.util.List;

public class AdoptDetailBean implements Serializable {
    private static final long serialVersionUID = -1064421347939156328L;
    public int id;
    public PetBean pet;
    public int sterilization;//绝育情况（1：已绝育，2：未绝育 3:不能绝育）
    public int immunity;//免疫情况（1：已免疫，2：未免疫 3:不能免疫）
    public int inDisinfestation;//是否体内驱虫（1：是，2：否 3:不能驱虫）
    public int status;//该数据状态(1：正常， 2：删除)
    public UserBean user;
    public String content;
    public String address;
    public String introduce;
    public List<String> imageUrls;
    public long createTime;

    public String getSterilization() {
        // For example, sterilization 2 yields the pet_text_1399 string, while 4 or 0 yields "".
        return sterilization == 1 ? PetStringUtil.getString(R.string.pet_text_618) : sterilization == 2 ? PetStringUtil.getString(R.string.pet_text_1399) : sterilization == 3 ? PetStringUtil.getString(R.string.pet_text_2210) : "";
    }

    public String getImmunity() {
        return immunity == 1 ? PetStringUtil.getString(R.string.pet_text_2211) : immunity == 2 ? PetStringUtil.getString(R.string.pet_text_2212) : immunity == 3 ? PetStringUtil.getString(R.string.pet_text_2213) : "";
    }

    public String getInDisinfestation() {
        return inDisinfestation == 1 ? PetStringUtil.getString(R.string.pet_text_2214) : inDisinfestation == 2 ? PetStringUtil.getString(R.string.pet_text_2215) : inDisinfestation == 3 ? PetStringUtil.getString(R.string.pet_text_2216) : "";
    }
}
