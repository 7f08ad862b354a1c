/*
 * Full profile of one user: the embedded UserBean, follow and fan counts, pets, profile fields and
 * server flags stored as ints. The boolean helpers decode those ints. setBlack keeps the block
 * flag and the embedded user's relation in step. toJsonString serializes the whole object through
 * the shared GsonUtils instance.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.UserBean;

import java.io.Serializable;
import java.util.List;

import yourpet.client.android.corelibrary.GsonUtils;

public class UserInfoBean implements Serializable {
    private static final long serialVersionUID = -5612958383128209843L;
    public UserBean user;
    public int attNum;
    public int fansNum;
    public int completeness; //完成度
    public int completenessCoin;//完善信息可领取的云币
    public int petLife;
    public List<PetBean> pets;
    public String haunts; //常去地点
    public String cover; //封面图片
    public String authExplain;//认证说明
    public int todayActive;
    public int activeDay;
    public int shareCount; //分享次数
    public String code;
    public int isBlack;

    public int affective;
    public int occupation;
    public String interest;
    public List<PetBreedBean> wantBreeds; //想养的宠物
    public int coin;
    public int likeNum;
    //开放年龄，2不可见，其他可见
    public int openAge;
    public int horoscope;
    public int charmValue;

    public boolean isOpenAge() {
        return openAge != 2;
    }

    /**
     * Null-safe: a missing user reads as not attended.
     */
    public boolean isAttention() {
        return user != null && user.isAttentionOrFriend();
    }

    /**
     * Only 1 means blocked; 2, written by setBlack(false), and the default 0 both read as not
     * blocked.
     */
    public boolean isBlack() {
        return isBlack == 1;
    }

    /**
     * Changes local fields only and sends no request. Blocking needs user to be non-null; it
     * clears the user's special mark and sets relation to 0. Unblocking touches only isBlack, so
     * the earlier relation is not brought back.
     */
    public void setBlack(boolean black) {
        if (black) {
            isBlack = 1;
            user.setSpecial(false);
            user.relation = 0;
        } else {
            isBlack = 2;
        }
    }

    public String toJsonString() {
        return GsonUtils.getInstance().parseIfNull(this);
    }

    /**
     * Unlike isAttention, this does not check user for null.
     */
    public boolean isMe() {
        return user.isMe();
    }
}
