/*
 * MomentsRecomdBean comes from this same package, unlike the library beans imported by its
 * siblings.
 */
package callara.client.android.library.http.bean;

import java.util.List;

/**
 * The discovery rows, each one of MomentsRecomdBean's tags with its pets, users or shares.
 */
public class GetRecommendPetList {
    public List<MomentsRecomdBean> recommends;
}
