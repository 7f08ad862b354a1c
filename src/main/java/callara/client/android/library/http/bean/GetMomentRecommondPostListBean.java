/*
 * count and posts are independent fields; nothing here checks that the list is no longer than
 * count.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.MomentsPostBean;

import java.util.List;

/**
 * A page of the posts recommended on the circles' main list, with the count of all of them.
 */
public class GetMomentRecommondPostListBean {
    public List<MomentsPostBean> posts;
    public int count;
}
