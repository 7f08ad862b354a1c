/*
 * Wraps a poster's untyped post payload and exposes it as one of four concrete bean types. Each
 * getter parses lazily through a JSON round trip and caches the result in its own field. No getter
 * consults type, so the caller picks which view to read.
 */
package callara.client.android.library.bean;

import yourpet.client.android.corelibrary.GsonUtils;

/**
 * 赛事海报
 */
public class PosterBean {
    public int type;//海报定位   类型1:种子海报 2:广告海报
    public Object post;

    private ExpertHelpBean expertHelpBean;
    private MomentsPostBean momentsPostBean;
    private AdoptDetailBean adoptDetailBean;
    private MateDetailBean mateDetailBean;

    /**
     * The first call converts post to JSON and parses it as ExpertHelpBean. Later calls return the
     * cached object, so changes to post made after that are not seen. If parsing gives null, the
     * field stays null and the next call parses again.
     */
    public ExpertHelpBean getExpertHelpBean() {
        if (expertHelpBean == null) {
            String json = GsonUtils.getInstance().parseIfNull(post);
            expertHelpBean = GsonUtils.getInstance().parseIfNull(ExpertHelpBean.class, json);
        }
        return expertHelpBean;
    }

    public MomentsPostBean getMomentsPostBean() {
        if (momentsPostBean == null) {
            String json = GsonUtils.getInstance().parseIfNull(post);
            momentsPostBean = GsonUtils.getInstance().parseIfNull(MomentsPostBean.class, json);
        }
        return momentsPostBean;
    }

    public AdoptDetailBean getAdoptDetailBean() {
        if (adoptDetailBean == null) {
            String json = GsonUtils.getInstance().parseIfNull(post);
            adoptDetailBean = GsonUtils.getInstance().parseIfNull(AdoptDetailBean.class, json);
        }
        return adoptDetailBean;
    }

    public MateDetailBean getMateDetailBean() {
        if (mateDetailBean == null) {
            String json = GsonUtils.getInstance().parseIfNull(post);
            mateDetailBean = GsonUtils.getInstance().parseIfNull(MateDetailBean.class, json);
        }
        return mateDetailBean;
    }
}
