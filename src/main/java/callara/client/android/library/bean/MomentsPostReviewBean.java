/*
 * Serializable review of a circle post, with its replies, images and a reply count.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.MomentsPostReviewReplyBean;
import java.io.Serializable;
import java.util.List;

/**
 * A review of a circle post.
 */
public class MomentsPostReviewBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public long id;
    public UserBean user;
    public int cell;
    public List<MomentsPostReviewReplyBean> replyList;
    public String content;
    public List<ImageUrlBean> imageUrls;
    public long reviewTime;
    public int replyCount;

    /**
     * Null and empty image lists both answer false, so a review without images needs no null check
     * by the caller.
     */
    public boolean hasImage() {
        return imageUrls != null && !imageUrls.isEmpty();
    }
}
