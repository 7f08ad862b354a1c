/*
 * Serves the news screens by wrapping each HttpNewsStore call in a Controller. Most calls go
 * through runDataController with a cache key built from their arguments, or through
 * runCommandController with no cache; the category news list and the search history use their own
 * queue steps instead. Alongside, it keeps the read news ids of one account in memory, loaded from
 * that account's file cache the first time the account is asked for and written back whole after
 * each addition. List results pass through markRead, so their news beans carry isRead from that
 * set whether they come from cache or from the server. Like and unlike calls announce their
 * outcome on the common event bus.
 */
package callara.client.android.library.controller;

import callara.client.android.exception.ClientException;
import callara.client.android.library.R;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.KeywordsBean;
import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.bean.NewsCateNewsBean;
import callara.client.android.library.bean.NewsCatesBean;
import callara.client.android.library.bean.NewsDetailInfoBean;
import callara.client.android.library.bean.NewsInfoBean;
import callara.client.android.library.bean.NewsVideoInfoBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.NewsLikeChangeEvent;
import callara.client.android.library.http.bean.NewsCatesListBean;
import callara.client.android.library.http.bean.NewsReviewListBean;
import callara.client.android.library.http.bean.ReviewNewsBean;
import callara.client.android.library.store.local.cache.CacheResult;
import callara.client.android.library.store.remote.HttpNewsStore;
import callara.client.android.library.utils.PetStringUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import yourpet.client.android.corelibrary.EventBusUtil;

/**
 * Singleton controller for news: categories, lists, details, reviews and likes through
 * HttpNewsStore, plus the account's read news and search history, kept in its cache.
 */
public class NewsController extends BaseControllers {

    /** The read news ids of one account as they are cached under "ReadNews". */
    public static class ReadNewsBean {
        /**
         * Kept in the order the ids were read, since it is copied from the insertion-ordered set;
         * readNews accepts a null list when loading.
         */
        public List<Long> ids;
    }

    /**
     * Holder class, so JVM class initialization creates the single instance once, on the first
     * getInstance call, without explicit locking.
     */
    private static class SingletonHolder {
        public static final NewsController INSTANCE = new NewsController();
    }

    public static NewsController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Read ids of the account whose uid is mReadNewsUid, guarded by this controller's monitor and
     * emptied whenever another account is asked for.
     */
    private final Set<Long> mReadNews = new LinkedHashSet<>();
    /**
     * Starts at -1, so the first account with any other uid triggers a load from its file cache.
     */
    private long mReadNewsUid = -1;

    private NewsController() {
    }

    /** Records a news of the logged-in account as read, when it is not yet. */
    public static void addReadedNews(long newsId) {
        // The check and the save are separate steps. The check runs on the caller's thread and may
        // read the file cache there, while the save is queued, so two quick calls for one id can
        // both pass the check; the set then drops the duplicate.
        Account account = AccountManager.getInstance().getLoginAccount();
        if (!getInstance().isReaded(account, newsId)) {
            getInstance().saveReadNewsId(newsId, account);
        }
    }

    /** Records a news of the logged-in account as read, for callers that know it is not yet. */
    public static void addReadedNewsNoCheck(long newsId) {
        // Skips the membership check, and with it any file read on the caller's thread; a repeated
        // id is still stored once, because the set ignores it.
        getInstance().saveReadNewsId(newsId, AccountManager.getInstance().getLoginAccount());
    }

    /**
     * Loads lazily per account. For uid 7 after uid 3, the set is emptied and refilled from uid
     * 7's "ReadNews" file cache, and later calls for uid 7 return the same set without reading.
     * Callers must hold this monitor while they iterate or copy the returned set, as markRead and
     * saveReadNewsId do.
     */
    private synchronized Set<Long> readNews(Account account) {
        if (mReadNewsUid != account.getUid()) {
            mReadNews.clear();
            mReadNewsUid = account.getUid();
            CacheResult<ReadNewsBean> cache = account.getHttpCacheStoreManager().getFileCache(ReadNewsBean.class, "ReadNews");
            if (cache != null && cache.result != null && cache.result.ids != null) {
                mReadNews.addAll(cache.result.ids);
            }
        }
        return mReadNews;
    }

    private synchronized boolean isReaded(Account account, long newsId) {
        return readNews(account).contains(newsId);
    }

