/*
 * Shows a user's profile space: a pull-to-zoom header with cover and profile data above a
 * four-column staggered list, which the adapter fills with the shares, pets or info tab. onCreate
 * builds the views and picks the starting tab. After onPostCreate registers the download listener
 * and event-bus subscriber, onCheckData fetches whatever is still missing: profile detail through
 * refreshData and the first shares page through refreshSharesData. Controller callbacks write
 * mUserInfoBean and the adapter's data and loading states, and event-bus handlers patch the same
 * bean for follow, block and cover changes. onRelease undoes the registrations and cancels pending
 * requests.
 */
package callara.client.android.petstar.ui.person;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import callara.client.android.FrescoUtils;
import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.GiftBean;
import callara.client.android.library.bean.GiftListBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.GiftController;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AccountInfoChangeEvent;
import callara.client.android.library.events.AccountPetInfoChangeEvent;
import callara.client.android.library.events.AttentionUnSpecialEvent;
import callara.client.android.library.events.BlackUserSetEvent;
import callara.client.android.library.events.BlackUserUnSetEvent;
import callara.client.android.library.events.SpecialAttentionEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.gift.GiftSendEvent;
import callara.client.android.library.events.person.CoverUpdateEvent;
import callara.client.android.library.events.share.ShareDeleteEvent;
import callara.client.android.library.http.bean.GetUserSharesBean;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.store.local.sharepre.utils.GuideTipPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.gift.GiftSendActivity;
import callara.client.android.petstar.ui.guide.GuideTipUtil;
import callara.client.android.petstar.ui.main.MainUtils;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.person.other.SpecialSpaceActivity;
import callara.client.android.petstar.ui.person.other.UserInfoSettingActivity;
import callara.client.android.petstar.ui.publicview.PersonInfoHeadView;
import callara.client.android.petstar.ui.shares.IShareLoadMore;
import callara.client.android.petstar.ui.shares.ISharePushMore;
import callara.client.android.sharelib.ActionShareView;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.androidviewhover.BlurLayout;
import callara.client.android.uilibrary.drawable.SelectDrawable;
import callara.client.android.uilibrary.mugen.Mugen;
import callara.client.android.uilibrary.mugen.MugenCallbacks;
import callara.client.android.uilibrary.mugen.RecyclerViewAttacher;
import callara.client.android.uilibrary.pulltozoomview.PullToZoomBase;
import callara.client.android.uilibrary.pulltozoomview.PullToZoomRecyclerViewEx;
import callara.client.android.uilibrary.stickyrecyclerview.GridSpacesItemDecoration;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ScrollerUtils;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.WaveView;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.DeviceYearUtils;
import yourpet.client.android.corelibrary.EventBusUtil;

/**
 * The activity is passed to the adapter both as its tab-click listener and as its load-more
 * callback. mCurrentTab decides which data set the adapter shows and which refresh paths call
 * notifyDataSetChanged.
 */
public class UserSpaceActivity extends PetstarActivity implements UserSpaceInfoAdapter.OnSharesAdapterListener, IShareLoadMore {
    /**
     * Tab values accepted by the "showTab" intent extra and held in mCurrentTab. Any other value
     * falls back to the shares tab in onCreate.
     */
    public static final int TAB_SHARES = 0;
    public static final int TAB_PETS = 1;
    public static final int TAB_INFO = 2;

    public static final int REQUEST_SET_USER_INFO = 409;

    /**
     * Per-tab loading states handed to the adapter's notifyLoadingStateChangeOn* methods. They
     * mean: nothing to show over the data, waiting for the network after a cache miss, an empty
     * result, or a failed request.
     */
    public static final int LOAD_STATUS_NONE = -1;
    public static final int LOAD_STATUS_LOADING = 0;
    public static final int LOAD_STATUS_NODATA = 1;
    public static final int LOAD_STATUS_FAIL = 2;

    /**
     * Starting tab read from the intent and consulted only once in onCreate; mCurrentTab tracks
     * the visible tab afterwards.
     */
    private int mShowTab = TAB_SHARES;

    private TitleBar mTitleBar;
    private PullToZoomRecyclerViewEx mPullToZoomRecyclerViewEx;
    private RecyclerView mListView;
    private RecyclerViewAttacher mLoadMoreAttach;
    private RecyclerView.ItemDecoration mItemDecoration;
    private UserSpaceInfoAdapter mAdapter;
    private PersonInfoHeadView mUserInfoHeadView;
    private SimpleDraweeView mIconBgImageView;

    private LayoutInflater mLayoutInflater;

    private int mCurrentTab = TAB_SHARES;
    private View mTabSwitchLayout;
    private View mTabShare;
    private View mTabPet;
    private View mTabInfo;

    private LinearLayout mBottomLayout;
    /**
     * mHeadHeight is the zoom header height derived from the screen width. mScrollHeight is the
     * part of it that can scroll away before only a title-bar-high strip remains, and it drives
     * the fade bands in the scroll listener.
     */
    private int mHeadHeight;
    private int mScrollHeight;
    private View mHeadBackgroundLayout;
    private SimpleDraweeView mHeadBackgroundIcon;

    private View mProgressView;
    private View mZoomView;
    private View mLoadView;
    private WaveView mWaveView ;
    private AnimatorSet mAnimatorSet;
    private View mTipLayout;

    /**
     * Cursor for the next shares request. It starts at 1, refreshSharesData sets it to 0, and
     * after each response it holds the server's time value. The shares listener therefore treats
     * any value of 1 or less as the first page.
     */
    private long mPageNextNo = 1;
    private final int mPageSize = 32;
    /**
     * True while the server reports more shares than the adapter holds; switchToSharesTab copies
     * it back into the load-more attacher.
     */
    private boolean isHasMore;
    private long mUserId;
    private UserInfoBean mUserInfoBean;
    /**
     * In-flight requests are kept so that a newer request or onRelease can cancel them, and a
     * stale response cannot overwrite newer data.
     */
    private Controller mLastDetailController;
    private Controller mLastSharesController;
    /**
     * Last cover URI put on screen. It serves as the placeholder while a new cover downloads and
     * as Fresco's low-resolution request, so the old picture stays visible while the new one
     * loads.
     */
    private Uri mLastCoverUri;
    /**
     * isInitial turns true after the first shares response, so the automatic move away from an
     * empty shares tab happens only once. isLoading blocks overlapping shares requests from both
     * the scroll trigger and loadMore.
     */
    private boolean isInitial = false;
    private boolean isMe;
    private boolean isLoading;

    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;

    private BlurLayout mBlurLayout;
    private ActionShareView mActionShareView;

