/*
 * Shows one study article by id: a single-row RecyclerView hosts a StudyDetailWebViewHolder that
 * renders the article HTML, and bottom views share the article or toggle whether it is collected.
 * onCreate builds the views and connects the holder, then onPostCreate calls initData. The
 * initData listener binds cached data first and network data after it, and keeps the latest bean
 * in mNewsDetailInfoBean. Share and collect both read that shared state, and the collect toggle
 * changes mCollected before its request returns, reverting if the request fails. finish cancels
 * the pending collect request and detaches the adapter.
 */
package callara.client.android.petstar.ui.study;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.NewsDetailInfoBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.news.NewsBaseActivity;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.webview.WebDetailLoadingListener;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.DrawableUtil;

public class StudyDetailActivity extends NewsBaseActivity implements WebDetailLoadingListener {

    /**
     * Article id taken from the launch intent; a value at or below zero makes onCreate finish at
     * once.
     */
    private long mNewsId;
    /**
     * Latest article data, from cache or network; null until a load succeeds, which the share
     * click and the error branch in initData both test.
     */
    private NewsDetailInfoBean mNewsDetailInfoBean;
    private RecyclerView mRecyclerView;
    /**
     * Always reports one row and returns mContentViewHolder, so the holder must exist before the
     * adapter is attached in onCreate.
     */
    private final NewsDetailAdapter mRecyclerAdapter = new NewsDetailAdapter();
    private LoadingView mLoadingView;
    /**
     * Kept so initData can cancel an earlier detail request before starting a new one, for example
     * on retry.
     */
    private Controller mLastGetDetailController;

    private View mShareView;
    private View mCollectedView;

    /**
     * Collected state the UI currently shows; setCollectedView keeps it in step with the icon, and
     * setCollected reads it to choose collect or cancel.
     */
    private boolean mCollected;
    /**
     * Pending collect or cancel request; replaced on each toggle and cancelled in finish.
     */
    private Controller mLastCollectContreller;

    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;

    private StudyDetailWebViewHolder mContentViewHolder;
    private TextView mCollectedIcon;


