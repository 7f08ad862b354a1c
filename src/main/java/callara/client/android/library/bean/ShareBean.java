/*
 * Holds one feed post with its author, pet, likes, reviews, location and related activity. The
 * attention methods forward to the referenced UserBean, so they require user to be non-null.
 * Changing the follow state here mutates that UserBean object itself.
 */
package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * 动态列表项信息
 */
public class ShareBean implements Serializable {
    private static final long serialVersionUID = 2085620233853771052L;

    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VOICE = 2;
    public static final int TYPE_VIDEO = 3;

    public long id;
    public UserBean user;
    public int type;
    public String url;
    public String attachment;
    public String address;

    public long lng;        //经度
    public long lat;        //纬度

    public String content;
    public long createTime;
    public int reviewNum;
    public int isLike;
    public LinkedList<UserBean> likes;
    public LinkedList<ShareReviewBean> reviews;
    public int likeNum;
    public PetBean pet;
    public int recommend;//推荐
    public AttentionsBean mRecommendAttentionBean;
    public PartyBean activity;

    public int friendNum;
    public String friendName;

    public boolean isLike() {
        // Returns true only for code 1; the likes list and likeNum are not consulted.
        return isLike == 1;
    }

    public boolean isAttention() {
        return user.isAttentionOrFriend();
    }
    public boolean isSpecialAttention() {
        return user.isSpecial();
    }

    public boolean isNeedShowSpecialCare = false;

    public int getAttention() {
        // Returns the user's raw relation code, from 0 to 4, without the special-user override
        // that isAttention applies.
        return user.relation;
    }

    public void setAttention(boolean attention) {
        // The transition rules are UserBean's: for example, a fan (3) who is followed becomes
        // mutual (4).
        user.setAttention(attention);
    }
    public void setSpecialAttention(boolean isSpecialAttention) {
        user.setSpecial(isSpecialAttention);
    }

    public boolean isRecommend() {
        return recommend == 1;
    }
}
