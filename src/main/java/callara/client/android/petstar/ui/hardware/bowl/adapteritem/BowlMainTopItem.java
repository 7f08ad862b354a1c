/*
 * Builds the head of the bowl home list and routes its taps to the subclass. onBindViews finds the
 * loading and load-fail views and wires the three entry areas through onClickInterceptor, so the
 * subclass can refuse an entry. A tap on the fail view always goes to onLoadFailClick. setLoading
 * and setLoadingFail switch the two status views, and they need onBindViews to have run first.
 */
package callara.client.android.petstar.ui.hardware.bowl.adapteritem;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;

/**
 * The head of the bowl home list: the feeding guide, staple food and statistics entries (each
 * only when onClickInterceptor lets it through) and the state of the pet list loading.
 */
public abstract class BowlMainTopItem extends AdapterHeadItem {
    private View mLoadingView;
    private View mLoadFailView;

    public BowlMainTopItem(Context context, ViewGroup parent) {
        super(context, parent);
    }

    /**
     * Called on every entry tap; returning false swallows the tap.
     */
    public abstract boolean onClickInterceptor();

    public abstract Activity getActivity();

    public abstract void onClickFeedGuide();

    public abstract void onClickStapleFood();

    public abstract void onClickStatistics();

    public abstract void onLoadFailClick();

    @Override
    public int getLayoutResId() {
        return R.layout.bowl_main_top_item;
    }

    @Override
    public void onBindViews(View root) {
        mLoadingView = root.findViewById(R.id.loading_view);
        mLoadFailView = root.findViewById(R.id.load_fail_view);
        mLoadFailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoadFailClick();
            }
        });
        root.findViewById(R.id.feed_guide_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickInterceptor()) {
                    onClickFeedGuide();
                }
            }
        });
        root.findViewById(R.id.staple_food_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickInterceptor()) {
                    onClickStapleFood();
                }
            }
        });
        root.findViewById(R.id.statistics_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickInterceptor()) {
                    onClickStatistics();
                }
            }
        });
    }

    /**
     * The fail view is hidden either way, so a new load clears an earlier failure, and
     * setLoading(false) leaves both views hidden.
     */
    public void setLoading(boolean loading) {
        mLoadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        mLoadFailView.setVisibility(View.GONE);
    }

    /**
     * Shows only the fail view, which then passes taps to onLoadFailClick.
     */
    public void setLoadingFail() {
        mLoadingView.setVisibility(View.GONE);
        mLoadFailView.setVisibility(View.VISIBLE);
    }

    /**
     * Only the fail view's listener is dropped; the three entry listeners stay on their views.
     */
    public void release() {
        mLoadFailView.setOnClickListener(null);
    }
}
