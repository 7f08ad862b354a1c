/*
 * Wraps a list of posts.
 */
package callara.client.android.library.bean;

import java.util.List;

/** One page of the user's own posts, newest first. */
public class PosterListBean {
    public List<PosterBean> posts;
}
