/*
 * Loads the mall index through a PageDataLoader that wraps a single ShopController request, and
 * shows the filtered blocks in a RecyclerView whose row type is each block's showType. The loader
 * owns the pull-to-refresh and loading views. The listener from getMallIndexListener receives both
 * cached and fresh results and passes each to setBlocks, which replaces the adapter data as a
 * whole. onCheckData starts the first load only while the adapter is empty and nothing is loading.
 * The last request's controller is kept so that a new load, or onRelease, can cancel it, and taps
 * on a row's goods all end in openScene.
 */
package callara.client.android.petstar.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.MallScenes;
import callara.client.android.library.bean.MallScenesBean;
import callara.client.android.library.controller.ShopController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetMallIndexBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.YourPetCommandHandlers;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.mall.adapteritem.MallFour2ImageItem;
import callara.client.android.petstar.ui.mall.adapteritem.MallFourImageItem;
import callara.client.android.petstar.ui.mall.adapteritem.MallListImageItem;
import callara.client.android.petstar.ui.mall.adapteritem.MallOneImageItem;
import callara.client.android.petstar.ui.mall.adapteritem.MallSixImageItem;
import callara.client.android.petstar.ui.mall.adapteritem.MallThree2ImageItem;
import callara.client.android.petstar.ui.mall.adapteritem.MallThreeImageItem;
import callara.client.android.petstar.ui.mall.adapteritem.MallTwoImageItem;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The mall tab: the mall's index, block by block, each in the row of its showType (a block of
 * another showType is left out); pulling the list down loads it again. A tap on a goods opens
 * its link as a block title's subtitle opens the block's: a web page (1), an app command (2) or
 * another app (3).
 */
public class MallFragment extends PetstarFragment {

    /** The rows by MallScenesBean.showType. */
    private static final int ONE_IMAGE = 1;
    private static final int TWO_IMAGES = 2;
    private static final int THREE_IMAGES = 3;
    private static final int THREE_IMAGES_IN_A_ROW = 4;
    private static final int FOUR_IMAGES = 5;
    private static final int FOUR_IMAGES_IN_A_ROW = 6;
    private static final int SIX_IMAGES = 7;
    /**
     * GOODS_LIST must stay the highest value because setBlocks uses it as the upper bound of the
     * showType range it accepts. A new row type needs a value inside that range and a case in
     * onCreateItem, or its blocks are dropped or fall to the list row.
     */
    private static final int GOODS_LIST = 8;

    private RecyclerView mRecyclerView;
    /**
     * Created empty in onViewCreated and refilled only by setBlocks. Its isDataEmpty decides three
     * things: whether onCheckData loads, whether onNext shows the no-data message, and whether an
     * error replaces the list or only shows a toast.
     */
    private MallAdapter mMallAdapter;
    private PageDataLoader<GetMallIndexBean> mMallPageDataLoader;
    /**
     * The request started by the latest first-page load. It is handed to cancelController before
     * the next request starts and again in onRelease, so this fragment keeps at most one index
     * request going.
     */
    private Controller mLastController;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_mall, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TitleBar titleBar = (TitleBar) view.findViewById(R.id.titleBar);
        // As a main tab the bar shows only its title, with no back or action button.
        titleBar.setLeftViewIsGone();
        titleBar.setRightViewIsGone();
        titleBar.setTitleView(PetStringUtil.getString(R.string.main_tab_mall));

