/*
 * Holds a user's profile and relationship to the viewer, and derives booleans from integer flag
 * fields. Follow state changes go through setAttention, which moves relation between its codes.
 * Several checks also consult UserController's special-user list, so those uids count as followed
 * whatever their relation is. Identity rests on uid alone, so beans for the same user from
 * different responses match in sets and maps.
 */
package callara.client.android.library.bean;

import android.text.TextUtils;

import callara.client.android.library.R;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.utils.Helper;
import callara.client.android.utils.java.BitUtils;

import java.io.Serializable;
import java.util.List;

import yourpet.client.android.corelibrary.GsonUtils;

/**
 * 用户信息
 */
public class UserBean implements Serializable {
    private static final long serialVersionUID = -7777805041407328486L;

    public long uid;

    public String icon;

    public String nickName;

    public String note;

    public int gender;

    public long birthday;

    public int cityId;

    public String cityName;

    public String address;

    /**
     * 0 and 1 both mean no relation; isNoRelation checks both.
     */
    public int relation;//与被关注者的关系标识（0、1：无关，2：关注，3：粉丝，4：相互关注）

    /**
     * Code 1 means special and 2 means not; a default of 0 also reads as not special.
     */
    private int isSpecial; // 与被查看是否是特殊关注：1是，2否

    public String signText;

    public List<PetBean> pets;

    public int authFlag;//认证标识（1：已认证，2：未认证）

    public int expert;//1专家，2非专家

    public String authExplain;//认证说明
    public int level;//等级
    public int vip;//vip类型 0:不是    1:月卡会员    2:半年会员    3：年会员    4:超级会员 5:环境工程师    6:社区员工

    public int chatPrivacy;

    public boolean isSpecial() {
        return isSpecial == 1;
    }

    public void setSpecial(boolean special) {
        this.isSpecial = special ? 1 : 2;
    }

    public boolean isAuthFlag() {
        return authFlag == 1;
    }

    public boolean isExpert() {
        return expert == 1;
    }

    public boolean isAuthFlagSpecial() {
        // Equivalent to isSpecialUser(uid) || isExpert().
        return UserController.getInstance().isSpecialUser(uid) ? true : isExpert();
    }

    public boolean isShowMessageNotice() {
        byte[] array = Helper.int2Bytes(chatPrivacy);
        // Returns the negation of BitUtils.checkBitValue for bit 0 of the byte at index 3 of
        // Helper.int2Bytes(chatPrivacy).
        return !BitUtils.checkBitValue(array[3], 0);
    }

    public boolean isBoy() {
        return gender == 1;
    }

    public boolean isNoRelation() {
        return relation == 0 || relation == 1;
    }

    //用户间关系为关注或互相关注
    public boolean isAttentionOrFriend() {
        // A uid on the special-user list counts as followed even when relation is 0 or 3.
        return UserController.getInstance().isSpecialUser(uid) || (relation == 2 || relation == 4);
    }

    //用户间关系为关注
    public boolean isAttention() {
        return UserController.getInstance().isSpecialUser(uid) || relation == 2;
    }

    //用户间关系为粉丝
    public boolean isFans() {
        return relation == 3;
    }

    public boolean isFriend() {
        return relation == 4;
    }

    public void setAttention(boolean attention) {
        // When unfollowing, 4 becomes 3 and 2 becomes 1. When following, 0 or 1 becomes 2 and 3
        // becomes 4. Any other code stays as it is, so repeated calls with the same argument are
        // harmless. Note that unfollowing after a follow that started from 0 leaves 1, not 0.
        if (!attention) {
            if (this.relation == 4) {//相互关注-->粉丝
                this.relation = 3;
            } else if (this.relation == 2) {//关注-->无关
                this.relation = 1;
            }
        } else {
            if (this.relation == 1 || this.relation == 0) {//无关-->关注
                this.relation = 2;
            } else if (this.relation == 3) {//粉丝-->相互关注
                this.relation = 4;
            }
        }
    }

    public boolean isCanBeChat() {
        // getDisplayName returns nickName when note is empty, so this fails only when the uid is
        // not positive or both names are empty or null.
        return uid > 0 && !TextUtils.isEmpty(getDisplayName());
    }

    public boolean isMe() {
        // Dereferences the login account directly, so a login account must exist when this is
        // called.
        return AccountManager.getInstance().getLoginAccount().getUid() == uid;
    }

    public String getDisplayName() {
        return TextUtils.isEmpty(note) ? nickName : note;
    }

    public String toJsonString() {
        return GsonUtils.getInstance().parseIfNull(this);
    }

    /**
     * Users are equal when their uids match; hashCode is derived from uid as well.
     */
    @Override
    public boolean equals(Object object) {
        return object instanceof UserBean && uid == ((UserBean) object).uid;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit uid into an int as Long.hashCode does: uid 10001 gives 10001.
        return (int) (uid ^ (uid >>> 32));
    }

    /**
     * Builds a new helper account on each call, with uid 10001, a fixed icon URL and a localized
     * nickname; every other field keeps its default.
     */
    public static UserBean makeYourPetHelper() {
        UserBean userBean = new UserBean();
        userBean.icon = "http://img.example/sysicon/pet_help.jpg";
        userBean.uid = 10001L;
        userBean.nickName = PetStringUtil.getString(R.string.yourpet_helper_nickname);
        return userBean;
    }
}
