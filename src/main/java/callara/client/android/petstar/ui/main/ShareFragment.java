/*
 * Shows a paged feed of shares for the chosen tag in a recycler list whose head holds entry
 * buttons, a tag bar and a column of discovery rows, and puts a row of recommended users among the
 * first shares. A PageDataLoader drives the feed: its first-page and next-page hooks call
 * ShareController with mTagType, and mSharesListener puts each reply into SharesAdapter and uses
 * the page's size to decide whether more can load. refreshData reloads the feed and, alongside it,
 * four discovery requests; each reply is stored in mDiscoverRows and every row is then redrawn.
 * Bus events handled on the main thread change likes, reviews, follows, publishes and deletions in
 * the loaded shares in place. Views and the loader are built in onViewCreated, the adapter and bus
 * registration come in onPostCreate, and onRelease cancels every pending request.
 */
package callara.client.android.petstar.ui.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.AttentionBean;
import callara.client.android.library.bean.AttentionsBean;
import callara.client.android.library.bean.GiftRankBean;
import callara.client.android.library.bean.GiftRankListBean;
import callara.client.android.library.bean.PartyBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.ShareReviewBean;
import callara.client.android.library.bean.TagBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.GiftController;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.share.ShareDelReviewEvent;
import callara.client.android.library.events.share.ShareDeleteEvent;
import callara.client.android.library.events.share.ShareLikeEvent;
import callara.client.android.library.events.share.SharePublishEvent;
import callara.client.android.library.events.share.ShareReviewEvent;
import callara.client.android.library.events.share.ShareUnLikeEvent;
import callara.client.android.library.http.bean.ChoiceSharesBean;
import callara.client.android.library.http.bean.GetBoysGirlsBean;
import callara.client.android.library.http.bean.GetLatestSharesBean;
import callara.client.android.library.http.bean.GetRecommendPetList;
import callara.client.android.library.http.bean.MomentsRecomdBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.gift.GiftRankActivity;
import callara.client.android.petstar.ui.main.share.adapteritem.ChoiceRecommendItem;
import callara.client.android.petstar.ui.main.share.adapteritem.ShareItem;
import callara.client.android.petstar.ui.moments.MomentsMainActivity;
import callara.client.android.petstar.ui.party.PartyMainActivity;
import callara.client.android.petstar.ui.party.SharePartyDetailAcivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.publicview.HorizonTagView;
import callara.client.android.petstar.ui.publicview.ShareTitleView;
import callara.client.android.petstar.ui.shares.FindFriendsActivity;
import callara.client.android.petstar.ui.shares.FriendsLikePetsActivity;
import callara.client.android.petstar.ui.shares.NearPetsActivity;
import callara.client.android.petstar.ui.shares.NewComerPetsActivity;
import callara.client.android.petstar.ui.shares.ShareDetailActivity;
import callara.client.android.petstar.ui.shares.ShareListDetailActivity;
import callara.client.android.petstar.ui.shares.ShareRankActivity;
import callara.client.android.petstar.ui.shares.StarAndPetsActivity;
import callara.client.android.petstar.ui.shares.adapteritem.RecommandBoysGirlsItem;
import callara.client.android.petstar.ui.shares.adapteritem.RecommandCharmItem;
import callara.client.android.petstar.ui.shares.adapteritem.RecommandCommonItem;
import callara.client.android.petstar.ui.shares.adapteritem.RecommandHotLikeItem;
import callara.client.android.petstar.ui.shares.adapteritem.RecommandStarPetItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.androidviewhover.BlurLayout;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;

/**
 * The show tab: the share feed of the chosen tag, paged by time, with the users recommended to
 * follow among its first shares. Its head holds the tag bar, the entries to the discovery screens,
 * the circles and the parties, and the discovery rows (star pets, most liked, newcomers, what others
 * liked, pets nearby, the latest shares, boys and girls, the charm list). The title bar's publish
 * button opens the camera, the recorder or the picture picker to publish a share.
 */
public class ShareFragment extends PetstarFragment {

    /**
     * Shares asked for per page; a reply with fewer than this marks the end of the feed and turns
     * load-more off in mSharesListener.
     */
    private static final int PAGE_SIZE = 10;
    /** The recommended users come after this many shares (or after all of a shorter first page). */
    private static final int RECOMMEND_POSITION = 3;
    /**
     * Adapter view types: an ordinary share row, or the row of recommended users, which is a
     * ShareBean whose mRecommendAttentionBean is set and whose id is not a real share's.
     */
    private static final int ITEM_SHARE = 0;
    private static final int ITEM_RECOMMEND = 1;
    /** The discovery rows shown under the entries, in this order. */
    private static final int[] DISCOVER_ROWS = {MomentsRecomdBean.TYPE_STAR_AND_PETS, MomentsRecomdBean.TYPE_HOT_LIKE_PETS,
            MomentsRecomdBean.TYPE_NEW_COMER_PETS, MomentsRecomdBean.TYPE_FRIENDS_LIKE_PETS, MomentsRecomdBean.TYPE_NEAR_PETS,
            MomentsRecomdBean.TYPE_LATEST, MomentsRecomdBean.TYPE_BOYS_GIRLS, MomentsRecomdBean.TYPE_CHARM_LIST};
    /**
     * Ids of the head's entry buttons; each gets mEntryClickListener in the head item's
     * onBindViews, and the switch in that listener maps each id to the screen it opens.
     */
    private static final int[] ENTRY_IDS = {R.id.share_entry_near_pets, R.id.share_entry_new_comers, R.id.share_entry_friends_like,
            R.id.share_entry_star_pets, R.id.share_entry_rank, R.id.share_entry_find_friends, R.id.share_entry_circles,
            R.id.share_entry_parties};