        LoadingView loadingView = (LoadingView) view.findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no item animator, the rows are redrawn without animation each time setBlocks
        // replaces them; that happens for the cached result and again for the network one.
        mRecyclerView.setItemAnimator(null);
        PullToRefreshView pullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // needCache is false here, unlike the load in onCheckData, so a pull asks
                // getMallIndex without the cache. mMallPageDataLoader is assigned below this
                // listener; the listener reads it only on a pull, which comes after onViewCreated
                // has finished.
                mMallPageDataLoader.loadFirstPageData(false);
            }
        });
        // The index comes whole, as one page.
        mMallPageDataLoader = new PageDataLoader<GetMallIndexBean>(mRecyclerView, false, 20, 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetMallIndexBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // The previous request is cancelled before a new one starts, so a pull during a
                // pending load does not leave two requests running.
                cancelController(mLastController);
                // The returned controller is kept for the next cancel and for onRelease.
                mLastController = ShopController.getInstance().getMallIndex(getLoginAccount(), needCache, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetMallIndexBean> listener, long pageNextNo, int pageNum, int pageSize) {
            }
        };
        mMallPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mMallPageDataLoader.setDepositLoadingView(loadingView);
        // Results are rendered by the listener from getMallIndexListener, which is set here as the
        // loader's delegate.
        mMallPageDataLoader.setDelegateLoadListener(getMallIndexListener());
        // Starts without data; the first load comes from onCheckData.
        mMallAdapter = new MallAdapter(null);
        mRecyclerView.setAdapter(mMallAdapter);
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // Returning to the tab after a successful load fetches nothing, and a tab check during a
        // running load starts no second one. needCache is true here, so onCacheComplete may show a
        // stored index before the network result arrives.
        if (mMallAdapter.isDataEmpty() && !mMallPageDataLoader.isLoadingData()) {
            mMallPageDataLoader.loadFirstPageData(true);
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Cancels the request still pending, if any, when the fragment is released.
        cancelController(mLastController);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseCommonAdapter(mMallAdapter);
    }

    private Listener<GetMallIndexBean> getMallIndexListener() {
        return new Listener<GetMallIndexBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetMallIndexBean result) {
                // A cached index is shown at once. No empty message is set here, so an empty cache
                // leaves the screen as it is until onNext.
                setBlocks(result);
            }

            @Override
            public void onNext(Controller controller, GetMallIndexBean result) {
                setBlocks(result);
                // The network result replaces whatever the cache showed. The empty message appears
                // only when no block passes the filter in setBlocks; for example, an index whose
                // blocks all have showType 9 leaves the adapter empty and shows the message.
                if (mMallAdapter.isDataEmpty()) {
                    mMallPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.main_empty));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // Ignored once the fragment is detached, since getContext would then give no
                // context for a toast.
                if (getActivity() != null) {
                    // With nothing on screen, the loader's fail view replaces the list. With
                    // blocks already shown, from the cache or an earlier load, they stay and only
                    // a toast reports the error.
                    if (mMallAdapter.isDataEmpty()) {
                        mMallPageDataLoader.setUILoadFail(error.getDetail());
                    } else {
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                }
            }
        };
    }

    /** Shows the blocks that have a row. */
    private void setBlocks(GetMallIndexBean result) {
        // A new list is built on every call, so setData replaces the rows rather than adding to
        // them. A null result, null block list or null block yields an empty or shorter list. A
        // block with showType 0 or 9 is dropped, which keeps getItemType within the cases of
        // onCreateItem.
        List<MallScenesBean> blocks = new ArrayList<>();
        if (result != null && result.blocks != null) {
            for (MallScenesBean block : result.blocks) {
                if (block != null && block.showType >= ONE_IMAGE && block.showType <= GOODS_LIST) {
                    blocks.add(block);
                }
            }
        }
        mMallAdapter.setData(blocks);
    }

    private void openScene(MallScenesBean block, int index) {
        // A tap whose index falls outside the block's scenes is ignored, for example index 2 on a
        // block with two scenes, as is a block with no scenes.
        if (block != null && block.scenes != null && index >= 0 && index < block.scenes.size()) {
            openScene(block.scenes.get(index));
        }
    }

    private void openScene(MallScenes scene) {
        Activity activity = getActivity();
        // Nothing happens once the fragment is detached or when the scene has no url.
        if (activity == null || scene == null || StringUtils.isEmpty(scene.url)) {
            return;
        }
        // Any urlOpenType other than 1, 2 or 3 matches no branch, and the tap does nothing.
        if (scene.urlOpenType == 1) {
            // The web view is opened with an empty title.
            PublicWebViewActivity.launch(activity, scene.url, "");
        } else if (scene.urlOpenType == 2) {
            new YourPetCommandHandlers(activity).executeCommand(scene.url);
        } else if (scene.urlOpenType == 3) {
            Intent intent = IntentUtils.openLink(scene.url);
            // startActivity would throw if no app can handle the intent, so availability is
            // checked first and a toast is shown instead.
            if (IntentUtils.isIntentAvailable(activity, intent)) {
                activity.startActivity(intent);
            } else {
                ToastUtils.show(activity, PetStringUtil.getString(R.string.pet_text_714));
            }
        }
    }

    /**
     * Each block's row type is its showType value itself, so onCreateItem receives the same
     * numbers that setBlocks filtered on.
     */
    private class MallAdapter extends CommonRcvAdapter<MallScenesBean> {

        protected MallAdapter(List<MallScenesBean> data) {
            super(data);
        }

        @Override
        public int getItemType(int position, MallScenesBean model) {
            // Returned unchanged; setBlocks has already limited it to the range 1 to 8.
            return model.showType;
        }

        @Override
        public AdapterItem<MallScenesBean> onCreateItem(int type) {
            // Every case passes its row's goods taps to openScene with the tapped index, and gives
            // the row the fragment's getActivity, which is null once the fragment is detached.
            switch (type) {
                case ONE_IMAGE:
                    return new MallOneImageItem() {
                        @Override
                        public void onClickGoodsItem(MallScenesBean model, int position) {
                            // The row shows its first goods only.
                            openScene(model, 0);
                        }

                        @Override
                        public Activity getCurrentActivity() {
                            return getActivity();
                        }
                    };
                case TWO_IMAGES:
                    return new MallTwoImageItem() {
                        @Override
                        public void onClickGoodsItem(MallScenesBean model, int index) {
                            openScene(model, index);
                        }

                        @Override
                        public Activity getCurrentActivity() {
                            return getActivity();
                        }
                    };
                case THREE_IMAGES:
                    return new MallThreeImageItem() {
                        @Override
                        public void onClickGoodsItem(MallScenesBean model, int index) {
                            openScene(model, index);
                        }

                        @Override
                        public Activity getCurrentActivity() {
                            return getActivity();
                        }
                    };
                case THREE_IMAGES_IN_A_ROW:
                    return new MallThree2ImageItem() {
                        @Override
                        public void onClickGoodsItem(MallScenesBean model, int position) {
                            openScene(model, position);
                        }

                        @Override
                        public Activity getCurrentActivity() {
                            return getActivity();
                        }
                    };
                case FOUR_IMAGES:
                    return new MallFourImageItem() {
                        @Override
                        public void onClickGoodsItem(MallScenesBean model, int goodsIndex) {
                            openScene(model, goodsIndex);
                        }

                        @Override
                        public Activity getCurrentActivity() {
                            return getActivity();
                        }
                    };
                case FOUR_IMAGES_IN_A_ROW:
                    return new MallFour2ImageItem() {
                        @Override
                        public void onClickGoodsItem(MallScenesBean model, int goodsIndex) {
                            openScene(model, goodsIndex);
                        }

                        @Override
                        public Activity getCurrentActivity() {
                            return getActivity();
                        }
                    };
                case SIX_IMAGES:
                    return new MallSixImageItem() {
                        @Override
                        public void onClickGoodsItem(MallScenesBean model, int position) {
                            openScene(model, position);
                        }

                        @Override
                        public Activity getCurrentActivity() {
                            return getActivity();
                        }
                    };
                case GOODS_LIST:
                // default also catches any type without its own case, though setBlocks lets none
                // through. Unlike the other rows, the list row reports the tapped MallScenes
                // directly, so no index lookup is needed.
                default:
                    return new MallListImageItem() {
                        @Override
                        public void onClickGoodsItem(MallScenes model, int position) {
                            openScene(model);
                        }

                        @Override
                        public Activity getCurrentActivity() {
                            return getActivity();
                        }
                    };
            }
        }
    }
}
