/*
 * Bundles a pet with its food, notices and three int figures; it is Serializable with a fixed
 * serialVersionUID, so serializing an instance also needs PetBean, PetFoodBean and PetNoticeBean
 * to be serializable.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetFoodBean;
import callara.client.android.library.bean.PetNoticeBean;
import java.io.Serializable;
import java.util.List;

public class GetPetDetailBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public PetBean pet;
    public PetFoodBean food;
    public int weight;
    public int likeNum;
    public int shareCount;
    public List<PetNoticeBean> notices;
}
