/*
 * A header item base that places a LoadingView over a content layout chosen by the subclass.
 * onBindViews finds the LoadingView, inflates the subclass content into the shared frame and only
 * then lets the superclass bind. onSetViews sizes the LoadingView from getLoadingViewHeight before
 * the superclass sets views. The public setters switch the LoadingView among the loading, failed
 * and no-data states, and each one does nothing until the views have been bound.
 */
package callara.client.android.petstar.ui.adapteritem;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.stickylistheaders.StickyListHeadersListView;
import callara.client.android.utils.ScreenUtils;

public abstract class WithLoadingViewHeadItem extends AdapterHeadItem {

    private LoadingView mHeadLoadingView;

    public WithLoadingViewHeadItem(Context context, ListView listview) {
        super(context, listview);
    }

    public WithLoadingViewHeadItem(Context context, RecyclerView recyclerview) {
        super(context, recyclerview);
    }

    public WithLoadingViewHeadItem(Context context, StickyListHeadersListView listview) {
        super(context, listview);
    }

    /**
     * This is final so every subclass uses the wrapper layout; the subclass's own layout comes
     * from getContentLayoutResId.
     */
    @Override
    public final int getLayoutResId() {
        return R.layout.with_loadingview_head_item;
    }

    public abstract int getContentLayoutResId();

    public abstract int getLoadingViewHeight();

    public abstract void onClickLoadFailView();

    public LoadingView getLoadingView() {
        return mHeadLoadingView;
    }

    @Override
    public void onBindViews(View root) {
        mHeadLoadingView = (LoadingView) root.findViewById(R.id.head_loading_view);
        // The content is inflated and attached into the content container before super.onBindViews
        // is called, so the content views are already inside root when the superclass binds.
        LayoutInflater.from(BaseApplication.app).inflate(getContentLayoutResId(), (ViewGroup) root.findViewById(R.id.with_loadingview_head_item_content_layout), true);
        super.onBindViews(root);
    }

    @Override
    public void onSetViews() {
        ViewGroup.LayoutParams layoutParam = mHeadLoadingView.getLayoutParams();
        // The subclass gives the height in dp; where dp2px yields two pixels per dp, 120 becomes
        // 240 pixels.
        layoutParam.height = ScreenUtils.dp2px(mHeadLoadingView.getContext(), getLoadingViewHeight());
        mHeadLoadingView.setLayoutParams(layoutParam);
        mHeadLoadingView.setProgressLoadingStyle(true);
        super.onSetViews();
    }

    public final void setLoading(boolean loading) {
        if (mHeadLoadingView != null) {
            // Passing false hides the view with GONE, so it takes no space in the header.
            mHeadLoadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
            mHeadLoadingView.setLoading(loading);
        }
    }

    public final void setLoading(String loadingText) {
        if (mHeadLoadingView != null) {
            mHeadLoadingView.setVisibility(View.VISIBLE);
            mHeadLoadingView.setLoading(loadingText);
        }
    }

    public final void setLoadedFailed(String loadedFailedText) {
        if (mHeadLoadingView != null) {
            mHeadLoadingView.setVisibility(View.VISIBLE);
            mHeadLoadingView.setLoadFailVisible(loadedFailedText);
            // A new listener is set on every call, and a tap on the failure view goes to
            // onClickLoadFailView.
            mHeadLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                @Override
                public void onClickFailView() {
                    onClickLoadFailView();
                }
            });
        }
    }

    public final void setNoDataView(String text) {
        if (mHeadLoadingView != null) {
            mHeadLoadingView.setVisibility(View.VISIBLE);
            // This overload uses no_data_icon; the two-argument overload takes the drawable from
            // the caller instead.
            mHeadLoadingView.setNoDataDrawable(R.drawable.no_data_icon);
            mHeadLoadingView.setNoDataVisible(text);
        }
    }

    public final void setNoDataView(String text, int drawableResId) {
        if (mHeadLoadingView != null) {
            mHeadLoadingView.setVisibility(View.VISIBLE);
            mHeadLoadingView.setNoDataDrawable(drawableResId);
            mHeadLoadingView.setNoDataVisible(text);
        }
    }
}
