/*
 * Shows a paged ranking of pets by step count for one date, with an optional header row for the
 * launching pet's own rank and a load-more footer. The launch extras fill the rank, step, date and
 * pet fields, and onCreate then builds the title bar and list before requesting the first page.
 * initData drives paging through mPageNextNo and isLoading, which it shares with the load-more
 * callbacks: a successful page replaces or appends the list, refreshes the rank and step, advances
 * the page and turns further loading on or off. Leaving through the title bar or the back key
 * hands the latest positive rank back to the caller. Sharing builds one panel with the same
 * content for several platforms.
 */
package callara.client.android.petstar.ui.hardware.beibei;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.StepRankBean;
import callara.client.android.library.controller.HardwareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.StepRankListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.uilibrary.headerrecyclerview.HeaderRecyclerViewAdapter;
import callara.client.android.uilibrary.mugen.Mugen;
import callara.client.android.uilibrary.mugen.MugenCallbacks;
import callara.client.android.uilibrary.mugen.RecyclerViewAttacher;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.LoadMoreView;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

import yourpet.client.android.corelibrary.ImageDisplayer;

/**
 * 宠物计步排行
 */
public class PetHealthRankActivity extends PetstarActivity {

    private TitleBar mTitleBar;
    private PullToRefreshView mPullToRefreshView;
    private RankListAdapter mAdapter;
    private RecyclerView mListView;
    private RecyclerViewAttacher mLoadMoreAttacher;
    private LoadingView mLoadingView;
    private LoadMoreView mLoadMoreView;

    /**
     * Set true in onStart and false in onNext and onError; the load-more callbacks return it so no
     * second page request starts while one is in flight.
     */
    private boolean isLoading;

    private PetBean mPetBean;
    /**
     * Starts as the launch value and is overwritten by currentRank after every successful page;
     * zero means no header, no result for the caller and, if the step count is also zero, no share
     * button.
     */
    private long mSportRank;
    private long mSportStep;
    private long mDate;
    /**
     * One-based page to request next; bumped only after a successful page and reset to 1 by
     * pull-to-refresh, so onNext treats a value of 1 or less as "replace the list".
     */
    private int mPageNextNo = 1;
    private final int mPageSize = 10;
    /**
     * The builder is kept and reused across shares; the panel is kept so onRelease can release the
     * last one shown.
     */
    private ThirdSharePannel mThirdSharePannel;
    private ThirdSharePannel.Builder mThirdShareBuilder;

    /**
     * Rank and step travel as int extras, matching the getIntExtra calls in onCreate;
     * startActivityForResult lets the caller receive what checkRankChange sets.
     */
    public static void launch(Activity activity, PetBean petBean, int sportRank, int sportStep, long date, int requestCode) {
        Intent intent = new Intent(activity, PetHealthRankActivity.class);
        intent.putExtra("petBean", petBean);
        intent.putExtra("sportRank", sportRank);
        intent.putExtra("sportStep", sportStep);
        intent.putExtra("date", date);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerModule(ThirdShareModule.class);
        setContentView(R.layout.activity_pet_health_rank);
        mPetBean = (PetBean) getIntent().getSerializableExtra("petBean");
        // Rank and step are widened to long here; checkRankChange sends the rank back as an int,
        // as PetHealthActivity reads it.
        mSportRank = getIntent().getIntExtra("sportRank", 0);
        mSportStep = getIntent().getIntExtra("sportStep", 0);
        mDate = getIntent().getLongExtra("date", 0);
        // The title bar reads mSportRank and mSportStep, so the extras must be read first;
        // initView must create mAdapter and mLoadMoreAttacher before initData's callbacks use
        // them. Only this first load passes true for the cache flag.
        initTitleBar();
        initView();
        initData(true);
    }

    private void initView() {
        // This single view is the list footer handed out by onCreateFooterViewHolder; it stays
        // hidden until a page after the first starts loading.
        mLoadMoreView = new LoadMoreView(getActivity());
        mLoadMoreView.setVisibility(View.GONE);
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);

        mListView = (RecyclerView) findViewById(R.id.list);
        mListView.setLayoutManager(new LinearLayoutManager(this));
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mAdapter = new RankListAdapter();
        // The header depends only on the launch rank, so a later currentRank from the server
        // changes the header's text but never adds or removes the header.
        if (mSportRank != 0) {
            mAdapter.setHeader(new Object());
        }
        mAdapter.setFooter(new Object());

