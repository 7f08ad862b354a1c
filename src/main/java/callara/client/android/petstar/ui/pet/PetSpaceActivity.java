/*
 * Shows one pet's space screen. A pull-to-zoom header carries the pet's blurred photo, name,
 * gender, like count and owner, and sits above a single RecyclerView whose adapter switches among
 * the pet's record list, a four-column grid of its shares, and its info page. Controller requests
 * feed listeners that fill the adapter, page through results with a cursor taken from each
 * response, and toggle the load-more attacher; isLoading and the per-list load-more flags are
 * shared state between them. Event-bus handlers, registered in onPostCreate and removed in
 * onRelease, patch the adapter and header when records, shares, notices or the pet change
 * elsewhere. When the viewer owns the pet, a floating action menu adds events, videos, photos and
 * text.
 */
package callara.client.android.petstar.ui.pet;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

import callara.client.android.BlurImagePostprocessor;
import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetEventBean;
import callara.client.android.library.bean.PetEventListBean;
import callara.client.android.library.bean.PetFoodBean;
import callara.client.android.library.bean.PetRecordBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AccountPetFoodChangeEvent;
import callara.client.android.library.events.AccountPetInfoChangeEvent;
import callara.client.android.library.events.AccountPetWeightChangeEvent;
import callara.client.android.library.events.PetNoticeChangeEvent;
import callara.client.android.library.events.PetNoticeDeleteEvent;
import callara.client.android.library.events.pet.PetRecordAddEvent;
import callara.client.android.library.events.pet.PetRecordDelEvent;
import callara.client.android.library.events.share.ShareDeleteEvent;
import callara.client.android.library.events.share.ShareLikeEvent;
import callara.client.android.library.events.share.SharePublishEvent;
import callara.client.android.library.exception.HttpExceptionFilter;
import callara.client.android.library.http.bean.GetPetDetailBean;
import callara.client.android.library.http.bean.GetPetSharesBean;
import callara.client.android.library.http.bean.GetUserRecordListBean;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.media.photo.ShowImagesActivity;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.pet.me.EditPetInfoActivity;
import callara.client.android.petstar.ui.publicview.HonorView;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.petstar.ui.shares.IShareLoadMore;
import callara.client.android.petstar.ui.shares.ISharePushMore;
import callara.client.android.petstar.ui.shares.TextPublishActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.drawable.LineDrawable;
import callara.client.android.uilibrary.drawable.SelectDrawable;
import callara.client.android.uilibrary.mugen.Mugen;
import callara.client.android.uilibrary.mugen.MugenCallbacks;
import callara.client.android.uilibrary.mugen.RecyclerViewAttacher;
import callara.client.android.uilibrary.pulltozoomview.PullToZoomBase;
import callara.client.android.uilibrary.pulltozoomview.PullToZoomRecyclerViewEx;
import callara.client.android.uilibrary.stickyrecyclerview.GridSpacesItemDecoration;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;
import yourpet.client.android.corelibrary.ImageDisplayer;

/**
 * Acts as the adapter's listener for tab, retry, delete and food clicks, and implements
 * loadMore(position) from IShareLoadMore so paging can also be driven by item position.
 */
public class PetSpaceActivity extends PetstarActivity implements PetInfoAdapter.OnPetAdapterListener, IShareLoadMore {
    /**
     * Tab ids held in mCurrentTab. TAB_RECORD and TAB_SHARES are two modes of the same tab button,
     * list and grid, so refreshTabLayout marks the share tab selected for both.
     */
    public static final int TAB_RECORD = 0;
    public static final int TAB_SHARES = 1;
    public static final int TAB_INFO = 2;

    /**
     * Load states passed to the adapter's notifyLoadingStateChangeOn methods: LOADING for a first
     * page with no cache, NODATA when the adapter list is empty after a response, FAIL when a
     * request fails with nothing shown, NONE once items are shown.
     */
    public static final int LOAD_STATUS_LOADING = 0;
    public static final int LOAD_STATUS_NODATA = 1;
    public static final int LOAD_STATUS_FAIL = 2;
    public static final int LOAD_STATUS_NONE = -1;

    /**
     * Page size sent with both record and share requests, so each asks for up to 32 items.
     */
    private static final int mPageSize = 32;
    private int mCurrentTab = TAB_RECORD;
    /**
     * True from a list request's onStart until its onNext or onError. The same flag covers record
     * and share loads, and both the attacher and loadMore check it so a second page is not started
     * while one is in flight.
     */
    private boolean isLoading;
    /**
     * Remembered load-more state for each list, so switching between list and grid restores the
     * attacher to what the last response for that list decided.
     */
    private boolean isShareLoadMoreEnable;
    private boolean isRecordLoadMoreEnable;
    /**
     * Whether the logged-in account owns this pet. It is set once in onCreate and gates the edit
     * button, the floating menu, record deletion and the owner-only user refresh.
     */
    private boolean isMe;

    /**
     * Share paging cursor. A value of 0 marks a first-page request; after each response it holds
     * that response's time value.
     */
    private long mPageShareNum = 0;
    /**
     * A value of 0 makes onNext replace the list instead of appending, and each response's time
     * becomes the starting point for the next page.
     */
    private long mPageRecordTime = 0; //最后的时间
    private long mUserId;
    private long mPetId;
    private UserBean mUserBean;
    private GetPetDetailBean mGetPetDetailBean;
    private PetEventListBean mPetEventListBean;
    /**
     * Days since the pet's go-home time, or -1 when that time is 0. The title shows it only when
     * it is above zero.
     */
    private long mBehindDays;
    private TextView mNicknameTextView;
    private HonorView mLikeNumTextView;
    private TextView mUserNameTextView;
    private UserAvatarView mUserIcon;
    private ImageView mPetGenderView;

    /**
     * Icon string last used to load the header images. refreshPetInfoUI compares against it so
     * repeated detail refreshes do not reload the same pictures.
     */
    private String mLastLoadIcon;
    private View mProgressView;
    private View mLoadView;
    private PetInfoAdapter mAdapter;