    /**
     * Opens a profile, reusing an open screen for the same user when there is one. Ids from 1 to
     * 20000 always go to SpecialSpaceActivity. Otherwise each open UserSpaceActivity is matched by
     * getActivityKey, which is the uid as a string; on a match that instance goes to closeToTarget
     * and no new activity starts. A null activity does nothing.
     */
    public static void launch(Activity activity, long uid, UserBean user) {
        if (activity != null) {
            if(1 <=uid && uid <= 20000){
                SpecialSpaceActivity.launch(activity,uid,user);
            }else {
                List<Activity> activities = ActivitiesHelper.getInstance().getTargetActivity(UserSpaceActivity.class);
                if (activities != null) {
                    for (Activity targetActivity : activities) {
                        UserSpaceActivity userSpaceActivity = (UserSpaceActivity) targetActivity;
                        if (String.valueOf(uid).equals(userSpaceActivity.getActivityKey())) {
                            ActivitiesHelper.getInstance().closeToTarget(targetActivity);
                            return;
                        }
                    }
                }
                // The UserBean extra lets onCreate fill the title and head view before any profile
                // request returns.
                activity.startActivity(new Intent(activity, UserSpaceActivity.class)
                        .putExtra("uid", uid)
                        .putExtra("user", user));
            }
        }
    }

