/*
 * Shared load-more rule for list attachers: subclasses watch scrolling and report the last visible
 * position and item count, and checkLoadMore asks the callbacks for another page once the end is
 * close enough. Loading can be switched off and the threshold moved by chainable setters.
 */
package callara.client.android.uilibrary.mugen;

public abstract class BaseAttacher {
    private final MugenCallbacks mCallbacks;
    private boolean mLoadMoreEnabled = true;
    /**
     * By default the next page is asked for when one of the last three rows is visible.
     */
    private int mLoadMoreOffset = 2;

    protected BaseAttacher(MugenCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    /**
     * Starts watching the list's scrolling.
     */
    public abstract BaseAttacher start();

    public boolean isLoadMoreEnabled() {
        return mLoadMoreEnabled;
    }

    public BaseAttacher setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
        return this;
    }

    /**
     * How many rows before the end the next page is asked for.
     */
    public BaseAttacher setLoadMoreOffset(int offset) {
        mLoadMoreOffset = offset;
        return this;
    }

    protected void checkLoadMore(int lastVisiblePosition, int itemCount) {
        if (mLoadMoreEnabled && itemCount > 0 && !mCallbacks.isLoading()
                && lastVisiblePosition >= itemCount - 1 - mLoadMoreOffset) {
            mCallbacks.onLoadMore();
        }
    }
}
