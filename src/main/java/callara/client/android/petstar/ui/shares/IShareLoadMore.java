/*
 * One side of the paging between a list and its detail pager; ISharePushMore carries the ids back.
 */
package callara.client.android.petstar.ui.shares;

/**
 * A share list screen that can fetch its next page when the detail pager above it shows the
 * given position.
 */
public interface IShareLoadMore {
    void loadMore(int position);
}