    /**
     * Opens the space for a pet. If an instance whose activity key equals this pet id is already
     * open, that instance goes to closeToTarget and no new one starts. A null activity does
     * nothing.
     */
    public static void launch(Activity activity, long petId, long userId, UserBean userBean) {
        if (activity != null) {
            List<Activity> activities = ActivitiesHelper.getInstance().getTargetActivity(PetSpaceActivity.class);
            if (activities != null) {
                for (Activity targetActivity : activities) {
                    PetSpaceActivity petSpaceActivity = (PetSpaceActivity)targetActivity;
                    // Matches on getActivityKey, which is the pet id as a string, so an open pet
                    // is reused whatever user id is passed.
                    if (String.valueOf(petId).equals(petSpaceActivity.getActivityKey())) {
                        ActivitiesHelper.getInstance().closeToTarget(targetActivity);
                        return;
                    }
                }
            }
            // onCreate reads these extras back. userBean may be null, in which case loadUserBean
            // builds a placeholder from the user id.
            activity.startActivity(new Intent(activity, PetSpaceActivity.class)
            .putExtra("petId", petId)
            .putExtra("userId", userId)
            .putExtra("user", userBean));
        }
    }
    private RecyclerView mListView;
    private RecyclerViewAttacher mLoadMoreAttacher;
    private SimpleDraweeView mIconBgImageView;
    private SimpleDraweeView mHeadBackgroundIcon;
    private View mHeadBackgroundLayout;
    private SimpleDraweeView mIconImageView;
    private RecyclerView.ItemDecoration mItemDecoration;
    private TitleBar mTitleBar;
    private View mMenuBackgroundView;
    private ImageView mSwitchToGridView;
    private FloatingActionMenu mRightLowerMenu;
    private FloatingActionButton mRightLowerButton;
    private View mTabInfo;
    private View mTabShare;
    private View mTabSwitchLayout;
    private EventDialog mEventDialog;
    private ObjectAnimator mMenuBackgroundAnimationHide;
    private ObjectAnimator mMenuBackgroundAnimationShow;
    /**
     * Request code for the food picker opened from onClickPetFood and checked in onActivityResult.
     */
    private static final int REQUEST_CODE_CHOICE_FOOD = 0x6002;
    private static final int REQUEST_CODE_PUBLISH_TEXT = 0x6003;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the detail saved by onSaveInstanceState under the same key, so the header can
        // be drawn before any request returns.
        if (savedInstanceState != null) {
            mGetPetDetailBean = (GetPetDetailBean)savedInstanceState.getSerializable("data");
        }
        mUserBean = (UserBean)getIntent().getSerializableExtra("user");
        mUserId = getIntent().getLongExtra("userId", -1);
        mPetId = getIntent().getLongExtra("petId", -1);
        // Both ids default to -1 when missing. Without a positive pet id and user id the screen
        // closes before any view is built.
        if (mPetId <= 0 || mUserId <= 0) {
            finish();
            return;
        }
        // Computed before initView because the view setup reads it to decide which controls exist.
        isMe = getLoginAccount().isMyPet(mPetId);
        setContentView(R.layout.activity_other_petinfo);
        initView();
        // Starts on the record list. This must follow initView because it touches the list, title
        // bar and attacher created there.
        switchToList();
        // Redraws the header from restored data. The adapter already exists at this point, which
        // refreshPetInfoUI needs.
        if (mGetPetDetailBean != null) {
            refreshPetInfoUI(mGetPetDetailBean);
        }
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // Registered after creation and unregistered in onRelease, so the @Subscribe handlers
        // below run only between those two calls.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    public String getActivityKey() {
        // Pet id as a string; launch compares against this to find an existing instance for the
        // same pet.
        return String.valueOf(mPetId);
    }

    @Override
    protected void onCheckData() {
        // Loads whatever is still missing. For the owner with a passed bean, the user line is
        // drawn straight from that bean; otherwise user info is fetched. The owner also gets the
        // event list if none is held. The pet detail is loaded if absent, and the current list's
        // first page is loaded if the adapter holds none.
        super.onCheckData();
        if (isMe && mUserBean != null) {
            refreshPetUserInfo();
        } else {
            loadUserBean();
        }

        if (isMe && mPetEventListBean == null) {
            loadPetRecordEventList();
        }

        if (mGetPetDetailBean == null) {
            loadPetDetailData();
        }

        // Only the current tab's list is fetched here. The share grid is first loaded by
        // switchToGrid when it opens empty.
        if (mCurrentTab == TAB_RECORD) {
            if (mAdapter.isPetRecordEmpty()) {
                loadRecordListData(true);
            }
        } else if (mCurrentTab == TAB_SHARES) {
            if (mAdapter.isPetShareEmpty()) {
                loadShareGridData(true);
            }
        }
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
    }

    private PullToZoomRecyclerViewEx mPullToZoomRecycleViewEx;
    private int mScrollHeight;

    private void initView() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        initTitleBar();

        // The header is 32/45 of the screen width; a 1080 px screen gives 1080*32/45 = 768 px.
        // mScrollHeight is that height minus the title and status bar, and it is the scroll
        // distance over which the header fades.
        int headHeight = ScreenUtils.getScreenWidth(getContext()) * 32 / 45;
        mScrollHeight = headHeight - TitleBar.getTitleBarAndStatusBarHeight(getContext());
        mPullToZoomRecycleViewEx = (PullToZoomRecyclerViewEx) findViewById(R.id.other_petinfo_pull_zoom_view);

        // One RecyclerView hosts all three tabs. The adapter swaps its content, and the grid
        // decoration is added or removed per tab.
        mListView = mPullToZoomRecycleViewEx.getPullRootView();

        // Four-span vertical staggered layout shared by every tab.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(4,
                StaggeredGridLayoutManager.VERTICAL);
        mListView.setLayoutManager(layoutManager);
        mAdapter = new PetInfoAdapter(getActivity());
        mAdapter.setPetAdapterListener(this);
        mAdapter.setIsMe(isMe);
        mListView.setAdapter(mAdapter);
        // Built once for four columns with spacing from the height_3px dimension. Only
        // switchToGrid adds it; switchToList and switchToInfo remove it.
        mItemDecoration = new GridSpacesItemDecoration(getResources().getDimensionPixelSize(R.dimen.height_3px), 4, true);

        mMenuBackgroundView = findViewById(R.id.menu_background);
        // Tapping the dimmed backdrop closes the floating menu, and closing fades the backdrop out
        // through onMenuClosed.
        mMenuBackgroundView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                mRightLowerMenu.close(true);
            }
        });
        mEventDialog = new EventDialog(getActivity(), R.style.Dialog);

        mTabSwitchLayout = findViewById(R.id.head_layout);
        mTabShare = findViewById(R.id.tab_shares_layout);
        mTabInfo = findViewById(R.id.tab_info_layout);
        mSwitchToGridView = (ImageView) findViewById(R.id.switch_mode);

        mTabShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                onClickShare();
            }
        });

        mTabInfo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClickNotFast(View v) {
                onClickInfo();
            }
        });


        // Header content (avatar, names, like count, progress) is inflated without a parent and
        // handed to the pull-to-zoom view, as is the zoom layer that holds the blurred background.
        RelativeLayout headLayout = (RelativeLayout) layoutInflater.inflate(R.layout.other_pet_space_head, null);
        mPullToZoomRecycleViewEx.setHeaderView(headLayout);

        View zoomView = layoutInflater.inflate(R.layout.other_pet_space_zoom, null);

        mPullToZoomRecycleViewEx.setHeaderViewSize(ScreenUtils.getScreenWidth(getContext()), headHeight);
        mPullToZoomRecycleViewEx.setZoomView(zoomView);

        // Both views live in the header and are driven by showProgress, hideProgress and the
        // pull-zoom listener.
        mProgressView = headLayout.findViewById(R.id.progress);
        mLoadView = headLayout.findViewById(R.id.load_view);

        View userInfoLayout = headLayout.findViewById(R.id.user_info_layout);
        // The owner line is hidden on one's own pet; on other pets a tap opens the owner's space.
        userInfoLayout.setVisibility(isMe ? View.GONE : View.VISIBLE);
        userInfoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                UserSpaceActivity.launch(getActivity(), mUserId, null);
            }
        });

        mIconImageView = (SimpleDraweeView) headLayout.findViewById(R.id.icon);
        TextView petInfoEditView = (TextView)headLayout.findViewById(R.id.edit_view);

        mHeadBackgroundIcon = (SimpleDraweeView) findViewById(R.id.head_background_icon);
        mHeadBackgroundLayout = findViewById(R.id.head_background);
        // The fixed background behind the tabs has the full header height but a top margin of
        // -mScrollHeight. Only its bottom strip, as tall as the title and status bars, stays on
        // screen; with 768 and 568 px that leaves 200 px.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mHeadBackgroundLayout.getLayoutParams();
        params.height = headHeight;
        params.topMargin = -mScrollHeight;
        mHeadBackgroundLayout.setLayoutParams(params);
        mNicknameTextView = (TextView)headLayout.findViewById(R.id.nickname);
        mLikeNumTextView = (HonorView)headLayout.findViewById(R.id.like_num_txt);
        mUserNameTextView = (TextView)headLayout.findViewById(R.id.user_name);
        mUserIcon = (UserAvatarView)headLayout.findViewById(R.id.user_icon);
        mPetGenderView = (ImageView)headLayout.findViewById(R.id.pet_gender);


        mIconBgImageView = (SimpleDraweeView) zoomView.findViewById(R.id.icon_bg);

        mIconBgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Editing is offered only to the owner and passes the currently loaded detail.
        petInfoEditView.setVisibility(isMe ? View.VISIBLE : View.GONE);
        petInfoEditView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                EditPetInfoActivity.launch(PetSpaceActivity.this, mGetPetDetailBean);
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MY_PET_INFO_EDIT));
            }
        });
        // Toggles the record tab between list and grid, tagging the button 1 for grid and 0 for
        // list. onClickShare reads this tag to return to the mode last picked.
        mSwitchToGridView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if (mCurrentTab == TAB_RECORD) {
                    switchToGrid();
                    mSwitchToGridView.setTag(1);
                    mSwitchToGridView.setImageResource(R.drawable.switch_to_list);
                } else {
                    switchToList();
                    mSwitchToGridView.setImageResource(R.drawable.switch_to_grid);
                    mSwitchToGridView.setTag(0);
                }

            }
        });

        // Only the owner, with user and detail both loaded, opens the likes web page built from
        // avatar, display name and like count.
        mLikeNumTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if (isMe && mUserBean != null && mGetPetDetailBean != null) {
                    PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getLikeUrl(mUserBean.icon, mUserBean.getDisplayName(), String.valueOf(mGetPetDetailBean.likeNum)), PetStringUtil.getString(R.string.pet_text_165));
                }
            }
        });
        mIconImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if (mGetPetDetailBean != null && mGetPetDetailBean.pet != null) {
                    ShowImagesActivity.launch(getActivity(), mGetPetDetailBean.pet.icon);
                }
            }
        });

        // The attacher calls loadMoreData as the list nears its end and checks isLoading first,
        // which keeps page requests from overlapping. Its offset is set to 3 on Wi-Fi and 2 on
        // other networks.
        mLoadMoreAttacher = Mugen.with(mListView, new MugenCallbacks() {
            @Override
            public void onLoadMore() {
                loadMoreData();
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
        //预加载准则
        mLoadMoreAttacher.setLoadMoreOffset(NetworkUtils.isWifiConnected(getContext()) ? 3 : 2);
        mLoadMoreAttacher.start();

        // Fades the header against the title bar as the list scrolls. The header offset is
        // measured in thirds and quarters of mScrollHeight.
        mLoadMoreAttacher.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                View viewPager = mPullToZoomRecycleViewEx.getHeaderView();
                int offset = mPullToZoomRecycleViewEx.getHeaderOffset();
                // While the header is visible and not fully scrolled off: from two-thirds on, the
                // pet name fades in; between one third and two thirds the header fades out; below
                // a quarter the days title fades down from 0.7. Offsets from a quarter up to a
                // third change nothing. Past mScrollHeight, or with the header gone, the tabs and
                // background strip show and the name title is fully opaque.
                if (offset < mScrollHeight && mPullToZoomRecycleViewEx.isHeadVisible()) {
                    if (offset >= mScrollHeight / 3 * 2) {
                        mTabSwitchLayout.setVisibility(View.GONE);
                        mHeadBackgroundLayout.setVisibility(View.GONE);
                        // Title alpha rises from 0 to 1 across the last third. With mScrollHeight
                        // 568, offset 473 gives (473-378)/189 = 0.5.
                        float alpha = (offset - mScrollHeight * 2 / 3) * 1.0f / (mScrollHeight / 3);
                        mTitleBar.getTitleView().setAlpha(alpha);
                        viewPager.setAlpha(0);
                        if (mGetPetDetailBean != null) {
                            // Reads pet.name whenever the detail is set, so the detail is expected
                            // to carry a pet.
                            mTitleBar.setTitleView(mGetPetDetailBean.pet.name);
                            mTitleBar.getTitleView().setTextSize(16);
                        }
                    } else if (offset >= mScrollHeight / 3) {
                        if (offset > mScrollHeight / 3) {
                            mTabSwitchLayout.setVisibility(View.GONE);
                            mHeadBackgroundLayout.setVisibility(View.GONE);
                            // Header alpha goes from 1 to 0 over the middle third. Offset 284 with
                            // thirds of 189 gives alpha 0.5, so the header shows at 0.5 and the
                            // title is hidden.
                            float alpha = (offset - mScrollHeight / 3) * 1.0f / (mScrollHeight / 3);
                            mTitleBar.getTitleView().setAlpha(0);
                            viewPager.setAlpha(1 - alpha);
                        }
                    } else if (offset < mScrollHeight / 4) {
                        mTabSwitchLayout.setVisibility(View.GONE);
                        mHeadBackgroundLayout.setVisibility(View.GONE);
                        refreshTitleWithBehindTime();
                        // Over the first quarter the days title fades from 0.7 toward 0. Offset 71
                        // with a quarter of 142 gives 0.35, so the title alpha is 0.35.
                        float alpha = offset * 0.7f / (mScrollHeight / 4);
                        mTitleBar.getTitleView().setAlpha(0.7f - alpha);
                        viewPager.setAlpha(1);
                    }

                } else {
                    mTabSwitchLayout.setVisibility(View.VISIBLE);
                    mHeadBackgroundLayout.setVisibility(View.VISIBLE);
                    if (mGetPetDetailBean != null) {
                        mTitleBar.setTitleView(mGetPetDetailBean.pet.name);
                        mTitleBar.getTitleView().setTextSize(16);
                    }
                    mTitleBar.getTitleView().setAlpha(1);
                    viewPager.setAlpha(0);
                }
            }
        });

        mPullToZoomRecycleViewEx.setOnPullZoomListener(new PullToZoomBase.OnPullZoomListener() {
            @Override
            public void onPullZooming(int newScrollValue) {
                // newScrollValue is negative while pulling down. A 50 dp pull against the 100 dp
                // scale gives alpha 0.5 and turns the load indicator by 180 degrees.
                float alpha = -newScrollValue * 1f / ScreenUtils.dp2px(getContext(), 100);
                mLoadView.setAlpha(alpha);
                mLoadView.setRotation(360 * alpha);
                mLoadView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onPullZoomEnd(boolean isNeedRefresh) {
                // A pull past the refresh point reloads the current list from its first page and
                // also reloads the pet detail; on the info tab only the detail reloads. The
                // request listeners hide the indicator again.
                if (isNeedRefresh) {
                    if (mCurrentTab == TAB_RECORD) {
                        loadRecordListData(true);
                    } else if (mCurrentTab == TAB_SHARES) {
                        loadShareGridData(true);
                    }
                    loadPetDetailData();
                } else {
                    // A short pull only hides the indicator.
                    mLoadView.setAlpha(0);
                    mLoadView.setVisibility(View.GONE);
                }
            }
        });

        // Choosing an event posts a new record for this pet. Only failure is handled here, as a
        // toast.
        mEventDialog.setOnRecordEventChoiceListener(new EventDialog.OnRecordEventChoiceListener() {
            @Override
            public void onRecordEventChoice(PetEventBean petEventBean) {
                PetController.getInstance().petRecordAddEvent(getLoginAccount(), mPetId, petEventBean, new Listener<PetRecordBean>() {
                    @Override
                    public void onError(Controller controller, ClientException stateException) {
                        ToastUtils.show(getApplicationContext(), stateException.getDetail());
                    }
                });
            }
        });

        // Owner-only floating action menu: one main button and four sub-buttons, for event, video,
        // photo and text records.
        if (isMe) {
            RelativeLayout menuLayout = (RelativeLayout)getLayoutInflater().inflate(R.layout.menu_icon_layout, null);
            final ImageView fabIconNew = (ImageView) menuLayout.findViewById(R.id.icon);
            final TextView fabTextNew = (TextView) menuLayout.findViewById(R.id.label);
            fabIconNew.setImageDrawable(getResources().getDrawable(R.drawable.space_add_record));
            int margin = getContext().getResources().getDimensionPixelSize(R.dimen.action_button_margin);
            mRightLowerButton = new FloatingActionButton.Builder(this, margin * 6)
                    .setContentView(menuLayout)
                    .build();
            int size = getContext().getResources().getDimensionPixelSize(R.dimen.sub_action_button_size);
            SubActionButton.Builder rLSubBuilder = new SubActionButton.Builder(this, size);
            ImageView rlIcon1;
            ImageView rlIcon2;
            ImageView rlIcon3;
            ImageView rlIcon4;
            TextView textView1;
            TextView textView2;
            TextView textView3;
            TextView textView4;
            RelativeLayout actionLayout1 = (RelativeLayout) getLayoutInflater().inflate(R.layout.action_button_layout, null);
            RelativeLayout actionLayout2 = (RelativeLayout) getLayoutInflater().inflate(R.layout.action_button_layout, null);
            RelativeLayout actionLayout3 = (RelativeLayout) getLayoutInflater().inflate(R.layout.action_button_layout, null);
            RelativeLayout actionLayout4 = (RelativeLayout) getLayoutInflater().inflate(R.layout.action_button_layout, null);
            rlIcon1 = (ImageView) actionLayout1.findViewById(R.id.icon);
            rlIcon2 = (ImageView) actionLayout2.findViewById(R.id.icon);
            rlIcon3 = (ImageView) actionLayout3.findViewById(R.id.icon);
            rlIcon4 = (ImageView) actionLayout4.findViewById(R.id.icon);

            textView1 = (TextView) actionLayout1.findViewById(R.id.text);
            textView2 = (TextView) actionLayout2.findViewById(R.id.text);
            textView3 = (TextView) actionLayout3.findViewById(R.id.text);
            textView4 = (TextView) actionLayout4.findViewById(R.id.text);

            textView1.setText(PetStringUtil.getString(R.string.pet_text_567));
            textView2.setText(PetStringUtil.getString(R.string.pet_text_1401));
            textView3.setText(PetStringUtil.getString(R.string.pet_text_36));
            textView4.setText(PetStringUtil.getString(R.string.pet_text_1244));

            rlIcon1.setImageDrawable(getResources().getDrawable(R.drawable.pet_info_event));
            rlIcon2.setImageDrawable(getResources().getDrawable(R.drawable.pet_info_video));
            rlIcon3.setImageDrawable(getResources().getDrawable(R.drawable.pet_info_camera));
            rlIcon4.setImageDrawable(getResources().getDrawable(R.drawable.pet_info_text));

            SubActionButton actionBtn1 = rLSubBuilder.setContentView(actionLayout1).build();
            SubActionButton actionBtn2 = rLSubBuilder.setContentView(actionLayout2).build();
            SubActionButton actionBtn3 = rLSubBuilder.setContentView(actionLayout3).build();
            SubActionButton actionBtn4 = rLSubBuilder.setContentView(actionLayout4).build();

            // One listener serves all four sub-buttons. It closes the menu, then runs the action
            // through runOnUiThread(..., 500) and tells the buttons apart by identity. Any view
            // that is not one of the first three is treated as the text button.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    mRightLowerMenu.close(true);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (v.equals(actionBtn1)) {
                                mEventDialog.show();
                                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MY_PET_EVENT_RECORD));
                            } else if (v.equals(actionBtn2)) {
                                // The video and photo entries do nothing when
                                // InterceptUtils.interceptAvatar returns true.
                                if (!InterceptUtils.interceptAvatar()) {
                                    getPickerModule().launchRecorderToShare(mPetId, true);
                                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MY_PET_VIDEO_RECORD));
                                }
                            } else if (v.equals(actionBtn3)) {
                                if (!InterceptUtils.interceptAvatar()) {
                                    ActionSheet.createBuilder(getActivity(), getSupportFragmentManager())
                                            .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                                            .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_36), PetStringUtil.getString(R.string.pet_text_251))
                                            .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                                        @Override
                                        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                                        }

                                        @Override
                                        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                            // Index 0 is the camera and index 1 the gallery. The
                                            // statistics event records which one with "1" or "2".
                                            if (index == 0) {
                                                getPickerModule().launchCameraToShareForResult(mPetId, true);
                                                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MY_PET_PHOTO_CAMERA, "1"));
                                            } else if (index == 1) {
                                                getPickerModule().launchPickerToShareForResult(mPetId, true);
                                                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MY_PET_PHOTO_CAMERA, "2"));
                                            }
                                        }
                                    })
                                            .show();
                                }
                            } else {
                                TextPublishActivity.launch(PetSpaceActivity.this, mPetId);
                                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MY_PET_TEXT_RECORD));
                            }
                        }
                    }, 500);
                }
            };

            actionBtn1.setOnClickListener(listener);
            actionBtn2.setOnClickListener(listener);
            actionBtn3.setOnClickListener(listener);
            actionBtn4.setOnClickListener(listener);

            mRightLowerMenu = new FloatingActionMenu.Builder(this)
                    .addSubActionView(actionBtn1)
                    .addSubActionView(actionBtn2)
                    .addSubActionView(actionBtn3)
                    .addSubActionView(actionBtn4)
                    .attachTo(mRightLowerButton)
                    .build();

            // Listen menu open and close events to animate the button content view
            mRightLowerMenu.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {
                @Override
                public void onMenuOpened(FloatingActionMenu menu) {
                    // Opening swaps in the close icon, hides the label and fades in the backdrop;
                    // closing reverses all three.
                    fabIconNew.setImageResource(R.drawable.space_add_record_close);
                    fabTextNew.setVisibility(View.GONE);
                    showMenuBackground();

                }

                @Override
                public void onMenuClosed(FloatingActionMenu menu) {
                    fabIconNew.setImageResource(R.drawable.space_add_record);
                    fabTextNew.setVisibility(View.VISIBLE);
                    hideMenuBackground();
                }
            });
        }
    }

    /**
     * Ensures a UserBean exists, using a placeholder with only the uid when none was passed, then
     * fetches fresh info. For the owner only the cached result is applied. For others both the
     * cached and the network result replace mUserBean and redraw the owner line.
     */
    private void loadUserBean() {
        if (mUserBean == null) {
            mUserBean = new UserBean();
            mUserBean.uid = mUserId;
        }
        if (isMe) {
            UserController.getInstance().getMyUserInfo(getLoginAccount(), true, new Listener<UserInfoBean>() {
                @Override
                public void onCacheComplete(Controller controller, UserInfoBean result) {
                    mUserBean = result.user;
                    refreshPetUserInfo();
                }
            });
        } else {
            // Kept so onRelease can cancel it.
            mLastGetUserDetailController = UserController.getInstance().getUserInfo(getLoginAccount(), mUserId, new Listener<UserInfoBean>() {
                @Override
                public void onCacheComplete(Controller controller, UserInfoBean result) {
                    mUserBean = result.user;
                    refreshPetUserInfo();
                }

                @Override
                public void onNext(Controller controller, UserInfoBean result) {
                    mUserBean = result.user;
                    refreshPetUserInfo();
                }
            });
        }
    }

    /**
     * Handles record pages. Cached data fills the list at once; the network result replaces the
     * list on a first page or appends otherwise. The listener then updates load more, the empty
     * state and the time cursor.
     */
    private Listener<GetUserRecordListBean> mGetPetRecordListener = new Listener<GetUserRecordListBean>() {
        @Override
        public void onStart(Controller controller) {
            showProgress();
            isLoading = true;
        }

        @Override
        public void onCacheComplete(Controller controller, GetUserRecordListBean result) {
            mAdapter.setRecordBeans(result.records);
        }

        @Override
        public void onCacheFail(Controller controller) {
            // Shows the loading state only for a first-page request that found no cache.
            if (mPageRecordTime <= 0) {
                mAdapter.notifyLoadingStateChangeOnRecord(LOAD_STATUS_LOADING);
            }
        }

        @Override
        public void onNext(Controller controller, GetUserRecordListBean result) {
            // The cursor is still 0 here for a first-page request, because it is updated only at
            // the end of onNext.
            if (mPageRecordTime == 0) {
                mAdapter.setRecordBeans(result.records);
            } else {
                mAdapter.addRecordBeans(result.records);
            }
            hideProgress();
            isLoading = false;
            if (result.records != null && !result.records.isEmpty()) {
                // Paging stops once the adapter holds at least result.count records, or when a
                // page comes back empty. With a count of 70 and pages of 32, paging stays on after
                // 32 and 64 records and turns off at 70.
                if (mAdapter.getUserRecords().size() >= result.count) {
                    setLoadMoreEnable(TAB_RECORD, false);
                } else {
                    setLoadMoreEnable(TAB_RECORD, true);
                }
            } else {
                setLoadMoreEnable(TAB_RECORD, false);
            }

            if (mAdapter.getUserRecords() == null || mAdapter.getUserRecords().size() == 0) {
                mAdapter.notifyLoadingStateChangeOnRecord(LOAD_STATUS_NODATA);
            } else {
                mAdapter.notifyLoadingStateChangeOnRecord(LOAD_STATUS_NONE);
            }
            // The next page starts from this response's time value.
            mPageRecordTime = result.time;
        }

        @Override
        public void onError(Controller controller, ClientException stateException) {
            super.onError(controller, stateException);
            ToastUtils.show(getApplicationContext(), stateException.getDetail());
            hideProgress();
            isLoading = false;
            if (mAdapter.getUserRecords() == null || mAdapter.getUserRecords().size() == 0) {
                mAdapter.notifyLoadingStateChangeOnRecord(LOAD_STATUS_FAIL);
            }
            // After a failure, load more is turned back on so the next scroll to the end retries.
            // The cursor is left unchanged, so the retry asks for the same page.
            mLoadMoreAttacher.setLoadMoreEnabled(true);
            isRecordLoadMoreEnable = true;
        }
    };

    /**
     * Latest request of each kind. Each loader cancels its previous request before starting
     * another, and onRelease cancels all of them.
     */
    private Controller mLastGetRecordController;
    private Controller mLastGetSharesController;
    private Controller mLastGetEventController;

    /**
     * With refresh set, the cursor resets so the listener replaces the list. Otherwise the page
     * after mPageRecordTime is fetched.
     */
    public void loadRecordListData(boolean refresh) {
        if (refresh) {
            mPageRecordTime = 0;
        }
        cancelController(mLastGetRecordController);
        mLastGetRecordController = PetController.getInstance().getUserRecordList(getLoginAccount(), true, mPetId, mPageSize, mPageRecordTime, mGetPetRecordListener);
    }

    /**
     * Mirrors the record listener. onNext also hands the new share ids to the top activity when
     * that activity is an ISharePushMore.
     */
    private Listener<GetPetSharesBean> mGetPetSharesListener = new Listener<GetPetSharesBean>() {
        @Override
        public void onStart(Controller controller) {
            super.onStart(controller);
            showProgress();
            isLoading = true;
        }

        @Override
        public void onCacheComplete(Controller controller, GetPetSharesBean result) {
            mAdapter.setData(result.shares);
        }

        @Override
        public void onCacheFail(Controller controller) {
            super.onCacheFail(controller);
            if (mPageShareNum <= 0) {
                mAdapter.notifyLoadingStateChangeOnShare(LOAD_STATUS_LOADING);
            }
        }

        @Override
        public void onNext(Controller controller, GetPetSharesBean result) {
            if (mPageShareNum == 0) {
                mAdapter.setData(result.shares);
            } else {
                mAdapter.addData(result.shares);
            }
            hideProgress();
            // The cursor is updated before the empty-page checks. The replace-or-append choice
            // above has already used the old value.
            mPageShareNum = result.time;
            isLoading = false;
            if (result.shares != null && !result.shares.isEmpty()) {
                // Same rule as for records: with a count of 40, paging turns off once 40 shares
                // are held.
                if (mAdapter.getShareBeans() != null && mAdapter.getShareBeans().size() >= result.count) {
                    setLoadMoreEnable(TAB_SHARES, false);
                } else {
                    setLoadMoreEnable(TAB_SHARES, true);
                }
            } else {
                setLoadMoreEnable(TAB_SHARES, false);
            }

            if (mAdapter.getShareBeans() == null || mAdapter.getShareBeans().size() == 0) {
                mAdapter.notifyLoadingStateChangeOnShare(LOAD_STATUS_NODATA);
            } else {
                mAdapter.notifyLoadingStateChangeOnShare(LOAD_STATUS_NONE);
            }
            // Collects the ids of this page only, in order, and passes them to pushMore.
            if (result.shares != null && !result.shares.isEmpty()) {
                Activity activity = ActivitiesHelper.getInstance().getTopActivity();
                if (activity != null && activity instanceof ISharePushMore) {
                    List<Long> shareIds = new ArrayList<Long>();
                    int count = result.shares.size();
                    for (int index = 0; index < count; index ++) {
                        shareIds.add(result.shares.get(index).id);
                    }
                    ((ISharePushMore)activity).pushMore(shareIds);
                }
            }
        }

        @Override
        public void onError(Controller controller, ClientException stateException) {
            super.onError(controller, stateException);
            ToastUtils.show(getApplicationContext(), stateException.getDetail());
            hideProgress();
            isLoading = false;
            if (mAdapter.getShareBeans() == null || mAdapter.getShareBeans().size() == 0) {
                mAdapter.notifyLoadingStateChangeOnShare(LOAD_STATUS_FAIL);
            }
            mLoadMoreAttacher.setLoadMoreEnabled(true);
            isShareLoadMoreEnable = true;
        }
    };

    /**
     * Unlike the record loader, this passes the refresh flag itself through to the controller.
     */
    public void loadShareGridData(boolean refresh) {
        if (refresh) {
            mPageShareNum = 0;
        }
        cancelController(mLastGetSharesController);
        mLastGetSharesController = ShareController.getInstance().getPetShares(getLoginAccount(), refresh, mPetId, mPageShareNum, mPageSize, mGetPetSharesListener);
    }

    private Controller mLastGetPetDetailController;
    /**
     * Cancels any running detail request so only the newest result reaches the listener.
     */
    public void loadPetDetailData() {
        cancelController(mLastGetPetDetailController);
        mLastGetPetDetailController = PetController.getInstance().getPetDetail(getLoginAccount(), true, mPetId, mGetPetDetailListener);
    }

    /**
     * Detail results, from cache and from the network, redraw the header through refreshPetInfoUI
     * and set the info tab's load state.
     */
    private Listener<GetPetDetailBean> mGetPetDetailListener = new Listener<GetPetDetailBean>() {
        @Override
        public void onStart(Controller controller) {
            showProgress();
        }

        @Override
        public void onCacheComplete(Controller controller, GetPetDetailBean result) {
            refreshPetInfoUI(result);
        }

        @Override
        public void onCacheFail(Controller controller) {
            mAdapter.notifyLoadingStateChangeOnInfo(LOAD_STATUS_LOADING);
        }

        @Override
        public void onNext(Controller controller, GetPetDetailBean result) {
            refreshPetInfoUI(result);
            hideProgress();
            mAdapter.notifyLoadingStateChangeOnInfo(LOAD_STATUS_NONE);

        }

        @Override
        public void onError(Controller controller, ClientException stateException) {
            super.onError(controller, stateException);
            ToastUtils.show(getApplicationContext(), stateException.getDetail());
            hideProgress();
            mAdapter.notifyLoadingStateChangeOnInfo(LOAD_STATUS_FAIL);
            // A pet-deleted error closes the screen after the toast.
            if (stateException.getCode() == HttpExceptionFilter.PET_DELETED) {
                finish();
            }
        }
    };

    /**
     * Called by the attacher. The info tab has no pages, so on that tab the detail reloads
     * instead.
     */
    private void loadMoreData() {
        if (mCurrentTab == TAB_RECORD) {
            loadRecordListData(false);
        } else if (mCurrentTab == TAB_SHARES) {
            loadShareGridData(false);
        } else {
            //宠物信息不需要加载更多
            loadPetDetailData();
        }
    }

    /**
     * Fills the event dialog's choices from cache and then from the network. onCheckData calls it
     * only for the owner and only while no list is held.
     */
    private void loadPetRecordEventList() {
        cancelController(mLastGetEventController);
        mLastGetEventController = PetController.getInstance().petRecordEventList(getLoginAccount(), mPetId, new Listener<PetEventListBean>() {
            @Override
            public void onCacheComplete(Controller controller, PetEventListBean result) {
                mPetEventListBean = result;
                mEventDialog.setPetEvents(result.events);
            }

            @Override
            public void onNext(Controller controller, PetEventListBean result) {
                mPetEventListBean = result;
                mEventDialog.setPetEvents(result.events);
            }
        });
    }

    @Override
    protected void onRelease() {
        // Cancels every outstanding request and leaves the event bus, undoing onPostCreate.
        super.onRelease();
        cancelController(mLastGetUserDetailController);
        cancelController(mLastGetPetDetailController);
        cancelController(mLastGetRecordController);
        cancelController(mLastGetSharesController);
        cancelController(mLastGetEventController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    private Controller mLastGetUserDetailController;

    /**
     * Sets up a transparent title bar with white text. Its back button finishes the screen, and
     * its right button opens the pet card with the currently loaded detail and user.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setBackgroundColor(Color.TRANSPARENT);
        mTitleBar.setRightView(R.drawable.selector_ic_pet_card);
        mTitleBar.setTitleViewColor(getResources().getColor(R.color.white));
        mTitleBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //这里设个空事件防止点击穿透显示下方内容
                return true;
            }
        });

        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });

        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                PetCardActivity.launch(PetSpaceActivity.this, mGetPetDetailBean, mUserBean);
            }
        });
    }

    /**
     * Resets the pull indicator to invisible and unrotated, then shows it together with the
     * spinner.
     */
    public void showProgress() {
        mLoadView.setAlpha(0);
        mLoadView.setRotation(0);
        mLoadView.setVisibility(View.VISIBLE);
        mProgressView.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        // Hides the indicator and spinner through runOnUiThread with 400 as its second argument.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadView.setAlpha(0);
                mLoadView.setVisibility(View.GONE);
                mProgressView.setVisibility(View.GONE);
            }
        }, 400);

    }

    /**
     * Applies the flag to the attacher only when that list is on screen, but always stores it so
     * switchToList and switchToGrid can restore it later. TAB_INFO has no stored flag.
     */
    private void setLoadMoreEnable(int type, boolean enable) {
        if (mCurrentTab == type) {
            mLoadMoreAttacher.setLoadMoreEnabled(enable);
        }
        if (type == TAB_RECORD) {
            isRecordLoadMoreEnable = enable;
        } else if (type == TAB_SHARES) {
            isShareLoadMoreEnable = enable;
        }
    }

    /**
     * Resets the header to its unscrolled look: days title at 0.7 alpha, header opaque, tab strip
     * hidden.
     */
    public void clearViewsVisibility() {
        mTitleBar.getTitleView().setAlpha(0.7f);
        refreshTitleWithBehindTime();
        mPullToZoomRecycleViewEx.getHeaderView().setAlpha(1);
        mTabSwitchLayout.setVisibility(View.GONE);
    }

    /**
     * Shows records as a list. It removes the grid spacing, restores the record load-more flag
     * and, for the owner, shows the add button.
     */
    private void switchToList() {
        mCurrentTab = TAB_RECORD;
        clearViewsVisibility();
        mListView.setBackgroundDrawable(new LineDrawable(getContext()));
        mListView.smoothScrollToPosition(0);
        mAdapter.switchToRecordList();
        refreshTabLayout();
        mHeadBackgroundLayout.setVisibility(View.GONE);
        mSwitchToGridView.setVisibility(View.VISIBLE);
        mListView.removeItemDecoration(mItemDecoration);
        mLoadMoreAttacher.setLoadMoreEnabled(isRecordLoadMoreEnable);
        if (isMe) {
            mRightLowerButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows shares as a grid, and fetches the first page if no shares are held yet.
     */
    private void switchToGrid() {
        mCurrentTab = TAB_SHARES;
        clearViewsVisibility();
        mListView.setBackgroundColor(Color.TRANSPARENT);
        mAdapter.switchToShareGrid();
        refreshTabLayout();
        mListView.smoothScrollToPosition(0);
        mHeadBackgroundLayout.setVisibility(View.GONE);
        mSwitchToGridView.setVisibility(View.VISIBLE);
        // The other two switches remove this decoration again.
        mListView.addItemDecoration(mItemDecoration);
        mLoadMoreAttacher.setLoadMoreEnabled(isShareLoadMoreEnable);
        if (mAdapter.getShareBeans() == null || mAdapter.getShareBeans().size() == 0) {
            loadShareGridData(true);
        }
        if (isMe) {
            mRightLowerButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The info tab hides the mode switch and, for the owner, closes the menu without animation and
     * hides the add button. Load more is left as it was, and loadMoreData reloads the detail on
     * this tab.
     */
    private void switchToInfo() {
        mCurrentTab = TAB_INFO;
        clearViewsVisibility();
        mAdapter.switchToInfo();
        mListView.setBackgroundColor(Color.TRANSPARENT);
        mListView.smoothScrollToPosition(0);
        refreshTabLayout();
        mTabSwitchLayout.setVisibility(View.GONE);
        mHeadBackgroundLayout.setVisibility(View.GONE);
        mSwitchToGridView.setVisibility(View.GONE);
        mListView.removeItemDecoration(mItemDecoration);
        if (isMe) {
            if (mRightLowerMenu.isOpen()) {
                mRightLowerMenu.close(false);
            }
            mRightLowerButton.setVisibility(View.GONE);
        }
    }

    /**
     * The share tab is selected in both list and grid modes.
     */
    private void refreshTabLayout() {
        SelectDrawable.selectView(mTabShare.findViewById(R.id.tab_shares_layout), mCurrentTab == TAB_RECORD || mCurrentTab == TAB_SHARES);
        SelectDrawable.selectView(mTabInfo.findViewById(R.id.tab_info_layout), mCurrentTab == TAB_INFO);
    }

    /**
     * Stores the detail, takes the pet id from it, and reloads images only when the icon differs
     * from the last one loaded. A local icon is used as is for both images. A remote icon uses the
     * 480 and 160 WebP variants, and the larger one is blurred with radius 20 for the zoom layer.
     */
    private void refreshPetInfoUI(GetPetDetailBean result) {
        if (result != null) {
            // Computed before mGetPetDetailBean is replaced. An empty last icon or a null pet
            // forces a reload.
            boolean refreshIcon = TextUtils.isEmpty(mLastLoadIcon) || result.pet == null || !mLastLoadIcon.equals(result.pet.icon);
            mGetPetDetailBean = result;
            mPetId = mGetPetDetailBean.pet.id;
            mAdapter.setPetDetail(result);
            if (refreshIcon) {
                //如果重新加载了头像
                mLastLoadIcon = mGetPetDetailBean.pet.icon;
                Uri bgIconUrl = null;
                Uri iconUrl = null;
                if (!TextUtils.isEmpty(mLastLoadIcon)) {
                    // An icon string containing "file" is treated as a local path and is not
                    // converted to a WebP url.
                    if (mLastLoadIcon.contains("file")) {
                        bgIconUrl = UriUtils.parseUri(mLastLoadIcon);
                        iconUrl = bgIconUrl;
                    } else {
                        bgIconUrl = UriUtils.parseUri(ImageDisplayer.getWebP480PicUrl(mLastLoadIcon));
                        iconUrl = UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(mLastLoadIcon));
                    }
                }

                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(bgIconUrl)
                        .setPostprocessor(new BlurImagePostprocessor(20)).build();
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request).setOldController(mIconBgImageView.getController()).build();
                // The tab-strip background always uses the blurred 480 WebP form of the icon, even
                // when the icon is local.
                ImageRequest request1 = ImageRequestBuilder.newBuilderWithSource(UriUtils.parseUri(ImageDisplayer.getWebP480PicUrl(mGetPetDetailBean.pet.icon)))
                        .setPostprocessor(new BlurImagePostprocessor(20)).build();
                AbstractDraweeController controller1 = Fresco.newDraweeControllerBuilder().setImageRequest(request1).setOldController(mHeadBackgroundIcon.getController()).build();
                mHeadBackgroundIcon.setController(controller1);
                mIconBgImageView.setController(controller);
                mIconImageView.setImageURI(iconUrl);
            }
            mLikeNumTextView.setHonor(result.likeNum);
            if (result.pet.isBoy()) {
                mPetGenderView.setImageResource(R.drawable.space_pet_sex_boy);
            } else {
                mPetGenderView.setImageResource(R.drawable.space_pet_sex_girl);
            }
            mNicknameTextView.setText(result.pet.name);
            long goHomeTime = result.pet.goHomeTime;
            // A go-home time of 0 means no date is set; it gives -1, which keeps the title empty.
            mBehindDays = goHomeTime == 0 ? -1 : TimeUtils.getIntervalDay(goHomeTime, System.currentTimeMillis());
            refreshTitleWithBehindTime();
            mTitleBar.getTitleView().setAlpha(0.7f);
        }
    }

    /**
     * Fills the owner's name, gender mark and avatar from mUserBean, which must already be set.
     */
    private void refreshPetUserInfo() {
        mUserNameTextView.setText(mUserBean.getDisplayName());
        ViewUtils.setRightDrawable(mUserNameTextView, mUserBean.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
        mUserIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(mUserBean.icon)), mUserBean.isAuthFlag(), mUserBean.isAuthFlagSpecial());
    }

    /**
     * With 120 days the title shows 120 followed by the pet_text_247 string at 14 sp. Zero or -1
     * clears the title.
     */
    private void refreshTitleWithBehindTime() {
        if (mBehindDays > 0) {
            mTitleBar.setTitleView(mBehindDays + PetStringUtil.getString(R.string.pet_text_247));
            mTitleBar.getTitleView().setTextSize(14);
        } else {
            mTitleBar.setTitleView("");
        }
    }

    /**
     * Opens the mode last chosen with the switch: tag 1 goes to the grid, and tag 0 or no tag yet
     * goes to the list. Nothing happens if that mode is already showing.
     */
    @Override
    public void onClickShare() {
        Object tag = mSwitchToGridView.getTag();

        if (tag != null) {
            int type = Integer.valueOf(tag.toString());

            if (type != 0) {
                if (mCurrentTab != TAB_SHARES) {
                    switchToGrid();
                }

            } else if (mCurrentTab != TAB_RECORD) {
                switchToList();
            }

        } else if (mCurrentTab != TAB_RECORD) {
            switchToList();
        }
    }

    @Override
    public void onClickInfo() {
        if (mCurrentTab != TAB_INFO) {
            switchToInfo();
        }
    }

    @Override
    public void onClickDelete(PetRecordBean petRecordBean) {
        // Deletion is offered only to the owner.
        if (isMe) {
            showDeleteDialog(petRecordBean);
        }
    }

    @Override
    public void onClickLoadShare() {
        loadShareGridData(true);
    }

    @Override
    public void OnClickLoadRecord() {
        loadRecordListData(true);
    }

    @Override
    public void onClickLoadInfo() {
        loadPetDetailData();
    }

    /**
     * With a food set, shows that food's detail for the breed's race. Otherwise opens the food
     * list for picking, and the choice comes back in onActivityResult. Expects the detail, pet and
     * breed to be loaded.
     */
    @Override
    public void onClickPetFood() {
        if (mGetPetDetailBean.food != null) {
            PetFoodDetailActivity.launchToShowAll(getActivity(), mGetPetDetailBean.pet.breed.raceId, mGetPetDetailBean.food.id);
        } else {
            PetFoodListActivity.launchForChoice(getActivity(), mGetPetDetailBean.pet.breed.raceId, REQUEST_CODE_CHOICE_FOOD);
        }
    }

    /**
     * Builds once a 400 ms fade of the backdrop from 1 to 0, after which the backdrop is gone.
     */
    public void hideMenuBackground() {
        if (mMenuBackgroundAnimationHide == null) {
            mMenuBackgroundAnimationHide = ObjectAnimator.ofFloat(findViewById(R.id.menu_background), "alpha", 1, 0);
            mMenuBackgroundAnimationHide.setDuration(400);
            mMenuBackgroundAnimationHide.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mMenuBackgroundView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mMenuBackgroundView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        mMenuBackgroundAnimationHide.start();
    }

    /**
     * Builds once a 400 ms fade from 0 to 1; the backdrop stays visible when it ends.
     */
    public void showMenuBackground() {
        if (mMenuBackgroundAnimationShow == null)  {
            mMenuBackgroundAnimationShow = ObjectAnimator.ofFloat(findViewById(R.id.menu_background), "alpha", 0, 1);
            mMenuBackgroundAnimationShow.setDuration(400);
            mMenuBackgroundAnimationShow.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mMenuBackgroundView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mMenuBackgroundView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        mMenuBackgroundAnimationShow.start();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open menu. mRightLowerMenu stays null unless the pet is the
        // viewer's.
        if (mRightLowerMenu != null && mRightLowerMenu.isOpen()) {
            mRightLowerMenu.close(true);
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PetRecordAddEvent petRecordAddEvent) {
        // Adds the record only when it belongs to this pet.
        if (mAdapter != null && petRecordAddEvent.petId == mPetId) {
            mAdapter.addRecord(petRecordAddEvent.petRecordBean);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountPetInfoChangeEvent accountPetInfoChangeEvent) {
        // Copies the changed pet from the logged-in account's pet list when the loaded pet is
        // among them, then redraws the header and, on the info tab, the whole list. Expects
        // mGetPetDetailBean to be set.
        for (PetBean petBean : getLoginAccount().getPets()) {
            if (petBean.id == mGetPetDetailBean.pet.id) {
                mGetPetDetailBean.pet = petBean;
                mAdapter.setPetDetail(mGetPetDetailBean);
                refreshPetInfoUI(mGetPetDetailBean);
                if (mCurrentTab == TAB_INFO) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountPetWeightChangeEvent accountPetWeightChangeEvent) {
        // Same matching as the pet-info handler, but copies only the new weight into the loaded
        // detail.
        for (PetBean petBean : getLoginAccount().getPets()) {
            if (petBean.id == mGetPetDetailBean.pet.id) {
                mGetPetDetailBean.weight = accountPetWeightChangeEvent.weight;
                mAdapter.setPetDetail(mGetPetDetailBean);
                refreshPetInfoUI(mGetPetDetailBean);
                if (mCurrentTab == TAB_INFO) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountPetFoodChangeEvent accountPetFoodChangeEvent) {
        // Same matching again, copying only the new food into the loaded detail so the info tab
        // shows it.
        for (PetBean petBean : getLoginAccount().getPets()) {
            if (petBean.id == mGetPetDetailBean.pet.id) {
                mGetPetDetailBean.food = accountPetFoodChangeEvent.food;
                mAdapter.setPetDetail(mGetPetDetailBean);
                refreshPetInfoUI(mGetPetDetailBean);
                if (mCurrentTab == TAB_INFO) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PetRecordDelEvent petRecordDelEvent) {
        if (mAdapter != null && petRecordDelEvent.petId == mPetId) {
            mAdapter.deleteRecord(petRecordDelEvent.petRecordBean);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareLikeEvent shareLikeEvent) {
        // A like on a share by this owner for this pet adds one to the shown like count without a
        // new request.
        if (mAdapter != null && shareLikeEvent.share.user.uid == mUserId && shareLikeEvent.share.pet.id == mPetId) {
            if (mGetPetDetailBean != null) {
                mGetPetDetailBean.likeNum += 1;
                refreshPetInfoUI(mGetPetDetailBean);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SharePublishEvent sharePublishEvent) {
        // A new share by this owner for this pet goes into both the record list and the share
        // grid, and the share count rises by one.
        if (mAdapter != null && sharePublishEvent.share.user.uid == mUserId && sharePublishEvent.share.pet.id == mPetId) {
            if (mGetPetDetailBean != null) {
                mGetPetDetailBean.shareCount += 1;
            }
            mAdapter.addRecord(new PetRecordBean(sharePublishEvent.share));
            mAdapter.addData(sharePublishEvent.share);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareDeleteEvent shareDeleteEvent) {
        // Removes the deleted share from both the record list and the share grid.
        if (mAdapter != null && shareDeleteEvent.share.user.uid == mUserId && shareDeleteEvent.share.pet.id == mPetId) {
            mAdapter.deleteRecord(new PetRecordBean(shareDeleteEvent.share));
            mAdapter.deleteData(shareDeleteEvent.share);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PetNoticeChangeEvent event) {
        // Notice changes and deletions for this pet are passed to the adapter, which holds the
        // notice.
        if (mAdapter != null && event.petId == mPetId) {
            mAdapter.setPetNoticeChange(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PetNoticeDeleteEvent event) {
        if (mAdapter != null && event.petId == mPetId) {
            mAdapter.deletePetNotice();
        }
    }

    /**
     * Shows a one-item dialog. System records cannot be deleted and only produce a toast. Other
     * records go to petRecordDel with the loaded pet, and errors are shown as toasts.
     */
    public void showDeleteDialog(final PetRecordBean petRecordBean) {
        new MaterialDialog.Builder(getActivity())
            .items(PetStringUtil.getString(R.string.pet_text_48))
            .itemsCallback(new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                    if (petRecordBean.type == PetRecordBean.TYPE_SYSTEM) {
                        ToastUtils.show(getApplicationContext(), PetStringUtil.getString(R.string.pet_text_1048));
                    } else {
                        PetController.getInstance().petRecordDel(getLoginAccount(), mGetPetDetailBean.pet, petRecordBean, new Listener<Boolean>() {
                            @Override
                            public void onError(Controller controller, ClientException stateException) {
                                super.onError(controller, stateException);
                                ToastUtils.show(getApplicationContext(), stateException.getDetail());
                            }
                        });
                    }
                }
            }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked food becomes the pet's main food. updatePetFood receives the previous food and
        // the new one, with no listener.
        if (requestCode == REQUEST_CODE_CHOICE_FOOD) {
            if (resultCode == RESULT_OK && data != null) {
                PetFoodBean foodBean = (PetFoodBean)data.getSerializableExtra("result");
                // 成为主食
                PetController.getInstance().updatePetFood(getLoginAccount(), mGetPetDetailBean.pet.id, mGetPetDetailBean.food, foodBean, null);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the detail for onCreate to restore. Nothing is saved before the detail has loaded.
        if (mGetPetDetailBean != null) {
            outState.putSerializable("data", mGetPetDetailBean);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void loadMore(int position) {
        // Fetches the next page of the current list once position passes half the adapter count,
        // provided no load is running and paging is enabled. With 40 items, position 21 triggers
        // it. The info tab is ignored.
        if (mCurrentTab == TAB_SHARES) {
            if (position > mAdapter.getCount() / 2) {
                if (!isLoading && mLoadMoreAttacher.isLoadMoreEnabled()) {
                    loadShareGridData(false);
                }
            }
        } else if (mCurrentTab == TAB_RECORD) {
            if (position > mAdapter.getCount() / 2) {
                if (!isLoading && mLoadMoreAttacher.isLoadMoreEnabled()) {
                    loadRecordListData(false);
                }
            }
        }
    }
}
