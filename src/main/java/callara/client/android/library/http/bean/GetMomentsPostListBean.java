/*
 * Carries no total count, unlike the sibling list beans; topPosts and posts are separate lists of
 * the same type.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.MomentsPostBean;
import java.util.List;

/**
 * A page of a circle's posts; topPosts (the posts pinned to the top) come with the first page.
 */
public class GetMomentsPostListBean {
    public List<MomentsPostBean> topPosts;
    public List<MomentsPostBean> posts;
}
