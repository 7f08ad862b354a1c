/*
 * Wraps a RecyclerView scroll listener so callers learn only when scrolling begins and ends, while
 * a second listener still receives every raw event.
 */
package callara.client.android.uilibrary.utils;

import android.support.v7.widget.RecyclerView;

public class ScrollerUtils {

    private ScrollerUtils() {
    }

    public interface ScrollListener {
        void onScrolling();

        void onScrollEnd();
    }

    /**
     * A scroll listener that reports onScrolling once when a scroll starts and onScrollEnd when
     * the list comes to rest; every event also goes on to other when it is not null.
     */
    public static RecyclerView.OnScrollListener getOnScrollListener(final ScrollListener listener,
                                                                    final RecyclerView.OnScrollListener other) {
        return new RecyclerView.OnScrollListener() {
            // This flag belongs to each returned listener. Any non-idle state counts as scrolling,
            // so a drag that turns into a fling reports onScrolling once, and onScrollEnd fires
            // only after a matching start.
            private boolean mScrolling;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (mScrolling) {
                        mScrolling = false;
                        listener.onScrollEnd();
                    }
                } else if (!mScrolling) {
                    mScrolling = true;
                    listener.onScrolling();
                }
                // The start and end callbacks run before the event is forwarded; listener itself
                // must not be null, since it is called without a check.
                if (other != null) {
                    other.onScrollStateChanged(recyclerView, newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (other != null) {
                    other.onScrolled(recyclerView, dx, dy);
                }
            }
        };
    }
}