    /**
     * Puts the id under the "newsId" extra that onCreate reads; a null activity does nothing.
     */
    public static void launch(Activity activity, long newsId) {
        if (activity != null) {
            Intent intent = new Intent(activity, StudyDetailActivity.class);
            intent.putExtra("newsId", newsId);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra yields -1, so it and any other non-positive id finish at once without
        // inflating the layout.
        mNewsId = getIntent().getLongExtra("newsId",-1);
        if (mNewsId <= 0) {
            finish();
        } else {
            setContentView(R.layout.activity_study_detail);
            initTitleBar();
            mRecyclerView = findViewById(R.id.list_view);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            // The holder is created once against the list and reused for the single row; this
            // activity is its load listener.
            mContentViewHolder = StudyDetailWebViewHolder.newInstance(mRecyclerView);
            mContentViewHolder.setLoadListener(this);
            mRecyclerView.setAdapter(mRecyclerAdapter);
            mLoadingView = findViewById(R.id.loadingView);

            mShareView = findViewById(R.id.share_view);
            mCollectedView = findViewById(R.id.collect_view);
            mCollectedIcon = findViewById(R.id.collect_icon);
            setLisetner();
        }
    }

    @Override
    protected void onPostCreate() {
        // Loading starts here, after onCreate has built the views that the initData callbacks
        // touch.
        super.onPostCreate();
        initData();
    }

    /**
     * Sets icon text and drawable for the given state and records it in mCollected, so every
     * change to the display also changes the flag.
     */
    private void setCollectedView(boolean isCollected) {
        mCollectedIcon.setText(isCollected ? PetStringUtil.getString(R.string.pet_text_262) : PetStringUtil.getString(R.string.pet_text_1350));
        mCollected = isCollected;
        mCollectedIcon.setCompoundDrawables(isCollected ? DrawableUtil.getDrawable(getActivity(),R.drawable.collected_icon) : DrawableUtil.getDrawable(getActivity(),R.drawable.collect_icon), null, null, null);
    }

    private void setLisetner() {
        mShareView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Clicks before any article data has loaded are ignored.
                if (mNewsDetailInfoBean != null) {
                    share(mNewsDetailInfoBean);
                }
            }
        });

        mCollectedView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                setCollected();
            }
        });
    }


    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_245));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Cancels any pending toggle, sends cancelCollect when currently collected and collect
     * otherwise, then flips the state at once. A failure restores the state from before the click:
     * collected true, shown false after the click, then true again in onError.
     */
    private void setCollected() {
        if (mLastCollectContreller != null) {
            mLastCollectContreller.cancelController();
            mLastCollectContreller = null;
        }
        if (mCollected) {
            mLastCollectContreller = UserController.getInstance().cancelCollect(getLoginAccount(), 6, mNewsId, new Listener<Boolean>() {
                @Override
                public void onNext(Controller controller, Boolean result) {
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_86));
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_798));
                    // A failed cancel puts the collected display back.
                    setCollectedView(true);
                }
            });
        } else {
            mLastCollectContreller = UserController.getInstance().collect(getLoginAccount(), 6, mNewsId, new Listener<Boolean>() {
                @Override
                public void onNext(Controller controller, Boolean result) {
                    super.onNext(controller, result);
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_1422));
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    super.onError(controller, error);
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_1317));
                    setCollectedView(false);
                }
            });

        }
        // The flip happens before any response; the listeners write state back only on error.
        mCollected = !mCollected;
        setCollectedView(mCollected);
    }


    /**
     * Gives every share target the article title, image and a web URL built from htmlUrl plus that
     * target's share-from constant, then builds and shows a panel.
     */
    private void share(NewsDetailInfoBean newsDetailInfoBean) {
        String title = newsDetailInfoBean.title;
        String text;
        // A null or empty summary falls back to a fixed share text string.
        if (TextUtils.isEmpty(newsDetailInfoBean.summary)) {
            text = PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community);
        } else {
            text = newsDetailInfoBean.summary;
        }
        String imageUrl;
        // Without an icon, the logo image path from ThirdShareModule is shared instead.
        if (newsDetailInfoBean.icon == null || TextUtils.isEmpty(newsDetailInfoBean.icon)) {
            imageUrl = ThirdShareModule.LOGO_IMAGE_PATH;
        } else {
            imageUrl = newsDetailInfoBean.icon;
        }

        // The builder is created on the first share and reused; each call overwrites its
        // parameters.
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }

        // 新浪微博
        mThirdShareBuilder.setWeiboParams(title, WebUrlConfig.getNewsWebUrl(newsDetailInfoBean.htmlUrl, WebUrlConfig.SHARE_FROM_WEIBO), imageUrl);

        // QQ
        mThirdShareBuilder.setQQParams(title, text, imageUrl, WebUrlConfig.getNewsWebUrl(newsDetailInfoBean.htmlUrl, WebUrlConfig.SHARE_FROM_QQ));

        // QQZone
        mThirdShareBuilder.setQzoneParams(" ", title, imageUrl,
                WebUrlConfig.getNewsWebUrl(newsDetailInfoBean.htmlUrl, WebUrlConfig.SHARE_FROM_QZONE));

        // 微信
        mThirdShareBuilder.setWechatParams(title, text, imageUrl, WebUrlConfig.getNewsWebUrl(newsDetailInfoBean.htmlUrl, WebUrlConfig.SHARE_FROM_WECHAT), 4);

        // 微信朋友圈
        mThirdShareBuilder.setWechatMomentsParams(title, " ", imageUrl, WebUrlConfig.getNewsWebUrl(newsDetailInfoBean.htmlUrl, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);

        mThirdSharePannel = mThirdShareBuilder.build();

        // Only the latest panel is held, and that is the one onRelease releases.
        mThirdSharePannel.show();
    }

    /**
     * Cancels any earlier detail request and asks NewsController for the article; cache callbacks
     * arrive before the network result.
     */
    private void initData() {
        cancelController(mLastGetDetailController);

        mLastGetDetailController = NewsController.getInstance().getStudySchoolInfo(getLoginAccount(), true, mNewsId, 6, new Listener<NewsDetailInfoBean>() {

            // Records whether cached content was already rendered, so the network result does not
            // load the web view a second time.
            private boolean hasLoadCache;

            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
                // Reset for each request, so a retry starts with no cache recorded.
                hasLoadCache = false;
            }

            @Override
            public void onCacheComplete(Controller controller, NewsDetailInfoBean result) {
                if (result != null) {
                    hasLoadCache = true;
                    mNewsDetailInfoBean = result;
                    mContentViewHolder.bindData(mNewsDetailInfoBean);
                    setCollectedView(mNewsDetailInfoBean.isCollected());
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                // With no cache, the loading state shows until onNext or onError.
                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onNext(Controller controller, NewsDetailInfoBean result) {
                if (result != null) {
                    mNewsDetailInfoBean = result;
                    // Network data always refreshes the bean and the collected state, even when
                    // cached content stays on screen.
                    setCollectedView(mNewsDetailInfoBean.isCollected());

                    mLoadingView.setLoading(false);
                    if (!hasLoadCache) {
                        mContentViewHolder.bindData(mNewsDetailInfoBean);
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With nothing shown yet, the failure view offers a retry that runs initData
                // again; with content already shown, only a toast appears.
                if (mNewsDetailInfoBean == null) {
                    mLoadingView.setLoadFailVisible(error.getDetail());
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            initData();
                        }
                    });
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        });

    }

    @Override
    public void finish() {
        super.finish();
        // Cancels the collect request, detaches the reused holder from the list and plays the exit
        // animation that pairs with the one in launch.
        cancelController(mLastCollectContreller);
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
        }
        getActivity().overridePendingTransition(R.anim.none_activity, R.anim.slide_activityout);
    }

    @Override
    public void onDataLoadComplete() {

    }

    /**
     * Serves exactly one row, the prebuilt content holder; onBindViewHolder is empty because
     * bindData, called from initData, fills it.
     */
    private class NewsDetailAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return mContentViewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public int getItemCount() {
            return 1;
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // The panel exists only if share ran at least once.
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
    }


}
