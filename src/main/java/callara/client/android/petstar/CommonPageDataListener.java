/*
 * Fills an adapter from the results of a paged loader. Both cached and fresh pages go through
 * showData, which replaces the rows for the first page and appends later pages only when they have
 * rows. onNext also switches load-more on or off by whether the page had rows. When loading ends
 * or fails and the adapter is still empty, the loader's UI shows the no-data or failure state.
 * Subclasses supply the loader, adapter, row extraction and tip text.
 */
package callara.client.android.petstar;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.uilibrary.adapter.IAdapter;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.List;

/**
 * The usual delegate of a PageDataLoader: a first page replaces the adapter's rows, later pages
 * are added, paging stops on an empty page, an empty list shows the no-data tip and a failure
 * with nothing shown shows the failure state (otherwise a toast).
 *
 * @param <T> the page bean
 * @param <D> the row type
 */
public abstract class CommonPageDataListener<T, D> extends Listener<T> {

    public abstract PageDataLoader<T> getPageDataLoader();

    public abstract IAdapter<D> getAdapter();

    public abstract List<D> getListData(T data);

    public abstract int getNoDataTipRes();

    @Override
    public void onCacheComplete(Controller controller, T result) {
        super.onCacheComplete(controller, result);
        showData(result);
    }

    @Override
    public void onNext(Controller controller, T result) {
        super.onNext(controller, result);
        showData(result);
        // A null result or null list counts as an empty page and turns paging off.
        List<D> list = result == null ? null : getListData(result);
        PageDataLoader<T> loader = getPageDataLoader();
        boolean hasMore = list != null && !list.isEmpty();
        // The footer is refreshed only when the flag actually changes, not on every page.
        if (loader.isLoadMoreEnabled() != hasMore) {
            loader.setLoadMoreEnabled(hasMore);
            getAdapter().updateHeaderAndFooter();
        }
    }

    private void showData(T result) {
        List<D> list = result == null ? null : getListData(result);
        // The first page always goes to setData, even a null or empty list. A later page is added
        // only when it has rows.
        if (getPageDataLoader().isLoadFirstData()) {
            getAdapter().setData(list);
        } else if (list != null && !list.isEmpty()) {
            getAdapter().addDatas(list);
        }
    }

    @Override
    public void onComplete(Controller controller) {
        super.onComplete(controller);
        // Checked after loading ends, so it reflects the cached and fresh data together.
        if (getAdapter().isDataEmpty()) {
            getPageDataLoader().setUINoDataVisible(PetStringUtil.getString(getNoDataTipRes()));
        }
    }

    @Override
    public void onError(Controller controller, ClientException error) {
        super.onError(controller, error);
        // With rows already shown, a failure becomes a toast instead of replacing the list with
        // the failure state.
        if (getAdapter().isDataEmpty()) {
            getPageDataLoader().setUILoadFail(error.getDetail());
        } else {
            ToastUtils.show(BaseApplication.app, error.getDetail());
        }
    }
}
