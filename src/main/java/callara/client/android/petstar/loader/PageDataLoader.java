/*
 * Drives paged loading of a RecyclerView or AbsListView. A caller starts page 1 with
 * loadFirstPageData, and a scroll listener calls loadNextPageData when the last visible row comes
 * within mPreloadCount rows of the end. Each request gets a fresh Listener. Only the newest one
 * advances the page counter, clears the busy flag and updates the deposited views, while every one
 * passes its results to the delegate. The page number and the pageNextNo cursor live here and are
 * handed to the subclass's onLoad methods.
 */
package callara.client.android.petstar.loader;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.widget.LoadMoreView;

/**
 * Pages a list through a subclass's onLoadFirstPageData / onLoadNextPageData. It counts pages
 * (the first is 1), starts the next page when the list is scrolled near its end, and keeps the
 * deposited loading view, head item, pull-to-refresh view and load-more view in step with the
 * requests. Results go to the delegate listener.
 */
public abstract class PageDataLoader<T> {

    /**
     * Rows per page, passed unchanged to every onLoad call.
     */
    private final int mPageSize;
    private final int mPreloadCount;
    private boolean mLoadMoreEnabled;
    /**
     * True from the start of a request until its listener, while still the newest, reports onNext,
     * onComplete or onError; the scroll listeners skip loading while it is set.
     */
    private boolean mIsLoadingData;
    /**
     * Tells the delegate, through isLoadFirstData, whether the running request is for the first
     * page or a following one.
     */
    private boolean mIsLoadFirstData;
    /**
     * Number of the page the next request asks for. loadFirstPageData resets it to 1, and each
     * onNext of the current listener raises it by one.
     */
    private int mPageNextNum = 1;
    /**
     * Cursor that the subclass or delegate sets through setPageNextNo; the loader itself only
     * resets it to 0 for a first page.
     */
    private long mPageNextNo;
    /**
     * Only the listener of the newest request may change the loader's state.
     */
    private Listener<T> mCurrentListener;

    private Listener<T> mDelegateListener;
    private LoadingView mLoadingView;
    private WithLoadingViewHeadItem mLoadingViewHeadItem;
    private PullToRefreshView mPullToRefreshView;
    private LoadMoreView mLoadMoreView;

    public PageDataLoader(RecyclerView recyclerView, boolean loadMoreEnabled, int pageSize, int preloadCount) {
        this(recyclerView, null, loadMoreEnabled, pageSize, preloadCount);
    }

