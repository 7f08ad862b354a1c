package callara.client.android.library.bean;

public class NewsReviewBean {

    public static final int TAG_LATEST_REVIEW = 10;//最新评论
    public static final int TAG_HOT_REVIEW = 11;//热门评论
    public static final int REVIEW_CONTENT = 12;//评论内容

    public long reviewId;//评论id
    public UserBean user;//评论用户
    public String content;//评论内容
    public long reviewTime;//评论时间

    public int likeNum;//点赞数量
    /**
     * Defaults to REVIEW_CONTENT; 10 and 11 mark header rows rather than real reviews.
     */
    public int tag = REVIEW_CONTENT;//10：最新评论，11：热门评论，12：评论内容
    private int isLiked;//是否点赞

    public int floor;//楼层  楼主0楼展示

    public UserBean atUser;//@用户
    public long toReviewId;//@评论id

    public boolean isLiked() {
        return isLiked == 1;
    }

    /**
     * Writes 2 for false, so only the value 1 reads back as liked.
     */
    public void setLike(boolean like) {
        isLiked = like ? 1 : 2;
    }
}
