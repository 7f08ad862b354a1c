/*
 * The other side of IShareLoadMore: the list pushes the ids it loaded through here.
 */
package callara.client.android.petstar.ui.shares;

import java.util.List;

/**
 * A share detail pager that accepts the ids of a newly loaded page from the list below it.
 */
public interface ISharePushMore {
    void pushMore(List<Long> shareIdList);
}