        mListView.setAdapter(mAdapter);

        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes the next onNext replace the list instead of appending
                // to it.
                mPageNextNo = 1;
                initData(false);
            }

        });

        // Mugen calls onLoadMore when the list scrolls within the offset of its end, skipping the
        // call while isLoading returns true; load-more uses the current mPageNextNo.
        mLoadMoreAttacher = Mugen.with(mListView, new MugenCallbacks() {
            @Override
            public void onLoadMore() {
                initData(false);
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }

        });
        mLoadMoreAttacher.setLoadMoreOffset(2);
        mLoadMoreAttacher.start();
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.beibei_sport_rank));
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the result before finish so the caller sees the updated rank.
                checkRankChange();
                finish();
            }
        });
        // With both values zero the share button is hidden; otherwise sharing is also skipped when
        // no pet was passed.
        if (mSportRank == 0 && mSportStep == 0) {
            mTitleBar.setRightViewIsGone();
        } else {
            mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_981));
            mTitleBar.setRightViewOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPetBean != null) {
                        share();
                    }
                }
            });
        }
    }

    private void initData(boolean isNeedCache) {
        // Requests page mPageNextNo of mPageSize entries for mDate and the pet id; for example,
        // after two successful pages mPageNextNo is 3, so the next request asks for page 3.
        HardwareController.getInstance().getStepRanks(getLoginAccount(), isNeedCache, mPageNextNo, mPageSize, mDate, mPetBean.id, new Listener<StepRankListBean>() {
            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
                isLoading = true;
                // The footer's loading text appears only for later pages; the first page relies on
                // the loading view or the pull-to-refresh spinner.
                if (mPageNextNo > 1) {
                    mLoadMoreView.setVisibility(View.VISIBLE);
                    mLoadMoreView.loadMoreText();
                }
            }

            @Override
            public void onCacheComplete(Controller controller, StepRankListBean result) {
                super.onCacheComplete(controller, result);
                // A cached result fills the list at once; the network result arriving in onNext
                // replaces it when mPageNextNo is still 1.
                mAdapter.setItems(result.ranks);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                // Without a cached result the full-screen loading view is shown until checkNoData
                // or onError changes it.
                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onNext(Controller controller, StepRankListBean result) {
                super.onNext(controller, result);
                // Page 1 replaces the items and later pages append to them.
                if (mPageNextNo <= 1) {
                    mAdapter.setItems(result.ranks);
                } else {
                    mAdapter.addItems(result.ranks);
                }
                // These server values feed the header, the share text and the rank returned by
                // checkRankChange.
                mSportRank = result.currentRank;
                mSportStep = result.currentStep;
                mPullToRefreshView.setRefreshComplete();
                mLoadMoreView.noMoreText();
                // Advanced only on success, so a failed request retries the same page next time.
                mPageNextNo++;
                isLoading = false;
                checkLoadMoreEnable(result);
                checkNoData();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                // With nothing on screen a failure shows the fail view, whose tap retries the same
                // page; with rows already shown only a toast appears and the list stays.
                if (mAdapter.getItems().isEmpty()) {
                    mLoadingView.setLoadFailVisible(true);
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            initData(false);
                        }
                    });
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
                isLoading = false;
                // Load-more is re-enabled after a failure so that scrolling to the end tries
                // again.
                mLoadMoreAttacher.setLoadMoreEnabled(true);
                mPullToRefreshView.setRefreshFail();
                mLoadMoreView.noMoreText();
            }
        });
    }

    private void checkLoadMoreEnable(StepRankListBean result) {
        // Paging stops on an empty page or once the collected rows reach result.count; e.g. with
        // count 25 and size 10, 20 rows after page 2 keep it on, and 25 rows after page 3 turn it
        // off.
        if (result.ranks == null || result.ranks.isEmpty()) {
            mLoadMoreAttacher.setLoadMoreEnabled(false);
        } else {
            if (this.mAdapter.getItems().size() >= result.count) {
                mLoadMoreAttacher.setLoadMoreEnabled(false);
            } else {
                mLoadMoreAttacher.setLoadMoreEnabled(true);
                mLoadMoreAttacher.start();
            }
        }
    }

    private void checkNoData() {
        // With rows present the loading view is hidden; with none it shows the no-data message.
        if (!mAdapter.getItems().isEmpty()) {
            mLoadingView.setLoading(false);
        } else {
            mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_899));
        }
    }

    private void checkRankChange() {
        // Only a positive rank is returned, as an int under "sportsRanks"; otherwise no result is
        // set and the caller gets Android's default RESULT_CANCELED.
        if (mSportRank > 0) {
            Intent intent = new Intent();
            intent.putExtra("sportsRanks", (int) mSportRank);
            setResult(RESULT_OK, intent);
        }
    }

    @Override
    public void onBackPressed() {
        checkRankChange();
        super.onBackPressed();
    }

    class RankListAdapter extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, Object, StepRankBean, Object> {

        /**
         * The adapter's own list; setItems and addItems both build a new ArrayList, so later
         * changes to the lists passed in do not reach the adapter.
         */
        List<StepRankBean> rankBeans;

        @Override
        public void setItems(List<StepRankBean> items) {
            // A null page becomes an empty list, so the isEmpty checks in onError and checkNoData
            // work.
            if (items == null) {
                rankBeans = new ArrayList<StepRankBean>();
            } else {
                rankBeans = new ArrayList<StepRankBean>(items);
            }
            super.setItems(rankBeans);
            notifyDataSetChanged();
        }

        private void addItems(List<StepRankBean> items) {
            List<StepRankBean> newItems;
            // Copies the current rows and appends the new page; a null page leaves the existing
            // rows unchanged.
            if (rankBeans == null) {
                newItems = new ArrayList<StepRankBean>();
            } else {
                newItems = new ArrayList<StepRankBean>(rankBeans);
            }
            if (items != null) {
                newItems.addAll(items);
            }
            rankBeans = newItems;
            super.setItems(rankBeans);
            notifyDataSetChanged();
        }

        @Override
        protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            return new HeaderViewHolder(getLayoutInflater().inflate(R.layout.pet_rank_header_layout, parent, false));
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(getLayoutInflater().inflate(R.layout.pet_rank_item_layout, parent, false));
        }

        @Override
        protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            // The one shared load-more view is given full-width RecyclerView layout params before
            // it is wrapped as the footer.
            mLoadMoreView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new FootViewHolder(mLoadMoreView);
        }

        @Override
        protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof PetHealthRankActivity.HeaderViewHolder) {
                ((HeaderViewHolder) holder).bindData();
            }
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof PetHealthRankActivity.ItemViewHolder) {
                ((ItemViewHolder) holder).bindData(getItem(position));
            }
        }

        @Override
        protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {

        }
    }

    private class FootViewHolder extends RecyclerView.ViewHolder {

        public FootViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Binds one ranking row; mStepRankBean holds the row last bound, which the click listener
     * reads.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView petIcon;
        TextView rankIcon;
        TextView petName;
        TextView score;

        StepRankBean mStepRankBean;

        public ItemViewHolder(View itemView) {
            super(itemView);
            petIcon = (SimpleDraweeView) itemView.findViewById(R.id.pet_icon);
            rankIcon = (TextView) itemView.findViewById(R.id.rank_icon_tv);
            petName = (TextView) itemView.findViewById(R.id.name);
            score = (TextView) itemView.findViewById(R.id.score);
            // Field initializers run before this constructor body, so mOnClickListener is already
            // set here.
            itemView.setOnClickListener(mOnClickListener);
        }

        private OnClickListener mOnClickListener = new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Tapping another user's pet opens that pet's space; tapping a pet of the
                // logged-in user does nothing.
                if (getLoginAccount().getUid() != mStepRankBean.pet.uid) {
                    PetSpaceActivity.launch(getActivity(), mStepRankBean.pet.id, mStepRankBean.pet.uid, null);
                }
            }
        };

        public void bindData(StepRankBean stepRankBean) {
            mStepRankBean = stepRankBean;
            petIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(stepRankBean.pet.icon)));
            petName.setText(stepRankBean.pet.name);
            score.setText(String.valueOf(stepRankBean.step));
            // Text is cleared first because holders are recycled; ranks 1 to 3 get a medal
            // drawable and no text, while other ranks show the number, highlighted when the pet
            // belongs to the logged-in user.
            rankIcon.setText("");
            if (stepRankBean.rank == 1) {
                rankIcon.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.medals_first), null, null, null);
            } else if (stepRankBean.rank == 2) {
                rankIcon.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.medals_second), null, null, null);
            } else if (stepRankBean.rank == 3) {
                rankIcon.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.medals_third), null, null, null);
            } else {
                rankIcon.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                rankIcon.setText(String.valueOf(stepRankBean.rank));
                rankIcon.setTextColor(getLoginAccount().getUid() == stepRankBean.pet.uid ? Color.parseColor("#f2473d") : Color.parseColor("#999999"));
            }
            // The logged-in user's pet gets a 3-pixel highlighted border and others get width 0;
            // the avatar is always drawn as a circle, and the params only take effect once set
            // back on the hierarchy.
            RoundingParams roundingParams = petIcon.getHierarchy().getRoundingParams();
            if (getLoginAccount().getUid() == stepRankBean.pet.uid) {
                roundingParams.setBorder(Color.parseColor("#f2473d"), 3);
            } else {
                roundingParams.setBorder(R.color.ffffff, 0);
            }
            roundingParams.setRoundAsCircle(true);
            petIcon.getHierarchy().setRoundingParams(roundingParams);
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView petIcon;
        TextView petName;
        TextView rank;
        TextView score;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            petIcon = (SimpleDraweeView) itemView.findViewById(R.id.pet_icon);
            petName = (TextView) itemView.findViewById(R.id.name);
            rank = (TextView) itemView.findViewById(R.id.rank);
            score = (TextView) itemView.findViewById(R.id.score);

        }

        /**
         * Reads mPetBean and the current rank and step, so every notifyDataSetChanged from
         * setItems or addItems redraws the header with the latest server values.
         */
        public void bindData() {
            petIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(mPetBean.icon)));
            petName.setText(mPetBean.name);
            rank.setText(String.valueOf(mSportRank));
            score.setText(String.format(PetStringUtil.getString(R.string.beibei_step), mSportStep));
        }
    }

    private void share() {
        String title = PetStringUtil.getString(R.string.pet_text_395);
        // Uses the formatted date when mDate is positive and a fixed string otherwise; the rank
        // goes into the same message.
        String dateText = mDate > 0 ? TimeUtils.timeFormat6(mDate) : PetStringUtil.getString(R.string.pet_text_624);
        String content = String.format(PetStringUtil.getString(R.string.pet_text_561), dateText, mSportRank);
        String imageUrl = mPetBean.icon;
        // The builder is created once; each share resets the parameters of every platform and
        // builds a new panel.
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        // Every platform gets the same content and image; the link differs only in the share-from
        // constant passed for that platform.
        mThirdShareBuilder.setWeiboParams(
                content,
                WebUrlConfig.getHealthRankWebUrl(getLoginAccount().getUid(), mDate, getLoginAccount().getCode(), mPetBean.id, WebUrlConfig.SHARE_FROM_WEIBO),
                imageUrl
        );
        mThirdShareBuilder.setQQParams(
                title,
                content,
                imageUrl,
                WebUrlConfig.getHealthRankWebUrl(getLoginAccount().getUid(), mDate, getLoginAccount().getCode(), mPetBean.id, WebUrlConfig.SHARE_FROM_QQ)
        );
        mThirdShareBuilder.setQzoneParams(
                " ",
                content,
                imageUrl,
                WebUrlConfig.getHealthRankWebUrl(getLoginAccount().getUid(), mDate, getLoginAccount().getCode(), mPetBean.id, WebUrlConfig.SHARE_FROM_QZONE)
        );
        mThirdShareBuilder.setWechatParams(
                title,
                content,
                imageUrl,
                WebUrlConfig.getHealthRankWebUrl(getLoginAccount().getUid(), mDate, getLoginAccount().getCode(), mPetBean.id, WebUrlConfig.SHARE_FROM_WECHAT),
                4);
        mThirdShareBuilder.setWechatMomentsParams(
                content,
                " ",
                imageUrl,
                WebUrlConfig.getHealthRankWebUrl(getLoginAccount().getUid(), mDate, getLoginAccount().getCode(), mPetBean.id, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS),
                4);
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    /**
     * Releases the share panel if one was ever built.
     */
    @Override
    protected void onRelease() {
        super.onRelease();
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
    }
}