    private RecyclerView mRecyclerView;
    private PullToRefreshView mPullToRefreshView;
    private BlurLayout mBlurLayout;
    private WithLoadingViewHeadItem mHeadItem;
    private HorizonTagView mHorizonTagView;
    private LinearLayout mDiscoverLayout;
    private SharesAdapter mAdapter;
    private PageDataLoader<ChoiceSharesBean> mPageDataLoader;
    /**
     * The feed request in flight; it is cancelled before each new first-page or next-page request
     * and on release, so only one feed request is kept at a time.
     */
    private Controller mLastController;
    /**
     * The recommended-users request, cancelled and replaced each time the first page arrives or a
     * recommended row's change button is pressed.
     */
    private Controller mRecommendController;
    /**
     * The four discovery requests of the latest refresh; they are cancelled and the list cleared
     * at the start of the next refresh, and cancelled again on release.
     */
    private final List<Controller> mDiscoverControllers = new ArrayList<Controller>();
    /**
     * The recommended-users item whose change button was pressed; the recommendation listener
     * stops its rotating view and resets this field when the request completes or fails.
     */
    private ChoiceRecommendItem mShowingRecommendItem;
    private ThirdSharePannel mThirdSharePannel;
    /**
     * Built on the first outward share and reused after that; only its parameters change for each
     * share.
     */
    private ThirdSharePannel.Builder mThirdShareBuilder;
    /**
     * Tag id the feed is loaded for; it starts at 1, changes when a tag is clicked, and is passed
     * to every getChoiceShares call.
     */
    private int mTagType = 1;
    /** Each discovery row as last loaded, by its tag; null while it has nothing to show. */
    private final MomentsRecomdBean[] mDiscoverRows = new MomentsRecomdBean[MomentsRecomdBean.TAG_NAMES.length];

