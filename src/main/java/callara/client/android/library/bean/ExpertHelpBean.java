/*
 * Holds a topic post with its author, text, images, reply statistics and integer flags. It exposes
 * the flags as booleans and the pet-health codes as localized labels. The flags are encoded
 * differently: isTop and isCollect use 1/2, while isHot, isEssence, isNew and hasImage use 0/1,
 * yet every boolean getter tests only for 1. setCollected writes 1 or 2 back, so a later
 * isCollected call sees the change.
 */
package callara.client.android.library.bean;

import callara.client.android.library.R;
import callara.client.android.library.utils.PetStringUtil;

import java.io.Serializable;
import java.util.List;

public class ExpertHelpBean implements Serializable {
    private static final long serialVersionUID = 6369855943116893927L;

    public static int TYPE_All = 0;//全部

    public long id;

    public UserBean user;

    public long createTime;

    public String title;

    public String content;

    public List<String> imageUrls;

    public long newReplyTime;//最新回复时间

    public int reviewCount;//回复次数

    public int type;//话题分类标识（13：胎教，14：品种，15：健康 ,16:行为,17:养育, 18:用品,19:闲聊）

    public int hasImage;//帖子是否有图片；0 无，1 有

    public int isTop;//是否置顶；1 是，2 否

    private int isCollect;//是否被收藏；1 是，2 否

    public int isHot;//是否热门；0 否，1 是
    public int isEssence;//是否精华；0 否，1 是
    public int isNew;//是否最新；0 否，1 是

    private int sterilization;//绝育情况（1：已绝育，2：未绝育）
    private int immunity;//免疫情况（1：已免疫，2：未免疫）

    private int inDisinfestation;//是否体内驱虫（1：是，2：否）
    private int outDisinfestation;//是否体外驱虫（1：是，2：否）

    public String getSterilization() {
        // Only codes 1 and 2 are mapped; unlike AdoptDetailBean, a code of 3 yields an empty
        // string here.
        return sterilization == 1 ? PetStringUtil.getString(R.string.pet_text_618) : sterilization == 2 ? PetStringUtil.getString(R.string.pet_text_1399) : "";
    }

    public String getImmunity() {
        return immunity == 1 ? PetStringUtil.getString(R.string.pet_text_2211) : immunity == 2 ? PetStringUtil.getString(R.string.pet_text_2212) : "";
    }

    public String getInDisinfestation() {
        // The in-body and external getters use the same two string resources, so the labels alone
        // do not tell the two apart.
        return inDisinfestation == 1 ? PetStringUtil.getString(R.string.pet_text_2217) : inDisinfestation == 2 ? PetStringUtil.getString(R.string.pet_text_2218) : "";
    }

    public String getOutDisinfestation() {
        return outDisinfestation == 1 ? PetStringUtil.getString(R.string.pet_text_2217) : outDisinfestation == 2 ? PetStringUtil.getString(R.string.pet_text_2218) : "";
    }

    public boolean isCollected() {
        return isCollect == 1;
    }

    public void setCollected(boolean collected) {
        // Passing false stores 2, not 0, which keeps the 1/2 encoding of isCollect.
        isCollect = collected ? 1 : 2;
    }

    public boolean isHot() {
        return isHot == 1;
    }

    public boolean isTop() {
        return isTop == 1;
    }

    public boolean isEssence() {
        return isEssence == 1;
    }

    public boolean isNew() {
        return isNew == 1;
    }

    public boolean hasImage() {
        // Returns true if the flag is 1 or at least one image URL exists. A non-empty list
        // therefore counts even when hasImage is 0.
        return hasImage == 1 || (imageUrls != null && !imageUrls.isEmpty());
    }
}
