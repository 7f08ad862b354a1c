/*
 * Holds an item record with its user, type, time and an untyped targetObject payload. Each getter
 * reinterprets that payload as one concrete bean class. Nothing is cached: every call serializes
 * targetObject to JSON through GsonUtils and parses it again, producing a fresh instance. No
 * getter reads type, so the caller decides which view fits the payload.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.BusinessInfoBean;

import yourpet.client.android.corelibrary.GsonUtils;

public class CollectBean {
    public long id;
    public UserBean user;
    public int type;
    public long createTime;
    public Object targetObject;

    /**
     * This JSON round trip gives the untyped value the typed fields of the target class. Edits to
     * the returned bean do not flow back into targetObject.
     */
    public ExpertHelpBean getExpertHelpBean() {
        String json = GsonUtils.getInstance().parseIfNull(targetObject);
        return GsonUtils.getInstance().parseIfNull(ExpertHelpBean.class, json);
    }

    public MomentsPostBean getMomentPostBean() {
        String json = GsonUtils.getInstance().parseIfNull(targetObject);
        return GsonUtils.getInstance().parseIfNull(MomentsPostBean.class, json);
    }

    public NewsInfoBean getNewsInfoBean() {
        String json = GsonUtils.getInstance().parseIfNull(targetObject);
        return GsonUtils.getInstance().parseIfNull(NewsInfoBean.class, json);
    }

    public BusinessInfoBean getBusinessInfoBean() {
        String json = GsonUtils.getInstance().parseIfNull(targetObject);
        return GsonUtils.getInstance().parseIfNull(BusinessInfoBean.class, json);
    }

    public AdoptDetailBean getAdoptDetailBean() {
        String json = GsonUtils.getInstance().parseIfNull(targetObject);
        return GsonUtils.getInstance().parseIfNull(AdoptDetailBean.class, json);
    }

    public MateDetailBean getMateDetailBean() {
        String json = GsonUtils.getInstance().parseIfNull(targetObject);
        return GsonUtils.getInstance().parseIfNull(MateDetailBean.class, json);
    }
}
