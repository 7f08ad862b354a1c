/*
 * Declares the news requests as annotated interface methods. Each method names NewsHttpProtocol as
 * its protocol class and the News host. Each takes a String marked ProtocolTag first, and every
 * other argument goes out under the name given in its ProtocolParam. Lists page in two ways: by
 * pageNum and pageSize, or by a time value plus pageSize. A caller must keep whichever cursor a
 * method takes between pages. Reads answer beans, while the play, like and unlike calls answer
 * only a primitive boolean.
 */
package callara.client.android.library.store.remote;

import callara.client.android.library.bean.NewsCateNewsBean;
import callara.client.android.library.bean.NewsDetailInfoBean;
import callara.client.android.library.bean.NewsInfoBean;
import callara.client.android.library.bean.NewsVideoInfoBean;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.http.bean.NewsCatesListBean;
import callara.client.android.library.http.bean.NewsReviewListBean;
import callara.client.android.library.http.bean.ReviewNewsBean;
import callara.client.android.library.http.protocol.NewsHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolHost;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

/**
 * News requests, sent through NewsHttpProtocol on the News host.
 */
public interface HttpNewsStore {

    /**
     * Takes no request parameter besides the tag, so every call asks for the same category list;
     * nothing in the signature pages or filters it.
     */
    @ProtocolClazz(NewsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.News)
    NewsCatesListBean getNewsCates(@ProtocolTag String tag);

    /** News like newsId (the newest news when newsId is 0). */
    @ProtocolClazz(NewsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.News)
    NewsCateNewsBean getRecommendNews(@ProtocolTag String tag, @ProtocolParam(name = "newsId", autoFilter = true) long newsId,
                                      @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize);

    /** time is the createTime of the last news shown (0 for the first page); the answer's time is the next one. */
    @ProtocolClazz(NewsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.News)
    NewsCateNewsBean getNewsCateNews(@ProtocolTag String tag, @ProtocolParam(name = "categoryId") int categoryId, @ProtocolParam(name = "time") long time,
                                     @ProtocolParam(name = "pageSize") int pageSize);

    /** type, when positive, is the kind of news asked for (6: a study school lesson). */
    @ProtocolClazz(NewsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.News)
    NewsDetailInfoBean getNewsInfo(@ProtocolTag String tag, @ProtocolParam(name = "newsId") long newsId, @ProtocolParam(name = "type", autoFilter = true) int type);

    /** A gallery news (show type 2) with its pictures (pictureNews). */
    @ProtocolClazz(NewsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.News)
    NewsInfoBean getNewsImageTextInfo(@ProtocolTag String tag, @ProtocolParam(name = "newsId") long newsId);

    /** The other galleries offered after the gallery newsId, newest first. */
    @ProtocolClazz(NewsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.News)
    NewsCateNewsBean getNewsPicsInfo(@ProtocolTag String tag, @ProtocolParam(name = "newsId") long newsId, @ProtocolParam(name = "pageNum") int pageNum,
                                     @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Has the same single newsId parameter as getNewsImageTextInfo but answers a NewsVideoInfoBean
     * instead of a NewsInfoBean, so the caller picks the method by the kind of news it holds.
     */
    @ProtocolClazz(NewsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.News)
    NewsVideoInfoBean getNewsVideoInfo(@ProtocolTag String tag, @ProtocolParam(name = "newsId") long newsId);

    /**
     * Carries nothing but the newsId, with no position or duration, and answers a primitive
     * boolean.
     */
    @ProtocolClazz(NewsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.News)
    boolean newsVideoPlay(@ProtocolTag String tag, @ProtocolParam(name = "newsId") long newsId);

    /**
     * Paged by pageNum and pageSize, while getNewestReviewList pages by a time cursor; both answer
     * a NewsReviewListBean, so the two lists share the bean but not the paging argument.
     */
    @ProtocolClazz(NewsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.News)
    NewsReviewListBean getHotReviewList(@ProtocolTag String tag, @ProtocolParam(name = "newsId") long newsId, @ProtocolParam(name = "pageNum") int pageNum,
                                        @ProtocolParam(name = "pageSize") int pageSize);

    /** time is the reviewTime of the last review shown (0 for the first page). */
    @ProtocolClazz(NewsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.News)
    NewsReviewListBean getNewestReviewList(@ProtocolTag String tag, @ProtocolParam(name = "newsId") long newsId, @ProtocolParam(name = "time") long time,
                                           @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * The keyword is sent under the name "keyword", and the results come in the same
     * NewsCateNewsBean the category and recommended lists use, paged by pageNum rather than by
     * time.
     */
    @ProtocolClazz(NewsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.News)
    NewsCateNewsBean getSearchNews(@ProtocolTag String tag, @ProtocolParam(name = "keyword") String keyword, @ProtocolParam(name = "pageNum") int pageNum,
                                   @ProtocolParam(name = "pageSize") int pageSize);

    /** toReviewId and atUid name the review answered (0 for a review of the news itself). */
    @ProtocolClazz(NewsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.News)
    ReviewNewsBean reviewNews(@ProtocolTag String tag, @ProtocolParam(name = "newsId") long newsId, @ProtocolParam(name = "toReviewId") long toReviewId,
                              @ProtocolParam(name = "type") int type, @ProtocolParam(name = "atUid") long atUid, @ProtocolParam(name = "content") String content);

    /**
     * Takes only the reviewId and not the newsId, so the review id alone names the review to like.
     */
    @ProtocolClazz(NewsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.News)
    boolean likeReview(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId);

    /**
     * Mirrors likeReview with the same single reviewId parameter; liking and unliking a review are
     * separate requests, not one toggle with a flag.
     */
    @ProtocolClazz(NewsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.News)
    boolean unlikeReview(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId);
}