    /**
     * Same routing as the three-argument launch, plus the "showTab" extra that onCreate uses to
     * pick the first tab. When an already open instance is reused, the requested tab is not
     * applied.
     */
    public static void launch(Activity activity, long uid, UserBean user, int showTab) {
        if (activity != null) {
            if(1 <=uid && uid <= 20000){
                SpecialSpaceActivity.launch(activity,uid,user);
            }else{
                List<Activity> activities = ActivitiesHelper.getInstance().getTargetActivity(UserSpaceActivity.class);
                if (activities != null) {
                    for (Activity targetActivity : activities) {
                        UserSpaceActivity userSpaceActivity = (UserSpaceActivity) targetActivity;
                        if (String.valueOf(uid).equals(userSpaceActivity.getActivityKey())) {
                            ActivitiesHelper.getInstance().closeToTarget(targetActivity);
                            return;
                        }
                    }
                }
                activity.startActivity(new Intent(activity, UserSpaceActivity.class)
                        .putExtra("uid", uid)
                        .putExtra("user", user)
                        .putExtra("showTab", showTab));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the profile written by onSaveInstanceState, so the header and title can be
        // drawn at once and onCheckData skips refreshData.
        if (savedInstanceState != null) {
            mUserInfoBean = (UserInfoBean) savedInstanceState.getSerializable("data");
        }

        mShowTab = getIntent().getIntExtra("showTab", TAB_SHARES);

        // A missing "uid" extra yields -1, and any id of zero or less closes the screen before
        // layout, module or bus registration happen. isMe compares against the login account's uid
        // and is only meaningful for valid ids.
        mUserId = getIntent().getLongExtra("uid", -1);
        isMe = (mUserId == getLoginAccount().getUid());
        if (mUserId <= 0) {
            finish();
            return;
        }

        registerModule(ThirdShareModule.class);

        setContentView(R.layout.activity_other_space);

        // initView must run first: it finds mListView, creates the load-more attacher, and reads
        // isMe. The adapter and head view created below must exist before the switchTo* calls,
        // which use both.
        initView();

        mAdapter = new UserSpaceInfoAdapter(getContext());
        mAdapter.setOnSharesAdapterListener(this,this);
        mListView.setAdapter(mAdapter);

        mUserInfoHeadView = (PersonInfoHeadView) mLayoutInflater.inflate(R.layout.other_space_head_layout, null);
        mPullToZoomRecyclerViewEx.setHeaderView(mUserInfoHeadView);
        // Header size is the screen width by mHeadHeight, for example 1080 by 768 px, since 1080 *
        // 32 / 45 = 768.
        mPullToZoomRecyclerViewEx.setHeaderViewSize(ScreenUtils.getScreenWidth(getContext()), mHeadHeight);

        mZoomView = mLayoutInflater.inflate(R.layout.other_space_zoom,null);
        mPullToZoomRecyclerViewEx.setZoomView(mZoomView);

        mProgressView = mUserInfoHeadView.findViewById(R.id.progress);
        mLoadView = mUserInfoHeadView.findViewById(R.id.load_view);

        mIconBgImageView = (SimpleDraweeView) mZoomView.findViewById(R.id.icon_bg);

        if (mShowTab == TAB_PETS) {
            switchToPetsTab();
        } else if (mShowTab == TAB_INFO) {
            switchToInfoTab();
        } else {
            switchToSharesTab();
        }

        mUserInfoHeadView.setOnClickInfoHeadListener(new PersonInfoHeadView.OnClickInfoHeadListener() {
            @Override
            public void onClickSpecialAttention(UserBean userBean) {
                // The first use of special attention is recorded at once and answered with a
                // confirmation dialog; every later tap sends the request directly.
                boolean isFirstAttention = MainUtils.getInstance().isFirstSpecialAttention(getContext());
                if (isFirstAttention) {
                    MainUtils.getInstance().saveSpecialAttentionStatus(getContext());
                }
                if (isFirstAttention) {
                    showSpecialAttentionDialog(userBean);
                } else {
                    MainUtils.getInstance().specialAttentionRequest(getLoginAccount(), userBean,UserSpaceActivity.this);
                }
            }
        });

        // Fills the title and head view from the launch extra right away. A null extra leaves them
        // as laid out until the profile loads.
        UserBean user = (UserBean) getIntent().getSerializableExtra("user");
        refreshAccountBaseInfo(user);
        // Only a restored profile is drawn here; without one, onCheckData starts the fetch.
        if (mUserInfoBean != null) {
            initTitleBar();
            refreshUserInfoUI();
            loadGiftsData();
        }
    }

    /**
     * The confirm button sends the special-attention request for the given user, and the other
     * button only dismisses the dialog.
     */
    private void showSpecialAttentionDialog(final UserBean userBean) {
        getDialogModule().showTwoButtonDialog(null,
                PetStringUtil.getString(R.string.pet_text_1223),
                PetStringUtil.getString(R.string.pet_text_136),
                PetStringUtil.getString(R.string.pet_text_802), false,
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                            @NonNull DialogAction which) {
                        MainUtils.getInstance().specialAttentionRequest(
                                getLoginAccount(), userBean,UserSpaceActivity.this);
                    }
                }, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                            @NonNull DialogAction which) {
                        getDialogModule().dismissDialog();
                    }
                });
    }

    @Override
    public String getActivityKey() {
        return String.valueOf(mUserId);
    }

    private void initView() {
        mLayoutInflater = LayoutInflater.from(this);

        initTitleBar();

        mPullToZoomRecyclerViewEx = (PullToZoomRecyclerViewEx) findViewById(R.id.user_space_pull_zoom_view);
        mListView = mPullToZoomRecyclerViewEx.getPullRootView();
        // Four columns. mItemDecoration adds spacing between them and is attached only while the
        // shares tab is shown.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        mListView.setLayoutManager(layoutManager);
        mItemDecoration = new GridSpacesItemDecoration(getResources().getDimensionPixelSize(R.dimen.height_3px), 4, true);

        mTabSwitchLayout = findViewById(R.id.head_layout);
        mTabShare = findViewById(R.id.tab_shares_layout);
        mTabPet = findViewById(R.id.tab_pets_layout);
        mTabInfo = findViewById(R.id.tab_info_layout);

        mTabShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View view) {
                onClickShares();
            }
        });

        mTabPet.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View view) {
                onClickPets();
            }
        });

        mTabInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View view) {
                onClickInfo();
            }
        });

        // Example: a 768 px header with a 200 px title bar plus status bar leaves mScrollHeight at
        // 568 px.
        mHeadHeight = ScreenUtils.getScreenWidth(getContext()) * 32 / 45;
        mScrollHeight = mHeadHeight - TitleBar.getTitleBarAndStatusBarHeight(getContext());
        mHeadBackgroundLayout = findViewById(R.id.head_background);
        mHeadBackgroundIcon = (SimpleDraweeView) findViewById(R.id.head_background_icon);

        // The pinned header background is as tall as the zoom header but shifted up by
        // mScrollHeight. Only its bottom strip, as high as the title and status bars, stays on
        // screen once the real header has scrolled away.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHeadBackgroundLayout.getLayoutParams();
        params.height = mHeadHeight;
        params.topMargin = -mScrollHeight;
        mHeadBackgroundLayout.setLayoutParams(params);

        mBottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        View sendMsgTextViewLayout = findViewById(R.id.send_msg_layout);
        View sendGiftTextViewLayout = findViewById(R.id.send_gift_layout);
        // Message and gift actions exist only on other users' profiles.
        sendMsgTextViewLayout.setVisibility(!isMe ? View.VISIBLE : View.GONE);
        sendGiftTextViewLayout.setVisibility(!isMe ? View.VISIBLE : View.GONE);


        sendMsgTextViewLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // The message screen needs the loaded user, so a tap before the profile arrives
                // only shows a toast.
                if (mUserInfoBean == null) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1207));
                    return;
                }
                UserMessageActivity.launch(getActivity(), mUserInfoBean.user);
                StatisticsController.getInstance().onStatisticsEvent(
                        CommonStatistics.newCommonStatistics(CommonStatistics.USE_SPACE_MESSAGE));
            }
        });


        sendGiftTextViewLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                GiftSendActivity.launch((PetstarActivity) getActivity(), mUserId);
            }
        });


        // Mugen calls onLoadMore near the end of the list and skips it while isLoading is true;
        // mUserSharesListener sets and clears that flag.
        mLoadMoreAttach = Mugen.with(mListView, new MugenCallbacks() {
            @Override
            public void onLoadMore() {
                loadSharesData();
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
        // Prefetch distance is 5 items from the end on Wi-Fi and 2 otherwise. Load more stays off
        // until a shares response reports more pages.
        mLoadMoreAttach.setLoadMoreOffset(NetworkUtils.isWifiConnected(getContext()) ? 5 : 2);
        mLoadMoreAttach.setLoadMoreEnabled(false);
        mLoadMoreAttach.start();

        mLoadMoreAttach.setOnScrollListener(ScrollerUtils.getOnScrollListener(new ScrollerUtils.ScrollListener() {

            @Override
            public void onScrolling() {
                // While the list scrolls, the bottom action bar slides 300 px down out of view; it
                // slides back when scrolling ends.
                ObjectAnimator.ofFloat(mBottomLayout,"translationY", 0, 300).start();
            }

            @Override
            public void onScrollEnd() {
                ObjectAnimator.ofFloat(mBottomLayout,"translationY", 300, 0).start();
            }
        }, new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Any scroll hides the special-attention prompt shown after following.
                if (mUserInfoHeadView != null && mUserInfoHeadView.getSpecialViewVisibility()) {
                    mUserInfoHeadView.setSpecialViewVisiblity(false);
                }
                View viewPager = mPullToZoomRecyclerViewEx.getHeaderView();
                int offset = mPullToZoomRecyclerViewEx.getHeaderOffset();
                // While the header is on screen and scrolled less than mScrollHeight, the offset
                // is split into thirds. Below one third the header stays opaque and the title
                // hidden, the middle third fades the header out, and the last third fades the
                // title text in. Past mScrollHeight, or once the header leaves, the pinned tab bar
                // and background appear with an opaque title. With mScrollHeight 568 the bands
                // start at 189 and 378: offset 284 gives header alpha 1 - 95 / 189, about 0.5, and
                // offset 473 gives title alpha 95 / 189.
                if (offset < mScrollHeight && mPullToZoomRecyclerViewEx.isHeadVisible()) {
                    if (offset >= (mScrollHeight / 3 * 2)) {
                        mTabSwitchLayout.setVisibility(View.GONE);
                        mHeadBackgroundLayout.setVisibility(View.GONE);
                        float alpha = (offset - (mScrollHeight * 2 / 3)) * 1f / (mScrollHeight / 3);
                        mTitleBar.getTitleView().setAlpha(alpha);
                        viewPager.setAlpha(0f);

                    } else if (!(offset < (mScrollHeight / 3)) && offset >= (mScrollHeight / 3)) {
                        mTabSwitchLayout.setVisibility(View.GONE);
                        mHeadBackgroundLayout.setVisibility(View.GONE);
                        float alpha = (offset - mScrollHeight / 3) * 1f / (mScrollHeight / 3);
                        mTitleBar.getTitleView().setAlpha(0f);
                        viewPager.setAlpha(1 - alpha);
                    } else if (offset < (mScrollHeight / 3)) {
                        mTabSwitchLayout.setVisibility(View.GONE);
                        mHeadBackgroundLayout.setVisibility(View.GONE);
                        mTitleBar.getTitleView().setAlpha(0f);
                        viewPager.setAlpha(1f);
                    }

                } else {
                    mTabSwitchLayout.setVisibility(View.VISIBLE);
                    mHeadBackgroundLayout.setVisibility(View.VISIBLE);
                    mTitleBar.getTitleView().setAlpha(1f);
                    viewPager.setAlpha(0f);
                }
            }
        }));

        mPullToZoomRecyclerViewEx.setOnPullZoomListener(new PullToZoomBase.OnPullZoomListener() {
            @Override
            public void onPullZooming(int newScrollValue) {
                // Pull distance drives the spinner. newScrollValue is negative while pulling, so a
                // 150 px pull with 100 dp equal to 300 px gives alpha 0.5 and a 180 degree turn.
                float alpha = -newScrollValue * 1.0f / ScreenUtils.dp2px(getContext(), 100);
                mLoadView.setAlpha(alpha);
                mLoadView.setRotation(alpha * 360);
                mLoadView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPullZoomEnd(boolean isNeedRefresh) {
                // A release that asks for a refresh always reloads the profile detail. On the
                // shares tab it also restarts the shares list from its first page. hideProgress is
                // called from those requests' callbacks.
                if (isNeedRefresh) {
                    showProgress();
                    if (mCurrentTab == TAB_SHARES) {
                        refreshSharesData();
                        refreshData();
                    } else {
                        refreshData();
                    }
                } else {
                    // A release without refresh hides the spinner that onPullZooming made visible.
                    mLoadView.setAlpha(0f);
                    mLoadView.setVisibility(View.GONE);
                }
            }
        });

        mTipLayout = findViewById(R.id.tip_layout_send_gift);
        mWaveView = (WaveView)findViewById(R.id.wave_view);

        initTipView();
    }

    /**
     * The gift tip appears only on other users' profiles and only until the login account has
     * dismissed it once. Tapping it stops the wave, hides the tip and stores the flag, so later
     * visits skip it.
     */
    private void initTipView() {
        if (!isMe) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!GuideTipPreferencesStore.hasShowedTipSendGift(AccountManager.getInstance().getLoginAccount())) {
                        mTipLayout.setVisibility(View.VISIBLE);
                        mAnimatorSet = GuideTipUtil.showAnimFadeIn(findViewById(R.id.tip_img_send_gift));
                        mWaveView.setDuration(2500);
                        mWaveView.setStyle(Paint.Style.FILL);
                        mWaveView.setColor(Color.parseColor("#7d84CEFD"));
                        mWaveView.setInterpolator(new LinearOutSlowInInterpolator());
                        mWaveView.start();
                    }
                }
            },200);

            mTipLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    mWaveView.stop();
                    mTipLayout.setVisibility(View.GONE);
                    GuideTipPreferencesStore.saveHasShowedTipSendGift(AccountManager.getInstance().getLoginAccount(), true);
                }
            });
        }
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();

        // Paired with the removals in onRelease. Cover downloads that finish while the listener is
        // not registered are picked up the next time refreshUserCover finds the completed file.
        DownloadController.getInstance().addListener(mDownloadListener);
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();

        // Fetches only what is missing: a restored profile skips refreshData, and an adapter that
        // already holds shares skips the shares reload. The progress view shows if either is
        // missing.
        if (mUserInfoBean == null || mAdapter.isEmpty()) {
            showProgress();

            if (mUserInfoBean == null) {
                refreshData();
            }
            if (mAdapter.isEmpty()) {
                refreshSharesData();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back first closes an open hover and consumes the key; otherwise the base class handles
        // it.
        if (keyCode == KeyEvent.KEYCODE_BACK && mBlurLayout != null && mBlurLayout.getHoverStatus() == BlurLayout.HOVER_STATUS.APPEARED) {
            mBlurLayout.dismissHover();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * The hover is built on first use and reused afterwards.
     */
    public void showHover() {
        if (mBlurLayout == null) {
            initHover();
        }
        mBlurLayout.showHover();
    }

    private void initHover() {
        mBlurLayout = (BlurLayout) findViewById(R.id.blur_layout);
        View hover = LayoutInflater.from(this).inflate(R.layout.share_main_hover, null);
        // The status bar spacer in the hover layout is shown only in full-screen mode.
        if (Helper.isFullScreen()) {
            hover.findViewById(R.id.statusbar_flag).setVisibility(View.VISIBLE);
        } else {
            hover.findViewById(R.id.statusbar_flag).setVisibility(View.GONE);
        }
        ImageView photoImageButton = (ImageView) hover.findViewById(R.id.camera_icon);
        ImageView videoImageButton = (ImageView) hover.findViewById(R.id.video_icon);
        ImageView helpImageButton = (ImageView) hover.findViewById(R.id.album_icon);
        ImageView closeImageButton = (ImageView) hover.findViewById(R.id.close_icon);

        // Consumes every touch on the blur layout, so views beneath it cannot be tapped while it
        // is on top.
        mBlurLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mBlurLayout.setHoverView(hover);
        // The flip animations on the three action icons are added only when DeviceYearUtils
        // reports a device level above 1. The close icon always gets its rotate animation.
        if (DeviceYearUtils.getDeviceLevel(getContext()) > 1) {
            mBlurLayout.addChildAppearAnimatorWithFlip(hover, R.id.camera_icon);
            mBlurLayout.addChildDisappearAnimatorWithFlip(hover, R.id.camera_icon);
            mBlurLayout.addChildAppearAnimatorWithFlip(hover, R.id.video_icon);
            mBlurLayout.addChildDisappearAnimatorWithFlip(hover, R.id.video_icon);
            mBlurLayout.addChildAppearAnimatorWithFlip(hover, R.id.album_icon);
            mBlurLayout.addChildDisappearAnimatorWithFlip(hover, R.id.album_icon);
        }
        mBlurLayout.addChildAppearAnimatorWithRotate(hover, R.id.close_icon);
        mBlurLayout.addChildDisappearAnimatorWithRotate(hover, R.id.close_icon);

        photoImageButton.setOnClickListener(mHoverItemClickListener);
        videoImageButton.setOnClickListener(mHoverItemClickListener);
        helpImageButton.setOnClickListener(mHoverItemClickListener);
        closeImageButton.setOnClickListener(mHoverItemClickListener);
    }

    @Override
    protected void onRelease() {
        super.onRelease();


        // Undoes the onPostCreate registrations and cancels both in-flight requests, so their
        // callbacks stop updating this screen's views.
        DownloadController.getInstance().removeListener(mDownloadListener);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);

        if (mLastDetailController != null) {
            mLastDetailController.cancelController();
        }
        if (mLastSharesController != null) {
            mLastSharesController.cancelController();
        }
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
        if(mWaveView != null){
            mWaveView.stop();
        }
        if(mAnimatorSet != null){
            mAnimatorSet.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownloadController.getInstance().removeListener(mDownloadListener);
        // Detaches the adapter from the list once the activity is destroyed.
        if (mListView != null) {
            mListView.setAdapter(null);
        }
    }

    /**
     * Puts the scroll-driven fades into their unscrolled state (hidden title, opaque header,
     * hidden pinned tabs). Each tab switch calls this before scrolling back to the top.
     */
    public void clearViewsVisibility() {
        mTitleBar.getTitleView().setAlpha(0f);
        mPullToZoomRecyclerViewEx.getHeaderView().setAlpha(1f);
        mTabSwitchLayout.setVisibility(View.GONE);
    }

    private void switchToSharesTab() {
        mCurrentTab = TAB_SHARES;
        clearViewsVisibility();
        // Load more is turned back on only if the last shares response reported more pages; the
        // pets and info tabs keep it off.
        mLoadMoreAttach.setLoadMoreEnabled(isHasMore);
        mListView.smoothScrollToPosition(0);
        mAdapter.switchToShares();
        refreshTabLayout();
        mHeadBackgroundLayout.setVisibility(View.GONE);
        // The spacing decoration is added only for the shares grid and removed again by the other
        // two switch methods.
        mListView.addItemDecoration(mItemDecoration);
    }

    private void switchToPetsTab() {
        mCurrentTab = TAB_PETS;
        clearViewsVisibility();
        mLoadMoreAttach.setLoadMoreEnabled(false);
        mAdapter.switchToPets();
        refreshTabLayout();
        mListView.smoothScrollToPosition(0);
        mHeadBackgroundLayout.setVisibility(View.GONE);
        mListView.removeItemDecoration(mItemDecoration);
    }

    private void switchToInfoTab() {
        mCurrentTab = TAB_INFO;
        clearViewsVisibility();
        mLoadMoreAttach.setLoadMoreEnabled(false);
        mListView.smoothScrollToPosition(0);
        mAdapter.switchToInfo();
        refreshTabLayout();
        mHeadBackgroundLayout.setVisibility(View.GONE);
        mListView.removeItemDecoration(mItemDecoration);
    }

    /**
     * Called again whenever the profile arrives or changes, so the right-hand button reflects the
     * current state. Without a profile only the back button works. Other users get an icon that
     * opens their settings screen, and the own profile gets a text button that opens the share
     * panel.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
        if (mUserInfoBean == null) {
            mTitleBar.setRightViewIsGone();
        } else {

            // The title shows the loaded user's display name and replaces the one set from the
            // launch extra.
            mTitleBar.setTitleView(mUserInfoBean.user.getDisplayName());
            if (!isMe) {
                mTitleBar.setRightView(R.drawable.selector_ic_more);
                mTitleBar.setRightViewOnClickListener(new OnClickListener() {
                    @Override
                    public void onClickNotFast(View v) {
                        if (mUserInfoBean == null) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1207));
                            return;
                        }

                        UserInfoSettingActivity.launch(UserSpaceActivity.this, mUserId, mUserInfoBean);
                    }
                });

            } else {
                mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_981));
                mTitleBar.setRightViewTextColor(getResources().getColor(R.color.white));
                mTitleBar.setRightViewOnClickListener(new OnClickListener() {
                    @Override
                    public void onClickNotFast(View v) {
                        share();
                    }
                });
            }
        }

        // The title bar consumes every touch, so taps on it do not reach the list scrolling
        // beneath it.
        mTitleBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Does nothing until the profile and its user are loaded. The builder is created once and
     * reused; each call sets fresh parameters and builds a new panel, and onRelease releases the
     * latest one.
     */
    private void share() {

        if (mUserInfoBean == null || mUserInfoBean.user == null) {
            return;
        }

        // The title is the display name followed by a fixed resource text; QQ and WeChat receive
        // it. Each platform gets its own link, built by WebUrlConfig from the user's uid, the
        // profile's code and a platform source constant.
        String title = mUserInfoBean.user.getDisplayName() + PetStringUtil.getString(R.string.pet_text_1265);
        String imageUrl = mUserInfoBean.user.icon;
        String content = PetStringUtil.getString(R.string.third_share_user_space_content);

        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        // 微博
        mThirdShareBuilder.setWeiboParams(
                content,
                WebUrlConfig.getShareQrcodeUrl(mUserInfoBean.user.uid, mUserInfoBean.code, WebUrlConfig.SHARE_FROM_WEIBO),
                imageUrl);

        // QQ
        mThirdShareBuilder.setQQParams(title, content, imageUrl,
                WebUrlConfig.getShareQrcodeUrl(mUserInfoBean.user.uid, mUserInfoBean.code, WebUrlConfig.SHARE_FROM_QQ));

        // QZone
        mThirdShareBuilder.setQzoneParams(" ", content, imageUrl,
                WebUrlConfig.getShareQrcodeUrl(mUserInfoBean.user.uid, mUserInfoBean.code, WebUrlConfig.SHARE_FROM_QZONE));

        // Weixin
        mThirdShareBuilder.setWechatParams(title, content, imageUrl,
                WebUrlConfig.getShareQrcodeUrl(mUserInfoBean.user.uid, mUserInfoBean.code, WebUrlConfig.SHARE_FROM_WECHAT), 4);

        // Weixin moments
        mThirdShareBuilder.setWechatMomentsParams(content, " ", imageUrl,
                WebUrlConfig.getShareQrcodeUrl(mUserInfoBean.user.uid, mUserInfoBean.code, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);

        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }
    
    /**
     * Reloads the profile detail after cancelling the previous request. The own profile is fetched
     * with getMyUserInfo, and other users with getUserInfo. Each call also reloads the gift list.
     */
    void refreshData() {
        cancelController(mLastDetailController);
        if (getLoginAccount().getUid() == mUserId) {

            mLastDetailController = UserController.getInstance().getMyUserInfo(getLoginAccount(), false,
                    new Listener<UserInfoBean>() {
                @Override
                public void onCacheComplete(Controller controller, UserInfoBean result) {
                    // For the own profile the bean is rebuilt from the login account instead of
                    // taken from the result, so local account edits show up. The result is used
                    // only to judge the pets list.
                    mUserInfoBean = getLoginAccount().makeUserInfoBean();

                    initTitleBar();

                    refreshUserInfoUI();
                }

                @Override
                public void onCacheFail(Controller controller) {
                    // On a cache miss, the info and pets tabs show a loading state, and the cover
                    // is drawn from whatever profile is held, or the default cover when none is.
                    mAdapter.notifyLoadingStateChangeOnInfo(LOAD_STATUS_LOADING);
                    mAdapter.notifyLoadingStateChangeOnPet(LOAD_STATUS_LOADING);
                    refreshUserCover();
                }

                @Override
                public void onNext(Controller controller, UserInfoBean result) {
                    mUserInfoBean = getLoginAccount().makeUserInfoBean();
                    initTitleBar();
                    refreshUserInfoUI();

                    mAdapter.notifyLoadingStateChangeOnInfo(LOAD_STATUS_NONE);

                    // A result whose pets list is null or empty marks the pets tab as having no
                    // data. A null result counts as loaded.
                    if (result != null && (result.pets == null || result.pets.size() == 0)) {
                        mAdapter.notifyLoadingStateChangeOnPet(LOAD_STATUS_NODATA);
                    } else {
                        mAdapter.notifyLoadingStateChangeOnPet(LOAD_STATUS_NONE);
                    }
                    hideProgress();
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    // On failure the error detail is toasted and both detail tabs show the fail
                    // state.
                    ToastUtils.show(getApplicationContext(), error.getDetail());

                    mAdapter.notifyLoadingStateChangeOnInfo(LOAD_STATUS_FAIL);
                    mAdapter.notifyLoadingStateChangeOnPet(LOAD_STATUS_FAIL);
                    hideProgress();
                }
            });
        } else {
            mLastDetailController = UserController.getInstance().getUserInfo(getLoginAccount(), mUserId,
                    new Listener<UserInfoBean>() {
                @Override
                public void onCacheComplete(Controller controller, UserInfoBean result) {
                    mUserInfoBean = result;
                    initTitleBar();
                    refreshUserInfoUI();
                }

                @Override
                public void onCacheFail(Controller controller) {
                    mAdapter.notifyLoadingStateChangeOnInfo(LOAD_STATUS_LOADING);
                    mAdapter.notifyLoadingStateChangeOnPet(LOAD_STATUS_LOADING);
                    refreshUserCover();
                }

                @Override
                public void onNext(Controller controller, UserInfoBean result) {
                    // For other users the network result itself becomes the profile bean.
                    mUserInfoBean = result;
                    initTitleBar();
                    refreshUserInfoUI();

                    mAdapter.notifyLoadingStateChangeOnInfo(LOAD_STATUS_NONE);

                    if (result != null && (result.pets == null || result.pets.size() == 0)) {
                        mAdapter.notifyLoadingStateChangeOnPet(LOAD_STATUS_NODATA);
                    } else {
                        mAdapter.notifyLoadingStateChangeOnPet(LOAD_STATUS_NONE);
                    }
                    hideProgress();
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    ToastUtils.show(getApplicationContext(), error.getDetail());

                    mAdapter.notifyLoadingStateChangeOnInfo(LOAD_STATUS_FAIL);
                    mAdapter.notifyLoadingStateChangeOnPet(LOAD_STATUS_FAIL);
                    hideProgress();
                }
            });
        }

        // Gifts are requested alongside the profile on every reload, including pull-to-refresh.
        loadGiftsData();
    }
    
    /**
     * Restarts the list: cursor 0 makes the shares listener replace the adapter's content instead
     * of appending to it.
     */
    void refreshSharesData() {
        mPageNextNo = 0;
        loadSharesData();
    }
    
    private void loadGiftsData() {
        // Requests the first 4 gifts received by mUserId. Cached and network results both pass the
        // gifts and giftCount to the adapter, and an error toasts its detail.
        GiftController.getInstance().getMyGifts(getLoginAccount(), true, mUserId, 1, 4, new Listener<GiftListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GiftListBean result) {
                super.onCacheComplete(controller, result);
                refreshGiftInfo(result.gifts, result.giftCount);
            }

            @Override
            public void onNext(Controller controller, GiftListBean result) {
                super.onNext(controller, result);
                refreshGiftInfo(result.gifts, result.giftCount);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                ToastUtils.show(getContext(), error.getDetail());
            }
        });
    }

    private void loadSharesData() {
        cancelController(mLastSharesController);
        // Cancels the previous page request so only the latest response reaches the adapter. It
        // passes whether the adapter is empty as the second argument, along with the current
        // cursor and a page size of 32.
        mLastSharesController = ShareController.getInstance().getUserShares(getLoginAccount(), mAdapter.isEmpty(), mUserId, mPageNextNo, mPageSize, mUserSharesListener);
    }
    
    /**
     * A null URI clears the view with Uri.EMPTY. Otherwise a new Fresco controller is built.
     * mLastCoverUri, which callers update only after this call and so still holds the previous
     * cover, becomes the low-resolution request. The old picture therefore stays until the new one
     * is decoded, and the view's old controller is passed to setOldController.
     */
    private void setImage(SimpleDraweeView imageView, Uri uri) {
        if (uri == null) {
            imageView.setImageURI(Uri.EMPTY);
        } else {
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .build();
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
            if (mLastCoverUri != null) {
                builder.setLowResImageRequest(ImageRequestBuilder.newBuilderWithSource(mLastCoverUri).build());
            }
            AbstractDraweeController controller = builder.setImageRequest(request)
                    .setOldController(imageView.getController())
                    .build();
            imageView.setController(controller);
        }
    }
    
    /**
     * Chooses the cover source. With no profile or an empty cover URL, the default drawable is
     * shown. Otherwise the local download file decides: if FileUtils.checkFile rejects it, the
     * last cover or the default is shown and a download starts. mDownloadListener later swaps the
     * finished file in.
     */
    private void refreshUserCover() {
        if (mUserInfoBean != null && !TextUtils.isEmpty(mUserInfoBean.cover)) {
            File downloadFile = DownloadController.generateDownloadImageSaveFile(getLoginAccount(), mUserInfoBean.cover);
            if (!FileUtils.checkFile(downloadFile)) {
                if (mLastCoverUri == null) {
                    Uri uri = FrescoUtils.getUriFromRes(R.drawable.user_cover_default);
                    setImage(mIconBgImageView, uri);
                    setImage(mHeadBackgroundIcon ,uri);
                    mLastCoverUri = uri;
                } else {
                    setImage(mIconBgImageView, mLastCoverUri);
                    setImage(mHeadBackgroundIcon , mLastCoverUri);
                }
                DownloadController.getInstance().download(mUserInfoBean.cover, downloadFile);
            } else {
                // If a download of this URL is already running, the current image stays; its
                // completion reaches mDownloadListener.
                BaseDownloadTask task = DownloadController.getInstance().getRunningDownloadTask(mUserInfoBean.cover);
                if (task == null) {
                    int downloadId = FileDownloadUtils.generateId(mUserInfoBean.cover, downloadFile.getAbsolutePath());
                    long soFarBytes = FileDownloader.getImpl().getSoFar(downloadId);
                    long totalBytes = FileDownloader.getImpl().getTotal(downloadId);
                    // FileDownloader's stored byte counts decide whether the file is finished. For
                    // example, 5000 of 5000 bytes shows the file, while 3000 of 5000, or a total
                    // of 0, shows the placeholder and downloads again.
                    if (totalBytes > 0 && soFarBytes == totalBytes) {
                        if (TextUtils.isEmpty(mUserInfoBean.cover)) {
                            if (mLastCoverUri == null) {
                                Uri uri = FrescoUtils.getUriFromRes(R.drawable.user_cover_default);
                                setImage(mIconBgImageView, uri);
                                setImage(mHeadBackgroundIcon, uri);
                                mLastCoverUri = uri;
                            } else {
                                setImage(mIconBgImageView, mLastCoverUri);
                                setImage(mHeadBackgroundIcon, mLastCoverUri);
                            }
                        } else {
                            Uri uri = Uri.fromFile(downloadFile);
                            setImage(mIconBgImageView, uri);
                            setImage(mHeadBackgroundIcon, uri);
                            mLastCoverUri = uri;
                        }
                    } else {
                        if (mLastCoverUri == null) {
                            Uri uri = FrescoUtils.getUriFromRes(R.drawable.user_cover_default);
                            setImage(mIconBgImageView, uri);
                            setImage(mHeadBackgroundIcon, uri);
                            mLastCoverUri = uri;
                        } else {
                            setImage(mIconBgImageView, mLastCoverUri);
                            setImage(mHeadBackgroundIcon, mLastCoverUri);
                        }
                        DownloadController.getInstance().download(mUserInfoBean.cover, downloadFile);
                    }
                }
            }
        } else {
            Uri uri = FrescoUtils.getUriFromRes(R.drawable.user_cover_default);
            setImage(mIconBgImageView, uri);
            setImage(mHeadBackgroundIcon, uri);
            mLastCoverUri = uri;
        }
    }

    /**
     * The cover is refreshed even without a profile, so the default cover appears while loading.
     * The head view, info and pets parts need the loaded profile.
     */
    private void refreshUserInfoUI() {
        refreshUserCover();

        if (mUserInfoBean != null) {
            mUserInfoHeadView.refreshUserInfoUI(mUserInfoBean);
            refreshAccountInfo();
            refreshAccountPets();
        }

    }

    /**
     * The adapter always gets the latest profile, but it is redrawn here only while the info tab
     * is visible.
     */
    private void refreshAccountInfo() {
        if (mUserInfoBean != null) {

            refreshAccountBaseInfo(mUserInfoBean.user);

            mAdapter.setUserInfoBean(mUserInfoBean);
            if (mCurrentTab == TAB_INFO) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The gift list is stored whatever tab is shown. A redraw happens only with a loaded profile
     * on the info tab, where the gifts appear.
     */
    private void refreshGiftInfo(List<GiftBean> list,int giftCount){
        mAdapter.setUserGiftList(list,giftCount);
        if (mUserInfoBean != null && mCurrentTab == TAB_INFO) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A profile with a null pets list does not replace the adapter's profile here; the pets tab is
     * redrawn when visible.
     */
    private void refreshAccountPets() {
        if (mUserInfoBean != null) {
            if (mUserInfoBean.pets != null) {
                mAdapter.setUserInfoBean(mUserInfoBean);
            }
            if (mCurrentTab == TAB_PETS) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shared by the launch extra in onCreate and by refreshAccountInfo, so the title and head view
     * show the basic user data from whichever source is newest.
     */
    private void refreshAccountBaseInfo(UserBean user) {
        if (user != null) {
            mTitleBar.setTitleView(user.getDisplayName());
            mUserInfoHeadView.refreshAccountBaseInfo(this, user);
        }
    }

    /**
     * Marks exactly one tab background as selected, the one matching mCurrentTab, and clears the
     * other two.
     */
    public void refreshTabLayout() {
        SelectDrawable.selectView(mTabShare.findViewById(R.id.tab_shares_bg), mCurrentTab == TAB_SHARES);
        SelectDrawable.selectView(mTabPet.findViewById(R.id.tab_pets_bg), mCurrentTab == TAB_PETS);
        SelectDrawable.selectView(mTabInfo.findViewById(R.id.tab_info_bg), mCurrentTab == TAB_INFO);
    }

    /**
     * Resets the pull spinner to zero alpha and rotation before showing it, so a refresh started
     * by a pull does not keep the pulled rotation.
     */
    public void showProgress() {
        mLoadView.setAlpha(0f);
        mLoadView.setRotation(0);
        mLoadView.setVisibility(View.VISIBLE);
        mProgressView.setVisibility(View.VISIBLE);
    }

    /**
     * Called from both the profile and the shares callbacks, so the progress view goes away as
     * soon as either request finishes or fails.
     */
    public void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadView.setAlpha(0f);
                mLoadView.setVisibility(View.GONE);
                mProgressView.setVisibility(View.GONE);
            }
        }, 400);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CoverUpdateEvent event) {
        // Only the own profile follows cover changes. The new URL goes into the bean, and
        // refreshUserCover then downloads or shows it.
        if (mUserInfoBean != null && isMe) {
            mUserInfoBean.cover = event.cover;
            refreshUserInfoUI();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GiftSendEvent event) {
        // A gift sent to this profile's user reloads the gift list.
        if (mUserInfoBean != null && mUserId == event.uid) {
            loadGiftsData();
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        // Following this user marks attention, adds one fan and shows the special-attention prompt
        // in the head view.
        if (mUserInfoBean != null && mUserInfoBean.user.uid == event.user.uid) {
            mUserInfoBean.user.setAttention(true);
            mUserInfoBean.fansNum = mUserInfoBean.fansNum + 1;
            refreshUserInfoUI();
            mUserInfoHeadView.setSpecialViewVisiblity(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareDeleteEvent event) {
        // Removes a deleted share from the list when it belongs to this profile's user.
        if (mAdapter != null && event.share.user.uid == mUserId) {
            mAdapter.deleteData(event.share);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        // Unfollowing removes one fan but never goes below zero: 0 fans stays 0. The
        // special-attention prompt is hidden.
        if (mUserInfoBean != null && mUserInfoBean.user.uid == event.user.uid) {
            mUserInfoBean.user.setAttention(false);
            mUserInfoBean.fansNum = Math.max(0, mUserInfoBean.fansNum - 1);
            refreshUserInfoUI();
            mUserInfoHeadView.setSpecialViewVisiblity(false);
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountInfoChangeEvent event) {
        // Account edits apply only when this screen shows the logged-in user. The bean is rebuilt
        // from the account, then the info and pets views are refreshed.
        if (mUserInfoBean != null && mUserInfoBean.user != null && mUserInfoBean.user.uid == getLoginAccount().getUid()) {
            mUserInfoBean = getLoginAccount().makeUserInfoBean();
            refreshUserInfoUI();
            refreshAccountPets();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountPetInfoChangeEvent event) {
        // Pet edits on the own account rebuild the bean and refresh only the pets data.
        if (mUserInfoBean != null && mUserInfoBean.user != null && mUserInfoBean.user.uid == getLoginAccount().getUid()) {
            mUserInfoBean = getLoginAccount().makeUserInfoBean();
            refreshAccountPets();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SpecialAttentionEvent event) {
        // Special attention implies attention, so the fan count rises only if the user was not
        // already followed. For example, 10 fans become 11 for a new follow, but stay 10 when
        // already followed.
        if (mUserInfoBean != null && mUserInfoBean.user.uid == event.user.uid) {
            if (!mUserInfoBean.user.isAttention()) {
                mUserInfoBean.fansNum = mUserInfoBean.fansNum + 1;
            }
            mUserInfoBean.user.setSpecial(true);
            mUserInfoBean.user.setAttention(true);
            refreshUserInfoUI();
            mUserInfoHeadView.setSpecialViewVisiblity(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AttentionUnSpecialEvent event) {
        // Dropping special attention keeps the follow and only clears the special flag and prompt.
        if (mUserInfoBean != null && mUserInfoBean.user.uid == event.user.uid) {
            mUserInfoBean.user.setSpecial(false);
            mUserInfoHeadView.setSpecialViewVisiblity(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BlackUserSetEvent event) {
        // Block flags change only the held bean; nothing is redrawn here.
        if (mUserInfoBean != null && mUserInfoBean.user.uid == event.user.uid) {
            mUserInfoBean.setBlack(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BlackUserUnSetEvent event) {
        if (mUserInfoBean != null && mUserInfoBean.user.uid == event.user.uid) {
            mUserInfoBean.setBlack(false);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result carrying a "user" extra is merged, whatever its request or result code. Only
        // the block flag, nickname and note are copied into the held profile before redrawing.
        if (data != null) {
            UserInfoBean userInfoBean = (UserInfoBean) data.getSerializableExtra("user");
            if (userInfoBean != null && mUserInfoBean != null) {
                mUserInfoBean.isBlack = userInfoBean.isBlack;
                mUserInfoBean.user.nickName = userInfoBean.user.nickName;
                mUserInfoBean.user.note = userInfoBean.user.note;
                refreshUserInfoUI();
            }
        }
    }
    
    /**
     * Only the completion callback does any work; the other download callbacks are empty.
     */
    private DownloadController.DownloadListener mDownloadListener = new DownloadController.DownloadListener() {

        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        public void blockComplete(BaseDownloadTask task) {
        }

        @Override
        public void completed(BaseDownloadTask task) {
            // Applies a finished download only if it is for the current cover URL. That file
            // becomes the displayed cover and the new mLastCoverUri.
            if (mUserInfoBean != null && task.getUrl().equals(mUserInfoBean.cover)) {
                Uri uri = Uri.fromFile(new File(task.getPath()));
                setImage(mIconBgImageView, uri);
                setImage(mHeadBackgroundIcon, uri);
                mLastCoverUri = uri;
            }
        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
        }

        @Override
        public void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
        }

        @Override
        public void warn(BaseDownloadTask task) {
        }

    };

    /**
     * A tap on the tab already shown does nothing, so the list does not scroll back and the shares
     * decoration is not added again.
     */
    @Override
    public void onClickShares() {
        if (mCurrentTab != TAB_SHARES) {
            switchToSharesTab();
        }
    }
    
    @Override
    public void onClickPets() {
        if (mCurrentTab != TAB_PETS) {
            switchToPetsTab();
        }
    }
    
    @Override
    public void onClickInfo() {
        if (mCurrentTab != TAB_INFO) {
            switchToInfoTab();
        }
    }

    /**
     * The sheet has one option, so the index is ignored and the background chooser opens with the
     * current cover URL.
     */
    public void showUserInfoBackgroundActionMenu() {
        ActionSheet.createBuilder(this, getSupportFragmentManager())
        .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
        .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_340))
        .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {

            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                ChoiceUserInfoBackgroundActivity.launchForResult(UserSpaceActivity.this, mUserInfoBean.cover);

                StatisticsController.getInstance().onStatisticsEvent(
                        CommonStatistics.newCommonStatistics(CommonStatistics.MY_SPACE_CHOICE_USER_BACKGROUND));
            }
        }).show();
    }

    /**
     * Called by the adapter with the position it is binding. The next page loads once that
     * position passes half the item count, while no request runs and load more is enabled. For
     * example, with 32 items, positions 17 and above trigger it.
     */
    @Override
    public void loadMore(int position) {
        if (position > mAdapter.getCount() / 2 && !isLoading && mLoadMoreAttach.isLoadMoreEnabled()) {
            loadSharesData();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The profile is saved under "data", which onCreate reads back. "userId" is written
        // alongside it.
        if (mUserInfoBean != null) {
            outState.putSerializable("data", mUserInfoBean);
        }
        outState.putLong("userId", mUserId);
        super.onSaveInstanceState(outState);
    }

    private View.OnClickListener mHoverItemClickListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            // The hover is dismissed before any action is started; the close icon only dismisses.
            mBlurLayout.dismissHover();
            if (v.getId() == R.id.camera_icon) {
                getPickerModule().launchCameraToShareForResult();
            } else if (v.getId() == R.id.video_icon) {
                getPickerModule().launchRecorderToShare();
            } else if (v.getId() == R.id.album_icon) {
                getPickerModule().launchPickerToShareForResult();
            } else if (v.getId() == R.id.close_icon) {

            }
        }
    };
    
    /**
     * One listener serves every page request. onStart sets isLoading, and both onNext and onError
     * clear it, which lets Mugen and loadMore issue the next request.
     */
    private Listener<GetUserSharesBean> mUserSharesListener = new Listener<GetUserSharesBean>() {
        
        @Override
        public void onStart(Controller controller) {
            isLoading = true;
        }

        @Override
        public void onCacheComplete(Controller controller, GetUserSharesBean result) {
            // Cached shares always replace the adapter's content.
            mAdapter.setData(result.shares);
        }

        @Override
        public void onCacheFail(Controller controller) {
            // A cache miss shows the loading state only for the first page; later pages keep the
            // existing list.
            if (mPageNextNo <= 1) {
                mAdapter.notifyLoadingStateChangeOnShare(LOAD_STATUS_LOADING);
            }
        }

        @Override
        public void onNext(Controller controller, GetUserSharesBean result) {
            if (result != null && result.shares != null) {
                // A first-page cursor (1 or less) replaces the list, and later pages are appended.
                if (mPageNextNo <= 1) {
                    mAdapter.setData(result.shares);
                } else {
                    mAdapter.addData(result.shares);
                }
            }

            if (result == null || result.shares == null || result.shares.isEmpty()) {
                isHasMore = false;
                mLoadMoreAttach.setLoadMoreEnabled(false);
            } else {
                // More pages exist while the adapter holds fewer shares than the server's count.
                // For example, with a count of 40, the first 32 keep load more on, and the next 8
                // make 40 and turn it off. An empty page also turns it off.
                if (mAdapter.dataSize() >= result.count) {
                    isHasMore = false;
                    mLoadMoreAttach.setLoadMoreEnabled(false);
                } else {
                    isHasMore = true;
                    mLoadMoreAttach.setLoadMoreEnabled(true);
                    mLoadMoreAttach.start();
                }
            }

            if (mAdapter.isEmpty()) {
                mAdapter.notifyLoadingStateChangeOnShare(LOAD_STATUS_NODATA);

                // Only the first response can switch tabs. An empty shares list moves to the pets
                // tab if the profile has pets, otherwise to the info tab.
                if(!isInitial){
                    if (mUserInfoBean != null && mUserInfoBean.pets != null && mUserInfoBean.pets.size() > 0) {
                        switchToPetsTab();
                    } else {
                        switchToInfoTab();
                    }
                }
            } else {
                mAdapter.notifyLoadingStateChangeOnShare(LOAD_STATUS_NONE);
            }

            if (result != null) {
                // The server's time value becomes the cursor for the next page request.
                mPageNextNo = result.time;
            }
            
            isLoading = false;
            isInitial = true;

            hideProgress();
            // A non-empty page sends its share ids, in response order, to the top activity when
            // that activity implements ISharePushMore.
            if(result != null && result.shares != null && !result.shares.isEmpty()){
                Activity activity = ActivitiesHelper.getInstance().getTopActivity();
                if(activity != null && activity instanceof ISharePushMore){
                    List<Long> shareIds = new ArrayList<>();
                    final int count = result.shares.size();
                    for(int index = 0; index < count; index++){
                        shareIds.add(result.shares.get(index).id);
                    }
                    ((ISharePushMore) activity).pushMore(shareIds);
                }
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            // With nothing shown, the shares tab gets the fail state; otherwise a toast keeps the
            // existing shares visible. Load more is re-enabled so the next scroll near the end
            // retries the same cursor.
            if (mAdapter.isEmpty()) {
                mAdapter.notifyLoadingStateChangeOnShare(LOAD_STATUS_FAIL);
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
            isHasMore = true;
            mLoadMoreAttach.setLoadMoreEnabled(true);
            isLoading = false;
            hideProgress();
        }
    };
}