    /**
     * Queued on the IO command queue, so it returns before the id is in the set or on disk.
     */
    public void saveReadNewsId(final long newsId, final Account account) {
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                ReadNewsBean bean = new ReadNewsBean();
                // The add and the copy share one lock, so the snapshot always contains this id and
                // never mixes two accounts; the file write happens after the lock is released.
                synchronized (NewsController.this) {
                    readNews(account).add(newsId);
                    bean.ids = new ArrayList<>(mReadNews);
                }
                // Each save rewrites the whole list under the same key rather than appending.
                account.getHttpCacheStoreManager().saveCache(bean, "ReadNews");
            }
        });
    }

    /** Marks the news of the account's read list as read, in place. */
    private NewsCateNewsBean markRead(Account account, NewsCateNewsBean bean) {
        // A null bean passes through unchanged, so callers can hand it results that are empty.
        if (bean != null) {
            synchronized (this) {
                Set<Long> read = readNews(account);
                // The raw array only lets one loop cover both newsList and recommendList; a list
                // that is null is skipped.
                for (List<NewsBean> list : new List[]{bean.newsList, bean.recommendList}) {
                    if (list != null) {
                        for (NewsBean news : list) {
                            // Sets the flag both ways, overwriting whatever value the server or
                            // the cache supplied.
                            news.isRead = read.contains(news.newsId);
                        }
                    }
                }
            }
        }
        return bean;
    }

    /** A news list runnable whose results, cached or fresh, show the account's read state. */
    private abstract class NewsListRunnable extends ControllerRunnable<NewsCateNewsBean> {
        /**
         * Captured at construction, so the read state comes from the account that started the
         * request, even if the login changes meanwhile.
         */
        final Account mAccount;

        NewsListRunnable(Account account) {
            mAccount = account;
        }

        /**
         * Marks the cached bean in place when it is delivered here, the same way onPostRun marks
         * the fresh one.
         */
        @Override
        public void onPreCacheComplete(Controller controller, NewsCateNewsBean cacheResult) {
            markRead(mAccount, cacheResult);
        }

        @Override
        public void onPostRun(Controller controller, NewsCateNewsBean result) {
            markRead(mAccount, result);
        }
    }

    /**
     * The categories the server offers; once the user has arranged his own (NewsCategoryActivity
     * caches them under "NewsCates"), his choice and order stay, for the categories still offered,
     * and the categories offered since follow them.
     */
    public Controller getNewsCates(final Account account, boolean needCache, Listener<NewsCatesListBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, true, "NewsCates"), account, listener, new ControllerRunnable<NewsCatesListBean>() {
            @Override
            public NewsCatesListBean run(Controller controller) {
                NewsCatesListBean result = account.getHttpStoreManager().getStore(HttpNewsStore.class).getNewsCates(controller.getTag());
                CacheResult<NewsCatesListBean> mine = account.getHttpCacheStoreManager().getCache(NewsCatesListBean.class, "NewsCates");
                // Merging happens only when both the fresh list and a saved defaultList exist;
                // otherwise the server's lists are returned unchanged.
                if (result != null && result.cateList != null && mine != null && mine.result != null && mine.result.defaultList != null) {
                    List<NewsCatesBean> kept = new ArrayList<>();
                    // The outer loop follows the saved order, so kept keeps the user's order, and
                    // a saved category the server no longer offers finds no match and drops out.
                    // Example: saved defaultList [3, 1] with offered [1, 2, 3] gives kept [3, 1].
                    for (NewsCatesBean chosen : mine.result.defaultList) {
                        for (NewsCatesBean offered : result.cateList) {
                            if (offered.categoryId == chosen.categoryId) {
                                kept.add(offered);
                            }
                        }
                    }
                    // categories the server offers anew are shown too
                    for (NewsCatesBean offered : result.cateList) {
                        // A category counts as new only when it is also absent from the saved
                        // cateList. Continuing the example with saved cateList [1, 2, 3]: category
                        // 2 was known and left out by the user, so it stays hidden, while a newly
                        // offered 4 is appended, giving [3, 1, 4].
                        if (!contains(mine.result.cateList, offered.categoryId) && !contains(kept, offered.categoryId)) {
                            kept.add(offered);
                        }
                    }
                    // When nothing survives the merge, the server's own defaultList stays rather
                    // than an empty choice.
                    if (!kept.isEmpty()) {
                        result.defaultList = kept;
                    }
                }
                return result;
            }
        });
    }

    /**
     * Linear search by categoryId; a null list contains nothing.
     */
    private static boolean contains(List<NewsCatesBean> cates, int categoryId) {
        if (cates != null) {
            for (NewsCatesBean cate : cates) {
                if (cate.categoryId == categoryId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * With cacheOnly, a cached first page is taken as it is and no request is sent; otherwise the
     * list is fetched and its first page cached.
     */
    public Controller getNewsCateNews(final Account account, final boolean needCache, final boolean cacheOnly, final int categoryId, final long time,
                                      final int pageSize, Listener<NewsCateNewsBean> listener) {
        // Built by hand rather than through runDataController, so the cache step and the request
        // step are separate and the request can be skipped.
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                // Only the first page (time 0) is read from or written to the cache, keyed by
                // category and page size; later pages always go to the server.
                if (needCache && time == 0) {
                    CacheResult<NewsCateNewsBean> cache = account.getHttpCacheStoreManager().getCache(NewsCateNewsBean.class, "NewsCateNews", categoryId, pageSize);
                    if (cache != null && cache.result != null) {
                        // Example: needCache true, cacheOnly true, time 0 and a cached page: the
                        // listener gets the cache result and then completion, and no request is
                        // sent.
                        callCacheComplete(controller, markRead(account, cache.result));
                        if (cacheOnly) {
                            callComplete(controller);
                            return;
                        }
                    } else {
                        // A miss reports the cache failure but still falls through to the request,
                        // even when cacheOnly is set.
                        callCacheFail(controller);
                    }
                }
                // The request itself runs on the HTTP thread, not on the IO queue that did the
                // cache read.
                runToAsyncThreadWithHttp(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A controller cancelled by now gets no further callback, not even
                            // completion.
                            if (!controller.isCancel()) {
                                NewsCateNewsBean result = account.getHttpStoreManager().getStore(HttpNewsStore.class)
                                        .getNewsCateNews(controller.getTag(), categoryId, time, pageSize);
                                if (time == 0) {
                                    // Saved before callNext, so the cache gets the bean as the
                                    // server sent it; markRead then sets isRead on that same
                                    // object.
                                    account.getHttpCacheStoreManager().saveCache(result, "NewsCateNews", categoryId, pageSize);
                                }
                                callNext(controller, markRead(account, result));
                                callComplete(controller);
                            }
                        } catch (ClientException e) {
                            callError(controller, e);
                        } catch (Exception e) {
                            // Any other failure is turned into a ClientException with a generic
                            // message, so the listener only ever receives ClientException.
                            callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                        }
                    }
                });
            }
        });
        return controller;
    }

    public Controller getNewsRecommend(final Account account, final long newsId, final int pageNum, final int pageSize, boolean needCache,
                                       Listener<NewsCateNewsBean> listener) {
        // The key holds newsId, pageNum and pageSize, so each page of recommendations has its own
        // cache entry.
        return runDataController(new ControllerCacheParams(needCache, needCache, "NewsRecommend", newsId, pageNum, pageSize), account, listener,
                new NewsListRunnable(account) {
                    @Override
                    public NewsCateNewsBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpNewsStore.class).getRecommendNews(controller.getTag(), newsId, pageNum, pageSize);
                    }
                });
    }

    public Controller getSearchNews(final Account account, final String keyword, final int pageNum, final int pageSize, Listener<NewsCateNewsBean> listener) {
        // No cache, so every search reaches the server, though NewsListRunnable still marks the
        // read news.
        return runCommandController(account, listener, new NewsListRunnable(account) {
            @Override
            public NewsCateNewsBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpNewsStore.class).getSearchNews(controller.getTag(), keyword, pageNum, pageSize);
            }
        });
    }

    /** The saved keywords come as a cache result (onCacheComplete, or onCacheFail when none). */
    public Controller getNewsSearchHistory(final Account account, Listener<KeywordsBean> listener) {
        // callNext is never called: the keywords arrive only through the cache callbacks, and
        // completion follows in both cases.
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                CacheResult<KeywordsBean> cache = account.getHttpCacheStoreManager().getCache(KeywordsBean.class, "NewsSearchKeywords");
                if (cache != null && cache.result != null) {
                    callCacheComplete(controller, cache.result);
                } else {
                    callCacheFail(controller);
                }
                callComplete(controller);
            }
        });
        return controller;
    }

    public void saveNewsSearchHistory(final Account account, final KeywordsBean keywords) {
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                // The whole KeywordsBean replaces what was stored, so callers pass the full
                // history, not just the new keyword.
                account.getHttpCacheStoreManager().saveCache(keywords, "NewsSearchKeywords");
            }
        });
    }

    public Controller getNewsInfo(final Account account, boolean needCache, final long newsId, Listener<NewsDetailInfoBean> listener) {
        // Kind 0; since the kind is part of the cache key, this shares entries only with
        // getStudySchoolInfo calls of type 0.
        return getStudySchoolInfo(account, needCache, newsId, 0, listener);
    }

    /** The detail of a news of the given kind (0: any). */
    public Controller getStudySchoolInfo(final Account account, boolean needCache, final long newsId, final int type, Listener<NewsDetailInfoBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "NewsInfo", newsId, type), account, listener,
                new ControllerRunnable<NewsDetailInfoBean>() {
                    @Override
                    public NewsDetailInfoBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpNewsStore.class).getNewsInfo(controller.getTag(), newsId, type);
                    }
                });
    }

    /** A gallery news with its pictures. */
    public Controller getNewsImageTextInfo(final Account account, boolean needCache, final long newsId, Listener<NewsInfoBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "NewsImageTextInfo", newsId), account, listener,
                new ControllerRunnable<NewsInfoBean>() {
                    @Override
                    public NewsInfoBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpNewsStore.class).getNewsImageTextInfo(controller.getTag(), newsId);
                    }
                });
    }

    /** The galleries offered after one. */
    public Controller getNewsPicsInfo(final Account account, final long newsId, final int pageNum, final int pageSize, Listener<NewsCateNewsBean> listener) {
        // Not cached, but the read marks still apply to the galleries returned.
        return runCommandController(account, listener, new NewsListRunnable(account) {
            @Override
            public NewsCateNewsBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpNewsStore.class).getNewsPicsInfo(controller.getTag(), newsId, pageNum, pageSize);
            }
        });
    }

    public Controller getNewsVideoInfo(final Account account, boolean needCache, final long newsId, Listener<NewsVideoInfoBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "NewsVideoInfo", newsId), account, listener,
                new ControllerRunnable<NewsVideoInfoBean>() {
                    @Override
                    public NewsVideoInfoBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpNewsStore.class).getNewsVideoInfo(controller.getTag(), newsId);
                    }
                });
    }

    /** Counts one play of the news video. */
    public Controller newsVideoPlay(final Account account, final long newsId, Listener<Boolean> listener) {
        // No cache, so every call reaches the server.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpNewsStore.class).newsVideoPlay(controller.getTag(), newsId);
            }
        });
    }

    public Controller getHotReviewList(final Account account, boolean needCache, final long newsId, final int pageNum, final int pageSize,
                                       Listener<NewsReviewListBean> listener) {
        // Key holds newsId, page number and size, so each page is cached separately.
        return runDataController(new ControllerCacheParams(needCache, needCache, "NewsHotReviewList", newsId, pageNum, pageSize), account, listener,
                new ControllerRunnable<NewsReviewListBean>() {
                    @Override
                    public NewsReviewListBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpNewsStore.class).getHotReviewList(controller.getTag(), newsId, pageNum, pageSize);
                    }
                });
    }

    public Controller getNewestReviewList(final Account account, boolean needCache, final long newsId, final long time, final int pageSize,
                                          Listener<NewsReviewListBean> listener) {
        // Keyed by the time anchor as well, so pages fetched from different times are cached
        // separately.
        return runDataController(new ControllerCacheParams(needCache, needCache, "NewsNewestReviewList", newsId, time, pageSize), account, listener,
                new ControllerRunnable<NewsReviewListBean>() {
                    @Override
                    public NewsReviewListBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpNewsStore.class).getNewestReviewList(controller.getTag(), newsId, time, pageSize);
                    }
                });
    }

    public Controller reviewNews(final Account account, final long newsId, final long toReviewId, final int type, final long atUid, final String content,
                                 Listener<ReviewNewsBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<ReviewNewsBean>() {
            @Override
            public ReviewNewsBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpNewsStore.class).reviewNews(controller.getTag(), newsId, toReviewId, type, atUid, content);
            }
        }, R.string.pet_text_2277);
    }

    /** On success a NewsLikeChangeEvent lets the screens showing the review count the like. */
    public Controller likeReview(final Account account, final long reviewId, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpNewsStore.class).likeReview(controller.getTag(), reviewId);
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                // Posted without inspecting the Boolean result; true marks the change as a like.
                EventBusUtil.getInstance().getCommonEventBus().post(new NewsLikeChangeEvent(reviewId, true));
            }
        }, R.string.pet_text_2341);
    }

    public Controller unlikeReview(final Account account, final long reviewId, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpNewsStore.class).unlikeReview(controller.getTag(), reviewId);
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                // Same event with false, so subscribers tell an unlike from a like by this flag
                // alone.
                EventBusUtil.getInstance().getCommonEventBus().post(new NewsLikeChangeEvent(reviewId, false));
            }
        }, R.string.pet_text_2334);
    }
}