    /**
     * Opens the screen of the clicked head entry, chosen by the view's id; an id missing from the
     * switch does nothing.
     */
    private final OnClickListener mEntryClickListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            switch (v.getId()) {
                case R.id.share_entry_near_pets:
                    NearPetsActivity.launch(getActivity());
                    break;
                case R.id.share_entry_new_comers:
                    NewComerPetsActivity.launch(getActivity());
                    break;
                case R.id.share_entry_friends_like:
                    FriendsLikePetsActivity.launch(getActivity());
                    break;
                case R.id.share_entry_star_pets:
                    StarAndPetsActivity.launch(getActivity());
                    break;
                case R.id.share_entry_rank:
                    ShareRankActivity.launch(getActivity());
                    break;
                case R.id.share_entry_find_friends:
                    FindFriendsActivity.launch(getActivity());
                    break;
                case R.id.share_entry_circles:
                    MomentsMainActivity.launch(getActivity());
                    break;
                case R.id.share_entry_parties:
                    PartyMainActivity.launch(getActivity());
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_share, container, false);
    }

    /**
     * Builds the title bar, the pull-to-refresh view, the head item and the page loader; the
     * loader is given the head item and the refresh view so it can show loading, failure and empty
     * states in them.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TitleBar titleBar = (TitleBar) view.findViewById(R.id.titleBar);
        titleBar.setLeftViewIsGone();
        titleBar.setTitleView(PetStringUtil.getString(R.string.main_tab_show));
        titleBar.setRightView(R.drawable.show_publish);
        titleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // The publish hover opens only when InterceptUtils.interceptAvatar returns false.
                if (!InterceptUtils.interceptAvatar()) {
                    showPublishHover();
                }
            }
        });
        mBlurLayout = (BlurLayout) view.findViewById(R.id.blur_layout);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no item animator, rows that are inserted, removed or updated in place by the event
        // handlers change at once.
        mRecyclerView.setItemAnimator(null);
        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        // Pulling down reloads the feed without cache, together with the discovery rows.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData(false);
            }
        });

        // The list's head: besides its content it can show a loading view of height 200 and a
        // failure view whose click reloads the feed and the discovery rows.
        mHeadItem = new WithLoadingViewHeadItem(getContext(), mRecyclerView) {
            @Override
            public int getContentLayoutResId() {
                return R.layout.share_main_head;
            }

            @Override
            public int getLoadingViewHeight() {
                return 200;
            }

            @Override
            public void onClickLoadFailView() {
                refreshData(false);
            }

            @Override
            public void onBindViews(View root) {
                super.onBindViews(root);
                // The head's views exist only once it is bound, so the entry listeners are set and
                // the tag bar and discovery layout fields are taken here.
                for (int id : ENTRY_IDS) {
                    root.findViewById(id).setOnClickListener(mEntryClickListener);
                }
                mHorizonTagView = (HorizonTagView) root.findViewById(R.id.share_tag_view);
                mDiscoverLayout = (LinearLayout) root.findViewById(R.id.share_discover_layout);
            }
        };
        // mHorizonTagView is assigned in the head item's onBindViews above, so this line needs
        // that binding to have run by now.
        mHorizonTagView.setOnClickTagListener(new HorizonTagView.OnClickTagListener() {
            @Override
            public void onClickItem(int position, TagBean model) {
                // The feed follows the chosen tag from its first page.
                mTagType = model.tagId;
                // Old rows, the recommended row included, are dropped before the loading view
                // shows, and the first page is asked for with cache allowed; the discovery rows
                // are not reloaded on a tag change.
                mAdapter.clearDatas();
                mPageDataLoader.setUILoading();
                mPageDataLoader.loadFirstPageData(true);
            }

            @Override
            public void onTouchView(boolean isTouch) {
            }

            @Override
            public void onUpdateDate() {
            }
        });

        // The last constructor argument is 5 on Wi-Fi and 2 otherwise, read once when the view is
        // created.
        mPageDataLoader = new PageDataLoader<ChoiceSharesBean>(mRecyclerView, false, PAGE_SIZE, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<ChoiceSharesBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // A first page always starts from 0 and asks for pageSize shares, so the newest
                // shares of the current tag come first.
                cancelController(mLastController);
                mLastController = ShareController.getInstance().getChoiceShares(getLoginAccount(), needCache, mTagType, 0, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<ChoiceSharesBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Next pages start from pageNextNo, which mSharesListener sets to the createTime
                // of the last share of the previous full page.
                mLastController = ShareController.getInstance().getChoiceShares(getLoginAccount(), false, mTagType, pageNextNo, pageSize, listener);
            }
        };
        mPageDataLoader.setDepositLoadingViewHeadItem(mHeadItem);
        mPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        // Every page reply, cached or from the network, reaches mSharesListener through the
        // loader.
        mPageDataLoader.setDelegateLoadListener(mSharesListener);
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // The adapter starts with no data and is set here, after onViewCreated, so mHeadItem and
        // mPageDataLoader already exist when it asks for its head and footer.
        mAdapter = new SharesAdapter(null);
        mRecyclerView.setAdapter(mAdapter);
        // Registers the @Subscribe handlers below; onRelease unregisters them.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        mHorizonTagView.onCheckData();
        // Loads with cache allowed only when nothing is listed and no load is running, so
        // returning to the tab keeps the shares already shown.
        if (mAdapter.isDataEmpty() && !mPageDataLoader.isLoadingData()) {
            refreshData(true);
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Unregisters first so no event reaches the adapter afterwards, then cancels the feed,
        // recommendation and discovery requests and releases the tag bar and any share panel.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        cancelController(mLastController);
        cancelController(mRecommendController);
        for (Controller controller : mDiscoverControllers) {
            cancelController(controller);
        }
        mHorizonTagView.release();
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseCommonAdapter(mAdapter);
    }

    /** The feed again from its first page, with the recommended users and the discovery rows. */
    private void refreshData(boolean isNeedCache) {
        // The discovery rows reload without cache whatever isNeedCache is.
        mPageDataLoader.loadFirstPageData(isNeedCache);
        loadDiscoverRows();
    }

    private long[] location() {
        ClientLocation location = ClientLocationStore.getInstance().getLastClientLocation();
        // Degrees times one million, truncated: a latitude of 31.2345678 becomes 31234567. With no
        // last location both values are 0.
        return location == null ? new long[]{0, 0} : new long[]{(long) (location.latitude * 1E06), (long) (location.longitude * 1E06)};
    }

    // ---- the feed

    private Listener<ChoiceSharesBean> mSharesListener = new Listener<ChoiceSharesBean>() {

        @Override
        public void onCacheFail(Controller controller) {
            // A missing cache shows the loading view only when the list is empty; replies that
            // come after the fragment is detached are ignored here and below.
            if (getActivity() != null && mAdapter.isDataEmpty()) {
                mPageDataLoader.setUILoading();
            }
        }

        @Override
        public void onCacheComplete(Controller controller, ChoiceSharesBean result) {
            // A non-empty cached page is shown at once and the loading view hidden; the network
            // reply for the first page later replaces it through setData.
            if (getActivity() != null && result.shares != null && !result.shares.isEmpty()) {
                mAdapter.setData(result.shares);
                mPageDataLoader.setUILoading(false);
            }
        }

        @Override
        public void onNext(Controller controller, ChoiceSharesBean result) {
            if (getActivity() == null) {
                return;
            }
            // setData on a first page drops every old row, the recommended row too, so the
            // recommendation is fetched again to put it back.
            if (mPageDataLoader.isLoadFirstData()) {
                mAdapter.setData(result.shares);
                loadRecommendAttentions();
            } else {
                mAdapter.addDatas(result.shares);
            }
            mPageDataLoader.setUILoading(false);
            // The next page starts before the last share shown; a short page is the last one.
            if (result.shares.size() >= mPageDataLoader.getPageSize()) {
                // With PAGE_SIZE 10, a page of 10 sets the next start to the tenth share's
                // createTime and turns load-more on; a page of 7 turns it off. The footer is
                // refreshed only when the flag changes, since hasFootView reads that flag.
                mPageDataLoader.setPageNextNo(result.shares.get(result.shares.size() - 1).createTime);
                if (!mPageDataLoader.isLoadMoreEnabled()) {
                    mPageDataLoader.setLoadMoreEnabled(true);
                    mAdapter.updateFooter();
                }
            } else if (mPageDataLoader.isLoadMoreEnabled()) {
                mPageDataLoader.setLoadMoreEnabled(false);
                mAdapter.updateFooter();
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // A list still empty after the request finishes shows the no-data message instead of
            // the loading view.
            if (getActivity() != null && mAdapter.isDataEmpty()) {
                mPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.main_share_no_data));
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            if (getActivity() != null) {
                // With nothing listed, the failure view (whose click reloads) shows the error;
                // with shares already listed, only a toast does.
                if (mAdapter.isDataEmpty()) {
                    mPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        }
    };

    /** The users recommended to follow go in among the first shares, or change in place. */
    private void loadRecommendAttentions() {
        // Only one recommendation request is kept: the earlier one is cancelled before this one is
        // sent with the current location and no cache.
        cancelController(mRecommendController);
        long[] here = location();
        mRecommendController = ShareController.getInstance().getRecommendAttentions(getLoginAccount(), false, here[0], here[1],
                new Listener<AttentionsBean>() {
                    @Override
                    public void onNext(Controller controller, AttentionsBean result) {
                        if (getActivity() == null) {
                            return;
                        }
                        // Three cases: an empty reply removes an existing row; a reply while a row
                        // exists swaps its data and redraws it; otherwise a new row goes in at
                        // RECOMMEND_POSITION, or at the end of a shorter list, so with 2 shares it
                        // lands at index 2.
                        int at = recommendPosition();
                        if (result.attentions == null || result.attentions.isEmpty()) {
                            if (at >= 0) {
                                mAdapter.removeData(at);
                            }
                        } else if (at >= 0) {
                            mAdapter.getData().get(at).mRecommendAttentionBean = result;
                            mAdapter.updateItem(at);
                        } else {
                            ShareBean recommend = new ShareBean();
                            recommend.mRecommendAttentionBean = result;
                            mAdapter.insertData(Math.min(RECOMMEND_POSITION, mAdapter.getDataCount()), recommend);
                        }
                    }

                    @Override
                    public void onComplete(Controller controller) {
                        // Completion and failure both stop the rotation started by the change
                        // button.
                        stopRecommendRotate();
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        stopRecommendRotate();
                    }
                });
    }

    /**
     * Stops the rotating view of the item whose change button was pressed and forgets it; nothing
     * happens when no item is remembered.
     */
    private void stopRecommendRotate() {
        if (mShowingRecommendItem != null) {
            mShowingRecommendItem.stopRotateView();
            mShowingRecommendItem = null;
        }
    }

    /**
     * Index of the recommended row in the adapter data, or -1; only the first such row is found.
     */
    private int recommendPosition() {
        List<ShareBean> shares = mAdapter.getData();
        for (int i = 0; i < shares.size(); i++) {
            if (shares.get(i).mRecommendAttentionBean != null) {
                return i;
            }
        }
        return -1;
    }

    /** The shares of the feed, without the recommended users' row. */
    private long[] shareIds() {
        // Ids of real shares in list order, skipping the recommended row, then unboxed into an
        // array of the same length.
        List<Long> ids = new ArrayList<Long>();
        for (ShareBean share : mAdapter.getData()) {
            if (share.mRecommendAttentionBean == null) {
                ids.add(share.id);
            }
        }
        long[] out = new long[ids.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = ids.get(i);
        }
        return out;
    }

    private void shareOut(ShareBean share) {
        // Needs a share with an owner and a PetstarActivity host, since the panel builder takes
        // that activity.
        if (share == null || share.user == null || !(getActivity() instanceof PetstarActivity)) {
            return;
        }
        // The title names the owner in a video or a photo wording, chosen by the share type.
        String title = String.format(PetStringUtil.getString(share.type == ShareBean.TYPE_VIDEO ? R.string.third_share_share_user_video
                : R.string.third_share_share_user_photo), share.user.nickName);
        // A video is shared by its attachment; any other type by its url.
        String url = share.type == ShareBean.TYPE_VIDEO ? share.attachment : share.url;
        // Empty or missing content falls back to a stock text.
        String text = share.content == null || share.content.isEmpty()
                ? PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community) : share.content;
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder((PetstarActivity) getActivity());
        }
        // Each target gets its own web link, built from the share id, the owner's uid and that
        // target's source constant.
        mThirdShareBuilder.setWeiboParams(text, WebUrlConfig.getShareWebUrl(share.id, share.user.uid, WebUrlConfig.SHARE_FROM_WEIBO), url);
        mThirdShareBuilder.setQQParams(title, text, url, WebUrlConfig.getShareWebUrl(share.id, share.user.uid, WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(" ", title, url, WebUrlConfig.getShareWebUrl(share.id, share.user.uid, WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(title, text, url, WebUrlConfig.getShareWebUrl(share.id, share.user.uid, WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams(title, " ", url,
                WebUrlConfig.getShareWebUrl(share.id, share.user.uid, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
        // The panel is rebuilt from the builder on every share, so it always carries the
        // parameters just set.
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    /**
     * Holds the feed rows: a head item that is always there, share rows and at most one
     * recommended row, and a load-more footer while more can load.
     */
    private class SharesAdapter extends CommonRcvAdapter<ShareBean> {

        protected SharesAdapter(List<ShareBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            // The same head item built in onViewCreated is returned, so its bound views and the
            // fields set in its onBindViews stay valid.
            return mHeadItem;
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only while more can load and the list has rows; mSharesListener
            // calls updateFooter whenever the load-more flag changes so this is read again.
            return mPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }

        @Override
        public int getItemType(int position, ShareBean model) {
            // The type follows the row's data, so a row rebound with a recommendation set gets the
            // recommended item.
            return model.mRecommendAttentionBean != null ? ITEM_RECOMMEND : ITEM_SHARE;
        }

        @Override
        public AdapterItem<ShareBean> onCreateItem(int itemViewType) {
            if (itemViewType == ITEM_RECOMMEND) {
                return new ChoiceRecommendItem() {
                    @Override
                    public void onClickChange() {
                        mShowingRecommendItem = this;
                        startRotateView();
                        loadRecommendAttentions();
                    }

                    @Override
                    public void onClickAttention(AttentionBean attentionBean) {
                        UserSpaceActivity.launch(getActivity(), attentionBean.user.uid, attentionBean.user);
                    }
                };
            }
            return new FeedShareItem();
        }
    }

    /** A share of the feed under its owner's title bar (avatar, name, place, pet, follow button). */
    private class FeedShareItem extends ShareItem {
        /**
         * Found in onBindViews and filled again on each onUpdateViews.
         */
        private ShareTitleView mTitleView;

        @Override
        public void onBindViews(View view) {
            super.onBindViews(view);
            mTitleView = (ShareTitleView) view.findViewById(R.id.share_title_view);
            mTitleView.setShareTitleClickListener(new ShareTitleView.OnShareTitleViewListener() {
                @Override
                public void onClickShareTitle(View v) {
                    UserSpaceActivity.launch(getActivity(), model.user.uid, model.user);
                }

                @Override
                public void onClickPet(View v) {
                    if (model.pet != null) {
                        PetSpaceActivity.launch(getActivity(), model.pet.id, model.user.uid, model.user);
                    }
                }

                @Override
                public void onClickAttention(View v) {
                    // Following the owner, normally or specially, makes the click unfollow;
                    // otherwise it follows unless InterceptUtils.interceptAvatar stops it. This
                    // fragment redraws rows in updateAttention when an attention event arrives.
                    if (model.isSpecialAttention() || model.isAttention()) {
                        MainUtils.getInstance().cancelFriendRelationRequest(getLoginAccount(), model.user, getContext().getApplicationContext());
                    } else if (!InterceptUtils.interceptAvatar()) {
                        MainUtils.getInstance().addAttentionRequest(getLoginAccount(), model.user, getContext().getApplicationContext());
                    }
                }

                @Override
                public void onClickSpecialAttention(View v) {
                    MainUtils.getInstance().specialAttentionRequest(getLoginAccount(), model.user, getContext().getApplicationContext());
                }
            });
        }

        @Override
        public void onUpdateViews(ShareBean model, int position) {
            super.onUpdateViews(model, position);
            // The title view is filled with the login uid and with false for its last argument.
            mTitleView.setUp(model, getLoginAccount().getUid(), false);
            // The root click reads getModel() when clicked, so a recycled view opens the user it
            // shows now.
            mTitleView.rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    UserSpaceActivity.launch(getActivity(), getModel().user.uid, getModel().user);
                }
            });
        }

        @Override
        public boolean isShowTime() {
            return true;
        }

        @Override
        public boolean isLoadFull() {
            return false;
        }

        @Override
        public android.app.Activity getActivity() {
            // Gives ShareItem the fragment's activity, which is null once the fragment is
            // detached.
            return ShareFragment.this.getActivity();
        }

        @Override
        public void onClickContent(ShareBean model) {
            ShareDetailActivity.launch(getActivity(), model.id, model);
        }

        @Override
        public void onClickLike(ShareBean model) {
            // Sent with no listener; this fragment redraws the row in its ShareLikeEvent and
            // ShareUnLikeEvent handlers.
            ShareController.getInstance().likeShare(getLoginAccount(), model, null);
        }

        @Override
        public void onClickUnLike(ShareBean model) {
            ShareController.getInstance().unlikeShare(getLoginAccount(), model, null);
        }

        @Override
        public void onClickComment(ShareBean model) {
            ShareDetailActivity.launchToComment(getActivity(), model.id, model, true);
        }

        @Override
        public void onClickMoreComment(ShareBean model) {
            ShareDetailActivity.launch(getActivity(), model.id, model);
        }

        @Override
        public void onShowShareView(ShareBean model) {
            shareOut(model);
        }

        @Override
        public void onClickParty(ShareBean model, PartyBean party) {
            SharePartyDetailAcivity.launch(getActivity(), party.id, party);
        }
    }

    // ---- the discovery rows

    private void loadDiscoverRows() {
        // Cancels and forgets the previous refresh's requests before sending new ones, so the list
        // holds only requests that can still be cancelled.
        for (Controller controller : mDiscoverControllers) {
            cancelController(controller);
        }
        mDiscoverControllers.clear();
        long[] here = location();
        mDiscoverControllers.add(ShareController.getInstance().getRecommedPetList(getLoginAccount(), false, here[0], here[1],
                new Listener<GetRecommendPetList>() {
                    @Override
                    public void onNext(Controller controller, GetRecommendPetList result) {
                        // This reply stands for these five rows: they are cleared first so a row
                        // the server no longer sends disappears, then each returned row is stored
                        // under its own tag.
                        for (int tag : new int[]{MomentsRecomdBean.TYPE_STAR_AND_PETS, MomentsRecomdBean.TYPE_HOT_LIKE_PETS,
                                MomentsRecomdBean.TYPE_NEW_COMER_PETS, MomentsRecomdBean.TYPE_FRIENDS_LIKE_PETS, MomentsRecomdBean.TYPE_NEAR_PETS}) {
                            mDiscoverRows[tag] = null;
                        }
                        if (result.recommends != null) {
                            for (MomentsRecomdBean row : result.recommends) {
                                mDiscoverRows[row.tag] = row;
                            }
                        }
                        showDiscoverRows();
                    }
                }));
        // Each of the next three requests wraps its list in a new MomentsRecomdBean and stores it
        // through setDiscoverRow under a fixed tag.
        mDiscoverControllers.add(ShareController.getInstance().getLatestShares(getLoginAccount(), false, 0, 20,
                new Listener<GetLatestSharesBean>() {
                    @Override
                    public void onNext(Controller controller, GetLatestSharesBean result) {
                        MomentsRecomdBean row = new MomentsRecomdBean();
                        row.shares = result.shares;
                        setDiscoverRow(MomentsRecomdBean.TYPE_LATEST, row, result.shares);
                    }
                }));
        mDiscoverControllers.add(ShareController.getInstance().getBoysAndGirlsList(getLoginAccount(), false, 1, 4,
                new Listener<GetBoysGirlsBean>() {
                    @Override
                    public void onNext(Controller controller, GetBoysGirlsBean result) {
                        MomentsRecomdBean row = new MomentsRecomdBean();
                        row.userBeans = result.users;
                        setDiscoverRow(MomentsRecomdBean.TYPE_BOYS_GIRLS, row, result.users);
                    }
                }));
        mDiscoverControllers.add(GiftController.getInstance().charmRank(getLoginAccount(), false, 2, 1, 4,
                new Listener<GiftRankListBean>() {
                    @Override
                    public void onNext(Controller controller, GiftRankListBean result) {
                        MomentsRecomdBean row = new MomentsRecomdBean();
                        // The charm row shows the users of the ranks, in rank order; no ranks
                        // gives an empty list, which hides the row.
                        row.userBeans = new ArrayList<UserBean>();
                        if (result.ranks != null) {
                            for (GiftRankBean rank : result.ranks) {
                                row.userBeans.add(rank.user);
                            }
                        }
                        setDiscoverRow(MomentsRecomdBean.TYPE_CHARM_LIST, row, row.userBeans);
                    }
                }));
    }

    /**
     * The row takes its tag; a null or empty list stores null so showDiscoverRows skips it, and
     * all rows are then redrawn.
     */
    private void setDiscoverRow(int tag, MomentsRecomdBean row, List<?> items) {
        row.tag = tag;
        mDiscoverRows[tag] = items == null || items.isEmpty() ? null : row;
        showDiscoverRows();
    }

    private void showDiscoverRows() {
        // Replies can arrive after the fragment is detached; nothing is drawn then.
        if (getActivity() == null) {
            return;
        }
        // Every call rebuilds the whole column, so rows keep the order of DISCOVER_ROWS whatever
        // order the four replies arrive in.
        mDiscoverLayout.removeAllViews();
        for (int tag : DISCOVER_ROWS) {
            MomentsRecomdBean row = mDiscoverRows[tag];
            if (row == null) {
                continue;
            }
            // Row names come from TAG_NAMES by tag; every tag used must be below its length, as
            // mDiscoverRows is sized by it too.
            row.tagName = MomentsRecomdBean.TAG_NAMES[tag];
            // Each row gets a fresh item and view, bound here in the AdapterItem order:
            // onBindViews, onSetViews, then onUpdateViews with the tag as position.
            AdapterItem<MomentsRecomdBean> item = newDiscoverItem(tag);
            View view = LayoutInflater.from(getContext()).inflate(item.getLayoutResId(), mDiscoverLayout, false);
            item.onBindViews(view);
            item.onSetViews();
            item.onUpdateViews(row, tag);
            mDiscoverLayout.addView(view);
        }
    }

    /** Opens the share picked in a row, in the pager over the row's shares. */
    private void openShares(List<ShareBean> shares, int position) {
        // The pager gets all of the row's share ids and the index of the picked one, so a tap on
        // the third share opens at ids[2].
        long[] ids = new long[shares.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = shares.get(i).id;
        }
        ShareListDetailActivity.launch(getActivity(), ids, position);
    }

    private AdapterItem<MomentsRecomdBean> newDiscoverItem(final int tag) {
        // Star pets, most liked, boys and girls and the charm list have their own items;
        // newcomers, what others liked, pets nearby and the latest shares use RecommandCommonItem,
        // whose more button depends on the tag.
        switch (tag) {
            case MomentsRecomdBean.TYPE_STAR_AND_PETS:
                return new RecommandStarPetItem() {
                    @Override
                    public void onClickMore() {
                        StarAndPetsActivity.launch(getActivity());
                    }

                    @Override
                    public void onClickIcon(MomentsRecomdBean item, int position) {
                        StarAndPetsActivity.launch(getActivity());
                    }
                };
            case MomentsRecomdBean.TYPE_HOT_LIKE_PETS:
                return new RecommandHotLikeItem() {
                    @Override
                    public void onClickMore() {
                        ShareRankActivity.launch(getActivity());
                    }

                    @Override
                    public void onClickIcon(MomentsRecomdBean item, int position) {
                        openShares(item.shares, position);
                    }
                };
            case MomentsRecomdBean.TYPE_BOYS_GIRLS:
                return new RecommandBoysGirlsItem() {
                    @Override
                    public void onClickMore(MomentsRecomdBean model) {
                        FindFriendsActivity.launch(getActivity());
                    }

                    @Override
                    public void onClickIcon(MomentsRecomdBean model, int position) {
                        UserBean user = model.userBeans.get(position);
                        UserSpaceActivity.launch(getActivity(), user.uid, user);
                    }
                };
            case MomentsRecomdBean.TYPE_CHARM_LIST:
                return new RecommandCharmItem() {
                    @Override
                    public void onClickMore(MomentsRecomdBean item) {
                        GiftRankActivity.launch(getActivity());
                    }

                    @Override
                    public void onClickIcon(MomentsRecomdBean item, int position) {
                        UserBean user = item.userBeans.get(position);
                        UserSpaceActivity.launch(getActivity(), user.uid, user);
                    }
                };
            default:
                return new RecommandCommonItem() {
                    @Override
                    public void onClickMore(MomentsRecomdBean item) {
                        if (tag == MomentsRecomdBean.TYPE_NEW_COMER_PETS) {
                            NewComerPetsActivity.launch(getActivity());
                        } else if (tag == MomentsRecomdBean.TYPE_FRIENDS_LIKE_PETS) {
                            FriendsLikePetsActivity.launch(getActivity());
                        } else if (tag == MomentsRecomdBean.TYPE_NEAR_PETS) {
                            NearPetsActivity.launch(getActivity());
                        } else {
                            openShares(item.shares, 0);
                        }
                    }

                    @Override
                    public void onClickIcon(MomentsRecomdBean item, int position) {
                        openShares(item.shares, position);
                    }
                };
        }
    }

    // ---- publishing

    private void showPublishHover() {
        // The hover is shown again only once it has fully disappeared; clicks while it appears,
        // shows or disappears are ignored.
        if (mBlurLayout.getHoverStatus() != BlurLayout.HOVER_STATUS.DISAPPEARED) {
            return;
        }
        // The hover is built once; the view tag marks that it exists, and later clicks only show
        // it again.
        if (mBlurLayout.getTag() == null) {
            View hover = LayoutInflater.from(getContext()).inflate(R.layout.share_main_hover, null);
            hover.findViewById(R.id.statusbar_flag).setVisibility(View.GONE);
            // The list under the hover takes no touches while it is shown.
            mBlurLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The list under the hover takes no touches.
                    return true;
                }
            });
            mBlurLayout.setHoverView(hover);
            // The camera, video and album icons flip in and out; the close icon rotates.
            mBlurLayout.addChildAppearAnimatorWithFlip(hover, R.id.camera_icon);
            mBlurLayout.addChildDisappearAnimatorWithFlip(hover, R.id.camera_icon);
            mBlurLayout.addChildAppearAnimatorWithFlip(hover, R.id.video_icon);
            mBlurLayout.addChildDisappearAnimatorWithFlip(hover, R.id.video_icon);
            mBlurLayout.addChildAppearAnimatorWithFlip(hover, R.id.album_icon);
            mBlurLayout.addChildDisappearAnimatorWithFlip(hover, R.id.album_icon);
            mBlurLayout.addChildAppearAnimatorWithRotate(hover, R.id.close_icon);
            mBlurLayout.addChildDisappearAnimatorWithRotate(hover, R.id.close_icon);
            // Every icon first dismisses the hover; the close icon matches none of the launch
            // branches, so it only dismisses.
            OnClickListener listener = new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    mBlurLayout.dismissHover();
                    // The host must be a PetstarActivity, whose picker module opens the camera,
                    // the recorder or the picture picker.
                    PetstarActivity activity = (PetstarActivity) getActivity();
                    if (v.getId() == R.id.camera_icon) {
                        activity.getPickerModule().launchCameraToShareForResult();
                    } else if (v.getId() == R.id.video_icon) {
                        activity.getPickerModule().launchRecorderToShare();
                    } else if (v.getId() == R.id.album_icon) {
                        activity.getPickerModule().launchPickerToShareForResult();
                    }
                }
            };
            // One listener serves all four icons and tells them apart by view id.
            for (int id : new int[]{R.id.camera_icon, R.id.video_icon, R.id.album_icon, R.id.close_icon}) {
                ((ImageView) hover.findViewById(id)).setOnClickListener(listener);
            }
            mBlurLayout.setTag(hover);
        }
        mBlurLayout.showHover();
    }

    // ---- events

    private int indexOf(long shareId) {
        // Index of a real share with this id, skipping the recommended row; -1 when the share is
        // not listed.
        List<ShareBean> shares = mAdapter.getData();
        for (int i = 0; i < shares.size(); i++) {
            if (shares.get(i).mRecommendAttentionBean == null && shares.get(i).id == shareId) {
                return i;
            }
        }
        return -1;
    }

    /** A share just published goes first when the feed shows every share. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SharePublishEvent event) {
        // The index check keeps a share from being inserted twice when the same event comes again.
        if (getActivity() != null && event.share != null && mTagType == 1 && indexOf(event.share.id) < 0) {
            mAdapter.insertData(0, event.share);
            // Hides the loading or no-data view the empty list may have shown.
            mPageDataLoader.setUILoading(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareDeleteEvent event) {
        // A share missing from the list, or an event with no share, changes nothing.
        int at = event.share == null ? -1 : indexOf(event.share.id);
        if (getActivity() != null && at >= 0) {
            mAdapter.removeData(at);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareLikeEvent event) {
        int at = indexOf(event.share.id);
        if (getActivity() == null || at < 0) {
            return;
        }
        ShareBean share = mAdapter.getData().get(at);
        // The login account's user is the liker; an empty likers list is created so it can be
        // added to.
        UserBean me = getLoginAccount().makeUserBean();
        if (share.likes == null) {
            share.likes = new LinkedList<UserBean>();
        }
        // If the login user is already a liker the event is ignored, so a repeated event cannot
        // count the like twice.
        for (UserBean user : share.likes) {
            if (user.uid == me.uid) {
                return;
            }
        }
        // Sets the like flag, adds one to the count and puts the login user first among the
        // likers.
        share.isLike = 1;
        share.likeNum++;
        share.likes.addFirst(me);
        mAdapter.updateItem(at);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareUnLikeEvent event) {
        int at = indexOf(event.share.id);
        if (getActivity() == null || at < 0) {
            return;
        }
        ShareBean share = mAdapter.getData().get(at);
        share.isLike = 0;
        if (share.likes != null) {
            // Every entry of the login user is removed and the count drops once per removal, never
            // below 0; the flag is cleared even when the user was not listed.
            for (Iterator<UserBean> it = share.likes.iterator(); it.hasNext(); ) {
                if (it.next().uid == getLoginAccount().getUid()) {
                    it.remove();
                    share.likeNum = Math.max(0, share.likeNum - 1);
                }
            }
        }
        mAdapter.updateItem(at);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareReviewEvent event) {
        int at = indexOf(event.share.id);
        if (getActivity() == null || at < 0 || event.review == null) {
            return;
        }
        ShareBean share = mAdapter.getData().get(at);
        if (share.reviews == null) {
            share.reviews = new LinkedList<ShareReviewBean>();
        }
        // The feed shows a share's newest reviews.
        share.reviews.addLast(event.review);
        // At most 3 reviews are kept: with 3 shown, a new one makes 4 and the oldest is dropped.
        // The count goes up by one either way.
        while (share.reviews.size() > 3) {
            share.reviews.removeFirst();
        }
        share.reviewNum++;
        mAdapter.updateItem(at);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareDelReviewEvent event) {
        int at = indexOf(event.share.id);
        if (getActivity() == null || at < 0) {
            return;
        }
        ShareBean share = mAdapter.getData().get(at);
        // The review is removed by id if it is among those shown.
        if (share.reviews != null) {
            for (Iterator<ShareReviewBean> it = share.reviews.iterator(); it.hasNext(); ) {
                if (it.next().id == event.review.id) {
                    it.remove();
                }
            }
        }
        // The count drops by one, floored at 0, even when the review was not among those shown.
        share.reviewNum = Math.max(0, share.reviewNum - 1);
        mAdapter.updateItem(at);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        updateAttention(event.user.uid, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        updateAttention(event.user.uid, false);
    }

    /**
     * Sets the follow state of every listed share by that user and redraws each changed row.
     */
    private void updateAttention(long uid, boolean attention) {
        if (getActivity() == null) {
            return;
        }
        List<ShareBean> shares = mAdapter.getData();
        for (int i = 0; i < shares.size(); i++) {
            ShareBean share = shares.get(i);
            // Only real shares whose state differs are changed, so repeated events redraw nothing.
            if (share.mRecommendAttentionBean == null && share.user != null && share.user.uid == uid
                    && share.isAttention() != attention) {
                share.setAttention(attention);
                mAdapter.updateItem(i);
            }
        }
    }
}