    /**
     * @param onScrollListener also told of every scroll of the list; may be null
     * @param preloadCount     the next page starts when at most this many rows are left below
     */
    public PageDataLoader(RecyclerView recyclerView, final RecyclerView.OnScrollListener onScrollListener,
                          boolean loadMoreEnabled, int pageSize, int preloadCount) {
        mLoadMoreEnabled = loadMoreEnabled;
        mPageSize = pageSize;
        mPreloadCount = preloadCount;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (onScrollListener != null) {
                    onScrollListener.onScrollStateChanged(recyclerView, newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (onScrollListener != null) {
                    onScrollListener.onScrolled(recyclerView, dx, dy);
                }
                // Only a downward scroll (dy > 0), with an adapter and rows attached, can start
                // the next page.
                if (dy > 0 && mLoadMoreEnabled && !mIsLoadingData && recyclerView.getAdapter() != null
                        && recyclerView.getChildCount() > 0) {
                    View last = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                    int lastPosition = recyclerView.getChildAdapterPosition(last);
                    // Example: 20 items and preloadCount 3 give a threshold of 20 - 1 - 3 = 16, so
                    // the next page starts once the row at position 16 is the last one on screen.
                    if (lastPosition >= recyclerView.getAdapter().getItemCount() - 1 - mPreloadCount) {
                        loadNextPageData();
                    }
                }
            }
        });
    }

    /** The same for a list view, e.g. a list with sticky headers. */
    public PageDataLoader(AbsListView listView, boolean loadMoreEnabled, int pageSize, int preloadCount) {
        mLoadMoreEnabled = loadMoreEnabled;
        mPageSize = pageSize;
        mPreloadCount = preloadCount;
        // setOnScrollListener replaces any listener already set on the list view, unlike
        // addOnScrollListener above, and no other listener is forwarded here.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: with 5 rows on screen out of 20 and preloadCount 3, the test is
                // firstVisibleItem + 5 >= 17, so the next page starts once row 12 is the first one
                // visible.
                if (mLoadMoreEnabled && !mIsLoadingData && visibleItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount - mPreloadCount) {
                    loadNextPageData();
                }
            }
        });
    }

    /**
     * The subclass must start the request and report to the given listener; pageNum is 1 and
     * pageNextNo 0 for a first page.
     */
    protected abstract void onLoadFirstPageData(Listener<T> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize);

    /**
     * Called with the current counters; the page number only advances when the result arrives.
     */
    protected abstract void onLoadNextPageData(Listener<T> listener, long pageNextNo, int pageNum, int pageSize);

    public void loadFirstPageData(boolean needCache) {
        mIsLoadFirstData = true;
        mIsLoadingData = true;
        mPageNextNum = 1;
        mPageNextNo = 0;
        // The full loading state shows only while no content is on screen, so refreshing a filled
        // list does not cover it.
        if (mLoadingView != null && !mLoadingView.isShowContent()) {
            mLoadingView.setLoading(true);
        }
        // newListener makes this request the current one, so answers still pending from an earlier
        // request no longer touch the counters or views.
        onLoadFirstPageData(newListener(), needCache, mPageNextNo, mPageNextNum, mPageSize);
    }

    /**
     * Has no busy check of its own. The scroll listeners test mIsLoadingData before calling it,
     * while a direct call starts a second request that supersedes the first.
     */
    public void loadNextPageData() {
        mIsLoadFirstData = false;
        mIsLoadingData = true;
        if (mLoadMoreView != null) {
            mLoadMoreView.setVisibility(View.VISIBLE);
            mLoadMoreView.loadMoreText();
        }
        onLoadNextPageData(newListener(), mPageNextNo, mPageNextNum, mPageSize);
    }

    private Listener<T> newListener() {
        mCurrentListener = new Listener<T>() {
            @Override
            public void onStart(Controller controller) {
                if (mDelegateListener != null) {
                    mDelegateListener.onStart(controller);
                }
            }

            @Override
            public void onCacheComplete(Controller controller, T result) {
                // A cached result hides the loading state but leaves the busy flag set, since the
                // request is still running.
                if (this == mCurrentListener) {
                    setUILoading(false);
                }
                if (mDelegateListener != null) {
                    mDelegateListener.onCacheComplete(controller, result);
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                if (mDelegateListener != null) {
                    mDelegateListener.onCacheFail(controller);
                }
            }

            @Override
            public void onNext(Controller controller, T result) {
                if (this == mCurrentListener) {
                    // The page is in: the next request asks for the following one, and may start
                    // from inside the delegate (a short first page).
                    mPageNextNum++;
                    mIsLoadingData = false;
                    setUILoading(false);
                }
                if (mDelegateListener != null) {
                    mDelegateListener.onNext(controller, result);
                }
            }

            @Override
            public void onComplete(Controller controller) {
                if (this == mCurrentListener) {
                    // When a stale listener completes, the flag and views stay as they are,
                    // because the newer request is still running.
                    finish(true);
                }
                if (mDelegateListener != null) {
                    mDelegateListener.onComplete(controller);
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (this == mCurrentListener) {
                    finish(false);
                }
                if (mDelegateListener != null) {
                    mDelegateListener.onError(controller, error);
                }
            }
        };
        return mCurrentListener;
    }

    /**
     * Runs for both outcomes. On failure the pull-to-refresh view is marked as failed before it is
     * completed, and the load-more row is hidden either way.
     */
    private void finish(boolean success) {
        mIsLoadingData = false;
        if (mPullToRefreshView != null) {
            if (!success) {
                mPullToRefreshView.setRefreshFail();
            }
            mPullToRefreshView.setRefreshComplete();
        }
        if (mLoadMoreView != null) {
            mLoadMoreView.setVisibility(View.GONE);
        }
    }

    public boolean isLoadFirstData() {
        return mIsLoadFirstData;
    }

    public boolean isLoadingData() {
        return mIsLoadingData;
    }

    public boolean isLoadMoreEnabled() {
        return mLoadMoreEnabled;
    }

    /**
     * Turning this off stops both scroll listeners from starting pages; a request already running
     * still finishes normally.
     */
    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        mLoadMoreEnabled = loadMoreEnabled;
    }

    public int getPageSize() {
        return mPageSize;
    }

    public long getPageNextNo() {
        return mPageNextNo;
    }

    public void setPageNextNo(long pageNextNo) {
        mPageNextNo = pageNextNo;
    }

    public int getPageNextNum() {
        return mPageNextNum;
    }

    public void setPageNextNum(int pageNextNum) {
        mPageNextNum = pageNextNum;
    }

    public void setDelegateLoadListener(Listener<T> listener) {
        mDelegateListener = listener;
    }

    public void setDepositLoadingView(LoadingView loadingView) {
        mLoadingView = loadingView;
    }

    public void setDepositLoadingViewHeadItem(WithLoadingViewHeadItem headItem) {
        mLoadingViewHeadItem = headItem;
    }

    public void setDepositPullToRefreshView(PullToRefreshView pullToRefreshView) {
        mPullToRefreshView = pullToRefreshView;
    }

    public void setDepositLoadMoreView(LoadMoreView loadMoreView) {
        mLoadMoreView = loadMoreView;
    }

    /**
     * The UI setters act on the deposited loading view, or else on the deposited head item.
     */
    public void setUILoading() {
        setUILoading(true);
    }

    /**
     * The deposited loading view wins when both it and a head item are set; with neither, the call
     * does nothing.
     */
    public void setUILoading(boolean loading) {
        if (mLoadingView != null) {
            mLoadingView.setLoading(loading);
        } else if (mLoadingViewHeadItem != null) {
            mLoadingViewHeadItem.setLoading(loading);
        }
    }

    public void setUINoDataVisible(String text) {
        if (mLoadingView != null) {
            mLoadingView.setNoDataVisible(text);
        } else if (mLoadingViewHeadItem != null) {
            mLoadingViewHeadItem.setNoDataView(text);
        }
    }

    public void setUINoDataDrawable(String text, int drawableResId) {
        if (mLoadingView != null) {
            mLoadingView.setNoDataDrawable(drawableResId);
            mLoadingView.setNoDataVisible(text);
        } else if (mLoadingViewHeadItem != null) {
            mLoadingViewHeadItem.setNoDataView(text, drawableResId);
        }
    }

    /**
     * Shows the failure; a tap on it loads the first page again.
     */
    public void setUILoadFail(String text) {
        if (mLoadingView != null) {
            mLoadingView.setLoadFailVisible(text);
            // The listener is set again on each failure, and a tap restarts from page 1 without
            // cache.
            mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                @Override
                public void onClickFailView() {
                    loadFirstPageData(false);
                }
            });
        } else if (mLoadingViewHeadItem != null) {
            mLoadingViewHeadItem.setLoadedFailed(text);
        }
    }
}
