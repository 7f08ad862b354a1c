/*
 * Shows one video news item: a player on top, a list whose head row holds the item details and
 * recommended news followed by hot and paged latest reviews, and a bottom bar for collecting,
 * jumping to reviews and commenting. Loading is a chain: initData fetches the item and starts
 * playback, its network result requests recommended news and hot reviews, and the hot-review
 * request, on completion or failure, loads the first latest-review page. Picking a recommended or
 * series video reloads this screen in place by resetting mNewsId, the hot list and the adapter,
 * then calling initData. A screen-bright wake lock is held during playback.
 */
package callara.client.android.petstar.ui.news;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.bean.NewsCateNewsBean;
import callara.client.android.library.bean.NewsReviewBean;
import callara.client.android.library.bean.NewsVideoBean;
import callara.client.android.library.bean.NewsVideoInfoBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.NewsLikeChangeEvent;
import callara.client.android.library.http.bean.NewsReviewListBean;
import callara.client.android.library.http.bean.ReviewNewsBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.main.NewsFragment;
import callara.client.android.petstar.ui.news.adapteritem.NewsReviewItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsTagItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsVideoDetailHeadItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.video.UniversalMediaController;
import callara.client.android.petstar.ui.video.UniversalPannel;
import callara.client.android.petstar.ui.video.UniversalVideoView;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedRecyclerView;
import callara.client.android.utils.ClientUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.IMediaPlayer;

import yourpet.client.android.corelibrary.EventBusUtil;
import yourpet.client.android.corelibrary.ImageDisplayer;

/**
 * Also receives the series list's callbacks; its close and item callbacks lead into the same
 * toggle and in-place reload used by the head item.
 */
public class NewsVideoDetailActivity extends NewsBaseActivity implements NewsSeriesVideoListFragment.NewsSeriesVideoFragmenListener {
    /**
     * Id of the item on screen. Every request reads it when issued, and it is reassigned when a
     * recommended or series video is chosen, so requests started afterwards target the new item.
     */
    private long mNewsId;
    /**
     * Last item details received, from cache or network. It stays null until the first result, and
     * initData's onError uses that to choose between the retry view and going on with the
     * secondary lists.
     */
    private NewsVideoInfoBean mNewsVideoInfoBean;

    /**
     * Comment count shown on the bottom bar, kept so a successful post can show the count plus one
     * without refetching.
     */
    private int mReviewNum;

    private int mScreenWidth;

    /**
     * Decides where the comment-count button scrolls: true goes to the first row after the head,
     * false back to the top. Each tap flips it, and it starts true so the first tap goes to the
     * reviews.
     */
    private boolean isJumpToReview = true;
    /**
     * Collected state as the icon shows it; setCollected flips it before its request answers.
     */
    private boolean mCollected;

    private NewsDetailAdapter mRecyclerAdapter;
    private PageDataLoader<NewsReviewListBean> mLatestReviewDataLoader;
    private NewsVideoDetailHeadItem mNewsDetailHeadItem;

    /**
     * Hot-review rows: a marker row first, then the reviews. The latest-review listener puts these
     * ahead of the latest section and subtracts their count to find where that section starts.
     */
    private final List<NewsReviewBean> mHotReviewBeanList = new ArrayList<>();

    /**
     * Handles of pending requests, kept so a new request of the same kind can cancel the previous
     * one first.
     */
    private Controller mLastReviewListController;
    private Controller mLastLikeController;
    private Controller mLastCollectController;
    private Controller mHotReviewController;
    private Controller mLastReviewController;
    private Controller mGetNewsDetailController;
    private Controller mRecommendNewsListController;

    private FixedRecyclerView mRecyclerView;
    private LoadingView mLoadingView;
    private View mTitleBar;
    private View mBottomLayout;
    private ImageView mCollectedView;
    private TextView mCommentView;
    private View mInputView;
    private CommentInputBar mCommentInputBar;
    private View mInputMaskView;

    private View mVideoLayout;
    private View mTitleShareView;
    private SimpleDraweeView mVideoThumbView;
    private UniversalVideoView mVideoView;
    private UniversalMediaController mMediaController;
    private FrameLayout mNewsSerialFragment;
    /**
     * Width, height and top margin the video layout returns to when leaving full screen; playVideo
     * and setFullScreen overwrite the width and height.
     */
    private int mLastVideoWidth;
    private int mLastVideoHeight;
    private int mLastVideoMargin;
    /**
     * Created on the first playVideo and reused afterwards; null means no video has started on
     * this screen.
     */
    private PowerManager.WakeLock mWakeLock;
    private ThirdSharePannel mThirdSharePannel;
    private ThirdSharePannel.Builder mThirdShareBuilder;
    private NewsSeriesVideoListFragment mNewsSeriesVideoListFragment;

    /**
     * Starts this screen for a news id with a slide-in transition; a null activity does nothing.
     */
    public static void launch(Activity activity, long newsId, boolean isLaunchFromRecommend) {
        if (activity != null) {
            Intent intent = new Intent(activity, NewsVideoDetailActivity.class);
            intent.putExtra("newsId", newsId);
            intent.putExtra("isLaunchFromRecommend", isLaunchFromRecommend);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra yields -1, so any id of zero or less closes the screen before a layout
        // is set.
        mNewsId = getIntent().getLongExtra("newsId", -1);
        if (mNewsId <= 0) {
            finish();
        } else {
            setContentView(R.layout.activity_news_detail_videos);
            initView();
        }
    }

    private void initView() {
        initTitleBar();
        initVideoView();
        // Asks the swipe-back container not to intercept the current touch sequence, through the
        // standard ViewGroup request.
        getSwipeBackLayout().requestDisallowInterceptTouchEvent(true);
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mRecyclerView = (FixedRecyclerView) findViewById(R.id.fixed_recycle_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // No item animator, so setData and notifyItemChanged redraw rows without change
        // animations.
        mRecyclerView.setItemAnimator(null);
        // The head row shows the item details and recommended news. Its callbacks are overridden
        // here so they can reach this screen's player, adapter and series list.
        mNewsDetailHeadItem = new NewsVideoDetailHeadItem(getContext(), mRecyclerView) {
            @Override
            public void onUpdateViews() {
                // Copies the current mNewsId into the head item's mPlayNewsId before it redraws,
                // so the value follows in-place reloads.
                mPlayNewsId = NewsVideoDetailActivity.this.mNewsId;
                super.onUpdateViews();
            }

            @Override
            public void onClickRecommendNews(NewsBean mNewsBean) {
                // Each choice records the id through addReadedNews and stops playback first. HTML
                // and multi-image items open their own screens, video types reload here, and any
                // other show type only logs the statistic.
                if (mNewsBean != null) {
                    NewsController.addReadedNews(mNewsBean.newsId);
                    stopPlayVideo();
                    if (mNewsBean.showType == NewsBean.TYPE_HTML) {
                        NewsDetailActivity.launch(getActivity(), mNewsBean.newsId, true);
                    } else if (mNewsBean.showType == NewsBean.TYPE_MULTI_IMAGE_TEXT) {
                        NewsImageTextActivity.launch(getActivity(), mNewsBean.newsId, true);
                    } else if (mNewsBean.showType == NewsBean.TYPE_VIDEO || mNewsBean.showType == NewsBean.TYPE_VIDEO_BANNER) {
                        // The id is switched first so initData and the later review loads use the
                        // new item; clearing the hot list and the adapter drops the old reviews
                        // before new data arrives.
                        NewsVideoDetailActivity.this.mNewsId = mNewsBean.newsId;
                        mHotReviewBeanList.clear();
                        mRecyclerAdapter.clearDatas();
                        initData(mNewsBean.newsId);
                    }
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.NEWS_CLICK_RECOMMEND));
                }
            }

            @Override
            public void onClickMore() {
                setNewsSeriesFragmentHideShow();
            }
        };
        // Created with no data; rows come only from the hot-review callbacks, the latest-review
        // listener and locally posted comments.
        mRecyclerAdapter = new NewsDetailAdapter(null);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        mBottomLayout = findViewById(R.id.bottom_layout);
        mCollectedView = (ImageView) findViewById(R.id.news_collected);
        mCommentView = (TextView) findViewById(R.id.news_comment);
        mInputView = findViewById(R.id.input_view);
        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        // Hidden until the input row or a reply is tapped. The 500 limit matches the length check
        // in onInputMessage.
        mCommentInputBar.setVisibility(View.GONE);
        mCommentInputBar.listenKeyBoard();
        mCommentInputBar.setMaxLength(500);
        mCommentInputBar.requestInputFocus();
        // The no-argument listener posts a top-level comment; replies swap in a listener built
        // from the target review.
        mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener());
        mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_805));
        mInputMaskView = findViewById(R.id.input_mask);
        // The mask covers the content while typing. Touching it hides the input, and returning
        // true consumes the touch so rows underneath get no click.
        mInputMaskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputBar.hideAll();
                return true;
            }
        });
        setListener();
        // loadLatestReview uses this loader, so it has to be built before any hot-review callback
        // can fire.
        initNewsLatestReviewDataLoad();
        mNewsSerialFragment = (FrameLayout) findViewById(R.id.fragment_series_video);
    }

    private void initNewsLatestReviewDataLoad() {
        // Built on the recycler view with the fixed arguments false and 20, and a last argument of
        // 5 on Wi-Fi or 2 on any other network. The first page may use cache while later pages
        // always go to the network, and each load cancels the previous review-list request before
        // issuing its own.
        mLatestReviewDataLoader = new PageDataLoader<NewsReviewListBean>(mRecyclerView, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<NewsReviewListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastReviewListController);
                mLastReviewListController = NewsController.getInstance().getNewestReviewList(getLoginAccount(), needCache, mNewsId, pageNextNo, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<NewsReviewListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastReviewListController);
                mLastReviewListController = NewsController.getInstance().getNewestReviewList(getLoginAccount(), false, mNewsId, pageNextNo, pageSize, listener);
            }
        };
        // Responses go to mReviewListener, which merges them with the hot reviews.
        mLatestReviewDataLoader.setDelegateLoadListener(mReviewListener);
        mLatestReviewDataLoader.setLoadMoreEnabled(true);
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // Registering lets onEventMainThread update like counts; onRelease unregisters. The first
        // item request follows right after.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        initData(mNewsId);
    }

    private void initVideoView() {
        mVideoThumbView = (SimpleDraweeView) findViewById(R.id.img_video);
        // Tapping the thumbnail plays the current item once details with a video exist. On a
        // mobile connection, unless the shared NewsFragment flag says the user already agreed, a
        // confirm dialog comes first.
        mVideoThumbView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if (mNewsVideoInfoBean != null && mNewsVideoInfoBean.video != null) {
                    if (NetworkUtils.isMobileConnected(getContext()) && !NewsFragment.isPlayVideoInMobileNet) {
                        showPlayTipDialog(mVideoThumbView.getMeasuredWidth(), mVideoThumbView.getMeasuredHeight(), mNewsVideoInfoBean.title, mNewsVideoInfoBean.newsId, mNewsVideoInfoBean.video);
                    } else {
                        playVideo(mVideoThumbView.getMeasuredWidth(), mVideoThumbView.getMeasuredHeight(), mNewsVideoInfoBean.title, mNewsVideoInfoBean.newsId, mNewsVideoInfoBean.video);
                    }
                }
            }
        });
        mVideoLayout = findViewById(R.id.video_layout);
        mVideoView = (UniversalVideoView) findViewById(R.id.videoView);
        mMediaController = (UniversalMediaController) findViewById(R.id.media_controller);
        UniversalPannel mMediaPannel = (UniversalPannel) findViewById(R.id.media_pannel);

        // Touches on the player stay with it instead of starting a swipe-back.
        getSwipeBackLayout().setIgnoreTouchView(mVideoView);
        mScreenWidth = ScreenUtils.getScreenWidth(getContext());
        // The layout's declared size is stored as the size to restore after full screen, and the
        // margin starts at 0.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVideoLayout.getLayoutParams();
        mLastVideoWidth = layoutParams.width;
        mLastVideoHeight = layoutParams.height;
        mLastVideoMargin = 0;
        mVideoLayout.setLayoutParams(layoutParams);
        FrameLayout.LayoutParams videoViewParams = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();
        videoViewParams.width = mScreenWidth;
        // 16:9 sized from the screen width with integer division: a 1080 px wide screen gives 1080
        // * 9 / 16 = 607 px, the fraction dropped.
        videoViewParams.height = mScreenWidth * 9 / 16;
        mVideoView.setLayoutParams(videoViewParams);
        FrameLayout.LayoutParams mediaControllerParams = (FrameLayout.LayoutParams) mMediaController.getLayoutParams();
        mediaControllerParams.width = mScreenWidth;
        mediaControllerParams.height = mScreenWidth * 9 / 16;
        mMediaController.setLayoutParams(mediaControllerParams);
        mMediaController.setMediaPannel(mMediaPannel);
        // The share button in the title shows and hides together with the player controls.
        mMediaController.setMediaPlayerViewChangeListener(new UniversalMediaController.MediaPlayerViewChangeListener() {
            @Override
            public void onShow() {
                mTitleShareView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onHide() {
                mTitleShareView.setVisibility(View.GONE);
            }
        });
        mVideoView.setMediaController(mMediaController);
        // Only the full-screen toggle is acted on; the pause, start and buffering hooks do
        // nothing.
        mVideoView.setVideoViewCallback(new UniversalVideoView.VideoViewCallback() {
            @Override
            public void onScaleChange(boolean isfullscreen) {
                if (isfullscreen) {
                    setFullScreen();
                } else {
                    setNoFullScreen();
                }
            }

            @Override
            public void onPause(IMediaPlayer mediaPlayer) {
            }

            @Override
            public void onStart(IMediaPlayer mediaPlayer) {
            }

            @Override
            public void onBufferingStart(IMediaPlayer mediaPlayer) {
            }

            @Override
            public void onBufferingEnd(IMediaPlayer mediaPlayer) {
            }
        });
        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // A finished video drops out of full screen before the delayed wake-lock check is
                // scheduled.
                mVideoView.setFullscreen(false);
                // The wake lock is released 15 s after completion, which keeps the screen on
                // briefly in case the user replays; a video playing by then keeps it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mWakeLock != null && mWakeLock.isHeld() && !mVideoView.isPlaying()) {
                            mWakeLock.release();
                        }
                    }
                }, 15 * 1000);
            }
        });
        mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Playback errors close the player and hide the video area; returning false
                // reports the error as not handled.
                stopPlayVideo();
                return false;
            }
        });
    }

    private void setFullScreen() {
        // The tip appears once per account: the key joins the account uuid with a fixed suffix,
        // and both that key and the bare suffix key are set to false when it is shown. Tapping the
        // tip hides it.
        if (ClientUtils.isFirstOpenApp(getContext(), getLoginAccount().getUuid() + "news_video_fullscreen_tip")) {
            ClientUtils.setFirstOpenApp(getContext(), "news_video_fullscreen_tip", false);
            ClientUtils.setFirstOpenApp(getContext(), getLoginAccount().getUuid() + "news_video_fullscreen_tip", false);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) findViewById(R.id.news_video_fullscreen_tip)
                    .getLayoutParams();
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            findViewById(R.id.news_video_fullscreen_tip).setLayoutParams(layoutParams);
            findViewById(R.id.news_video_fullscreen_tip).setVisibility(View.VISIBLE);
            findViewById(R.id.news_video_fullscreen_tip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    findViewById(R.id.news_video_fullscreen_tip).setVisibility(View.GONE);
                }
            });
        }
        // Enables the controller's ward mode and raises the video layout above its siblings so the
        // stretched player covers everything.
        mMediaController.setWardEnable(true);
        mVideoLayout.bringToFront();
        // The current size is saved before being replaced with match parent, so setNoFullScreen
        // can put it back.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVideoLayout.getLayoutParams();
        mLastVideoWidth = layoutParams.width;
        mLastVideoHeight = layoutParams.height;
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.topMargin = 0;
        mVideoLayout.setLayoutParams(layoutParams);
        FrameLayout.LayoutParams videoViewParams = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();
        videoViewParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        videoViewParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        mVideoView.setLayoutParams(videoViewParams);
        FrameLayout.LayoutParams mediaControllerParams = (FrameLayout.LayoutParams) mMediaController.getLayoutParams();
        mediaControllerParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        mediaControllerParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        mMediaController.setLayoutParams(mediaControllerParams);
        // Rescaling is posted 200 ms later, after the new layout parameters have had a chance to
        // apply.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVideoView.scaleVideoSize();
            }
        }, 200);
    }

    private void setNoFullScreen() {
        // Each bringToFront raises a view above its siblings, so the last call ends on top: mask,
        // video, title bar, bottom view, then the series list if it is showing, which keeps an
        // open list above the player.
        findViewById(R.id.news_video_fullscreen_tip).setVisibility(View.GONE);
        mMediaController.setWardEnable(false);
        mInputMaskView.bringToFront();
        mVideoLayout.bringToFront();
        mTitleBar.bringToFront();
        findViewById(R.id.bottom_view).bringToFront();
        if (mNewsSeriesVideoListFragment != null && !mNewsSeriesVideoListFragment.isHidden()) {
            mNewsSerialFragment.bringToFront();
        }
        // Restores the size saved by playVideo or setFullScreen and the stored margin, then
        // rescales 200 ms later as on entry.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVideoLayout.getLayoutParams();
        layoutParams.width = mLastVideoWidth;
        layoutParams.height = mLastVideoHeight;
        layoutParams.topMargin = mLastVideoMargin;
        mVideoLayout.setLayoutParams(layoutParams);
        FrameLayout.LayoutParams videoViewParams = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();
        videoViewParams.width = mLastVideoWidth;
        videoViewParams.height = mLastVideoHeight;
        mVideoView.setLayoutParams(videoViewParams);
        FrameLayout.LayoutParams mediaControllerParams = (FrameLayout.LayoutParams) mMediaController.getLayoutParams();
        mediaControllerParams.width = mLastVideoWidth;
        mediaControllerParams.height = mLastVideoHeight;
        mMediaController.setLayoutParams(mediaControllerParams);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVideoView.scaleVideoSize();
            }
        }, 200);
    }

    /**
     * Only the confirm button has a callback: it sets the shared NewsFragment flag so later videos
     * skip this prompt, then plays. The other button passes null and simply closes the dialog.
     */
    private void showPlayTipDialog(final int width, final int height, final String title, final long newsId, final NewsVideoBean newsVideoBean) {
        getDialogModule().showTwoButtonDialog(getString(R.string.using_mobil_net_are_u_sure), getString(R.string.continue_play), getString(R.string.stop_play),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        NewsFragment.isPlayVideoInMobileNet = true;
                        playVideo(width, height, title, newsId, newsVideoBean);
                    }
                }, null);
    }

    public void playVideo(final int width, final int height, String title, long newsId, NewsVideoBean newsVideoBean) {
        // Does nothing once the activity is destroyed, since a dialog or network callback can
        // still arrive after that.
        if (!isDestroyedActivity()) {
            // Reports the play to the server with no listener, so its result is not used.
            NewsController.getInstance().newsVideoPlay(getLoginAccount(), newsId, null);
            // The given size becomes the size to restore after full screen. The video area spans
            // the screen width at the given height, which callers take from the thumbnail's
            // measured height.
            mLastVideoWidth = width;
            mLastVideoHeight = height;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVideoLayout.getLayoutParams();
            layoutParams.width = mScreenWidth;
            layoutParams.height = height;
            mVideoLayout.setLayoutParams(layoutParams);
            FrameLayout.LayoutParams videoViewParams = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();
            videoViewParams.width = mScreenWidth;
            videoViewParams.height = height;
            mVideoView.setLayoutParams(videoViewParams);
            FrameLayout.LayoutParams mediaControllerParams = (FrameLayout.LayoutParams) mMediaController.getLayoutParams();
            mediaControllerParams.width = mScreenWidth;
            mediaControllerParams.height = height;
            mMediaController.setLayoutParams(mediaControllerParams);
            mVideoLayout.setVisibility(View.VISIBLE);
            mMediaController.setTitle(title);
            mVideoView.setVideoURI(UriUtils.parseUri(newsVideoBean.videoUrl));
            mVideoView.start();
            // Wake locks count acquisitions by default, so the isHeld check keeps a single acquire
            // that one release undoes.
            if (mWakeLock == null) {
                PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, NewsVideoDetailActivity.class.getName());
            }
            if (!mWakeLock.isHeld()) {
                mWakeLock.acquire();
            }
        }
    }

    /**
     * Called before leaving for a recommended item and on player errors. It closes the player,
     * hides the video area and rebuilds the same stacking order as setNoFullScreen.
     */
    public void stopPlayVideo() {
        // The release is likewise delayed 15 s. playVideo re-acquires it only if it is not held,
        // so the delayed release is skipped when a new video is shown by then.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWakeLock != null && mWakeLock.isHeld() && mVideoLayout.getVisibility() != View.VISIBLE) {
                    mWakeLock.release();
                }
            }
        }, 15 * 1000);
        mMediaController.setFullScreen(false);
        mVideoView.closePlayer();
        mVideoLayout.setVisibility(View.GONE);
        mInputMaskView.bringToFront();
        mVideoLayout.bringToFront();
        mTitleBar.bringToFront();
        findViewById(R.id.bottom_view).bringToFront();
        if (mNewsSeriesVideoListFragment != null && !mNewsSeriesVideoListFragment.isHidden()) {
            mNewsSerialFragment.bringToFront();
        }
    }

    /**
     * Keeps the stored count and the displayed text in step.
     */
    private void setCommentView(int num) {
        mReviewNum = num;
        mCommentView.setText(String.valueOf(num));
    }

    /**
     * Keeps the stored flag and the icon in step; setCollected and the collect callbacks both go
     * through here.
     */
    private void setCollectedView(boolean isCollected) {
        mCollected = isCollected;
        mCollectedView.setBackgroundResource(isCollected ? R.drawable.news_detail_collected : R.drawable.news_detail_nucollected);
    }

    private void setListener() {
        // Comment entry needs InterceptUtils.interceptAvatar to return false; then the keyboard
        // opens and the bottom bar gives way to the input bar.
        mInputView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if (!InterceptUtils.interceptAvatar()) {
                    mCommentInputBar.showInputKeyBoard();
                    mBottomLayout.setVisibility(View.GONE);
                    mCommentInputBar.setVisibility(View.VISIBLE);
                }
            }
        });
        mCollectedView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                setCollected();
            }
        });
        mCommentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.NEWS_REVIEW_COUNT));
                // Position 1 is the first row after the head item, where the reviews start; the
                // next tap returns to position 0, the head.
                if (isJumpToReview) {
                    ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(1, 1);
                } else {
                    ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
                }
                isJumpToReview = !isJumpToReview;
            }
        });
    }

    private void initTitleBar() {
        View mStatusBarFlag = findViewById(R.id.statusbar_flag);
        // The status bar placeholder is shown only when Helper reports full-screen mode.
        if (Helper.isFullScreen()) {
            mStatusBarFlag.setVisibility(View.VISIBLE);
        } else {
            mStatusBarFlag.setVisibility(View.GONE);
        }
        mTitleBar = findViewById(R.id.titleBar);
        mTitleShareView = findViewById(R.id.title_right);
        mTitleShareView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Sharing waits until item details have loaded; before that the tap does nothing.
                if (mNewsVideoInfoBean != null) {
                    share(mNewsVideoInfoBean);
                }
            }
        });
        findViewById(R.id.titleBar_left).setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * The first call creates the series fragment for the mNewsId current at that moment and adds
     * it with commit; later calls only toggle hide and show with commitAllowingStateLoss. The
     * container is raised above the other views whenever the list appears.
     */
    private void setNewsSeriesFragmentHideShow() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.j_anim_enter_bottom, R.anim.j_anim_exit_bottom);
        if (mNewsSeriesVideoListFragment == null) {
            mNewsSerialFragment.bringToFront();
            mNewsSeriesVideoListFragment = NewsSeriesVideoListFragment.getInstance(mNewsId);
            fragmentTransaction.add(R.id.fragment_series_video, mNewsSeriesVideoListFragment, "fragmentSeriesVideoList");
            fragmentTransaction.commit();
        } else {
            if (mNewsSeriesVideoListFragment.isHidden()) {
                mNewsSerialFragment.bringToFront();
                fragmentTransaction.show(mNewsSeriesVideoListFragment);
            } else {
                fragmentTransaction.hide(mNewsSeriesVideoListFragment);
            }
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private void setCollected() {
        // Cancels any pending collect request, then sends cancelCollect or collect according to
        // the shown state, passing the fixed value 4 and mNewsId. Success shows a toast; failure
        // shows an error toast and puts the icon back.
        cancelController(mLastCollectController);
        if (mCollected) {
            mLastCollectController = UserController.getInstance().cancelCollect(getLoginAccount(), 4, mNewsId, new Listener<Boolean>() {
                @Override
                public void onNext(Controller controller, Boolean result) {
                    super.onNext(controller, result);
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_86));
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    super.onError(controller, error);
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_1317));
                    setCollectedView(true);
                }
            });
        } else {
            mLastCollectController = UserController.getInstance().collect(getLoginAccount(), 4, mNewsId, new Listener<Boolean>() {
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
        // The state is flipped before the request finishes so the icon updates at once. onError
        // restores the icon to the state it had before the tap.
        mCollected = !mCollected;
        setCollectedView(mCollected);
        Map<String, Object> statisticsParamsMap = new HashMap<>();
        // The statistic reads the new state: type 1 when the tap collected, 2 when it uncollected;
        // mode is fixed at 3.
        statisticsParamsMap.put("type", !mCollected ? 2 : 1);
        statisticsParamsMap.put("mode", 3);
        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.NEWS_COLLECDED, statisticsParamsMap));
    }

    private void share(NewsVideoInfoBean newsVideoInfoBean) {
        // An empty title becomes a single space in the title fields and the fallback community
        // text in the expanded title; an empty summary takes that text too. Each platform gets its
        // own share URL built from htmlUrl.
        String title = TextUtils.isEmpty(newsVideoInfoBean.title) ? " " : newsVideoInfoBean.title;
        String expandTitle = TextUtils.isEmpty(newsVideoInfoBean.title) ? PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community) : newsVideoInfoBean.title;
        String summary = StringUtils.isEmpty(newsVideoInfoBean.summary) ? PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community) : newsVideoInfoBean.summary;
        String imageUrl = newsVideoInfoBean.icon;
        // The builder is created once and reused, but a new panel is built from the current item
        // on every tap.
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        mThirdShareBuilder.setWeiboParams(title, WebUrlConfig.getNewsWebUrl(newsVideoInfoBean.htmlUrl, WebUrlConfig.SHARE_FROM_WEIBO), imageUrl);
        mThirdShareBuilder.setQQParams(title, summary, imageUrl, WebUrlConfig.getNewsWebUrl(newsVideoInfoBean.htmlUrl, WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(" ", expandTitle, imageUrl, WebUrlConfig.getNewsWebUrl(newsVideoInfoBean.htmlUrl, WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(title, summary, imageUrl, WebUrlConfig.getNewsWebUrl(newsVideoInfoBean.htmlUrl, WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams(expandTitle, " ", imageUrl,
                WebUrlConfig.getNewsWebUrl(newsVideoInfoBean.htmlUrl, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
        // Completion and error both record the same statistic for the chosen position.
        mThirdShareBuilder.setThirdShareCallBack(new ThirdSharePannel.ThirdShareListener() {
            @Override
            public void onShareComplete(int position) {
                addShareStatisticsEvent(position);
            }

            @Override
            public void onShareError(int position) {
                addShareStatisticsEvent(position);
            }
        });
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    private void addShareStatisticsEvent(int position) {
        // Maps the panel position to a statistics type: 0 to 3, 1 to 1, 2 to 2, 3 to 4, 4 to 5.
        // Any other position leaves 0 and no event is sent.
        int shareType = 0;
        if (position == 0) {
            shareType = 3;
        } else if (position == 1) {
            shareType = 1;
        } else if (position == 2) {
            shareType = 2;
        } else if (position == 3) {
            shareType = 4;
        } else if (position == 4) {
            shareType = 5;
        }
        if (shareType > 0) {
            Map<String, Object> statisticsParamsMap = new HashMap<>();
            statisticsParamsMap.put("type", shareType);
            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.NEWS_SHARD_VIDEO, statisticsParamsMap));
        }
    }

    private void initData(long newsId) {
        // Cancels any pending detail request and asks with cache enabled, so a cached result may
        // arrive before the network one.
        cancelController(mGetNewsDetailController);
        mGetNewsDetailController = NewsController.getInstance().getNewsVideoInfo(getLoginAccount(), true, newsId, new Listener<NewsVideoInfoBean>() {
            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
                // The loading view stays up until the latest-review listener answers or this
                // request fails.
                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onCacheComplete(Controller controller, NewsVideoInfoBean result) {
                // The cached result fills the player, counts and head row right away but does not
                // start the secondary requests; those wait for onNext or onError.
                mNewsVideoInfoBean = result;
                if (result != null) {
                    setVideoView();
                    setCommentView(result.reviewNum);
                    setCollectedView(result.isCollected());
                    if (mNewsDetailHeadItem != null) {
                        mNewsDetailHeadItem.setNewsVideoBean(result);
                        mRecyclerAdapter.updateHeaderAndFooter();
                    }
                }
            }

            @Override
            public void onNext(Controller controller, NewsVideoInfoBean result) {
                // The network result refreshes the same views. setVideoView runs again here, so
                // when both results arrive playback is started once for each.
                mNewsVideoInfoBean = result;
                if (result != null) {
                    setCommentView(result.reviewNum);
                    setCollectedView(result.isCollected());
                    if (mNewsDetailHeadItem != null) {
                        mNewsDetailHeadItem.setNewsVideoBean(result);
                        mRecyclerAdapter.updateHeaderAndFooter();
                    }
                }
                // Guarded separately, because setVideoView dereferences mNewsVideoInfoBean.
                if (result != null) {
                    setVideoView();
                }
                // Recommended news and hot reviews are requested only after the item details,
                // using the current mNewsId.
                getRecommendNewsList();
                getHotReviewList();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                ToastUtils.show(getContext(), error.getDetail());
                // With nothing loaded yet the failure view offers a retry through initData; if a
                // cached result is already shown, the secondary lists still load.
                if (mNewsVideoInfoBean == null) {
                    mLoadingView.setLoading(false);
                    mLoadingView.setLoadFailVisible(true);
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            initData(mNewsId);
                        }
                    });
                } else {
                    getRecommendNewsList();
                    getHotReviewList();
                }
            }
        });
    }

    private void setVideoView() {
        // Does nothing without a video. Otherwise it shows the thumbnail in WebP form and plays at
        // once, or asks first on a mobile connection without prior consent.
        if (mNewsVideoInfoBean.video != null) {
            mVideoThumbView.setImageURI(Uri.parse(ImageDisplayer.getWebPPicUrl(mNewsVideoInfoBean.video.videoThumb)));
            if (NetworkUtils.isMobileConnected(getContext()) && !NewsFragment.isPlayVideoInMobileNet) {
                showPlayTipDialog(mVideoThumbView.getMeasuredWidth(), mVideoThumbView.getMeasuredHeight(), mNewsVideoInfoBean.title, mNewsVideoInfoBean.newsId, mNewsVideoInfoBean.video);
            } else {
                playVideo(mVideoThumbView.getMeasuredWidth(), mVideoThumbView.getMeasuredHeight(), mNewsVideoInfoBean.title, mNewsVideoInfoBean.newsId, mNewsVideoInfoBean.video);
            }
        }
    }

    private void getRecommendNewsList() {
        cancelController(mRecommendNewsListController);
        // Asks for 3 recommended items from page 1, with cache. A missing or empty list leaves the
        // head row as it was; the More link shows only when the total count exceeds 3, so a count
        // of 7 shows it and a count of 3 hides it.
        mRecommendNewsListController = NewsController.getInstance().getNewsRecommend(getLoginAccount(), mNewsId, 1, 3, true,
                new Listener<NewsCateNewsBean>() {
                    @Override
                    public void onCacheComplete(Controller controller, NewsCateNewsBean result) {
                        super.onCacheComplete(controller, result);
                        if (result != null && result.newsList != null && !result.newsList.isEmpty()) {
                            if (mNewsDetailHeadItem != null) {
                                mNewsDetailHeadItem.setIsShowMoreView(result.count > 3);
                                mNewsDetailHeadItem.setRecommendNewsList(result.newsList);
                                mRecyclerAdapter.updateHeaderAndFooter();
                            }
                        }
                    }

                    @Override
                    public void onNext(Controller controller, NewsCateNewsBean result) {
                        super.onNext(controller, result);
                        if (result != null && result.newsList != null && !result.newsList.isEmpty()) {
                            if (mNewsDetailHeadItem != null) {
                                mNewsDetailHeadItem.setIsShowMoreView(result.count > 3);
                                mNewsDetailHeadItem.setRecommendNewsList(result.newsList);
                                mRecyclerAdapter.updateHeaderAndFooter();
                            }
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        super.onError(controller, error);
                    }
                });
    }

    private void getHotReviewList() {
        cancelController(mHotReviewController);
        // Asks for 5 hot reviews from page 1, with cache. The list is rebuilt as a marker row with
        // tag 11 followed by the reviews and set as the whole adapter data.
        mHotReviewController = NewsController.getInstance().getHotReviewList(getLoginAccount(), true, mNewsId, 1, 5, new Listener<NewsReviewListBean>() {
            @Override
            public void onCacheComplete(Controller controller, NewsReviewListBean result) {
                super.onCacheComplete(controller, result);
                // A cached result clears the list even when it is empty, while the network result
                // below clears only when it has reviews, so an empty network answer keeps the
                // cached rows.
                mHotReviewBeanList.clear();
                if (result != null && result.reviews != null && !result.reviews.isEmpty()) {
                    NewsReviewBean newsReviewBean = new NewsReviewBean();
                    newsReviewBean.tag = 11;
                    mHotReviewBeanList.add(newsReviewBean);
                    mHotReviewBeanList.addAll(result.reviews);
                    mRecyclerAdapter.setData(mHotReviewBeanList);
                }
            }

            @Override
            public void onNext(Controller controller, NewsReviewListBean result) {
                super.onNext(controller, result);
                if (result != null && result.reviews != null && !result.reviews.isEmpty()) {
                    mHotReviewBeanList.clear();
                    NewsReviewBean newsReviewBean = new NewsReviewBean();
                    newsReviewBean.tag = 11;
                    mHotReviewBeanList.add(newsReviewBean);
                    mHotReviewBeanList.addAll(result.reviews);
                    mRecyclerAdapter.setData(mHotReviewBeanList);
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // The first latest-review page is requested only from here or onError, so it is
                // merged after the hot rows have been placed.
                super.onComplete(controller);
                loadLatestReview();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                ToastUtils.show(getContext(), error.getDetail());
                loadLatestReview();
            }
        });
    }

    private void loadLatestReview() {
        // Each call starts the latest reviews from the first page again, so mReviewListener
        // rebuilds the rows after the hot section.
        mLatestReviewDataLoader.loadFirstPageData(true);
    }

    @Override
    public void onCloseFragmentClick() {
        setNewsSeriesFragmentHideShow();
    }

    @Override
    public void onSeriesVideoItemClick(NewsBean bean) {
        if (bean != null) {
            mNewsId = bean.newsId;
            mHotReviewBeanList.clear();
            mRecyclerAdapter.clearDatas();
            initData(bean.newsId);
        }
    }


    /**
     * Merges latest-review pages into the adapter. A first page becomes a marker row with tag 10
     * followed by the reviews, placed after the hot rows; later pages are appended. After each
     * result load-more is re-evaluated and the head row's no-data tip follows whether the adapter
     * has rows.
     */
    private Listener<NewsReviewListBean> mReviewListener = new Listener<NewsReviewListBean>() {
        @Override
        public void onCacheComplete(Controller controller, NewsReviewListBean result) {
            super.onCacheComplete(controller, result);
            // A cached first page is appended to whatever the adapter holds, normally the hot rows
            // set just before; the network first page then replaces everything with hot rows plus
            // its own rows.
            if (mLatestReviewDataLoader.isLoadFirstData() && result != null && result.reviews != null && !result.reviews.isEmpty()) {
                NewsReviewBean newsReviewBean = new NewsReviewBean();
                newsReviewBean.tag = 10;
                result.reviews.add(0, newsReviewBean);
                mRecyclerAdapter.addDatas(result.reviews);
                updateLoadMoreEnable(result.count);
                if (mNewsDetailHeadItem != null) {
                    mNewsDetailHeadItem.isShowNoDataTip(mRecyclerAdapter.isDataEmpty());
                }
                mRecyclerAdapter.updateHeaderAndFooter();
            }
        }

        @Override
        public void onNext(Controller controller, NewsReviewListBean result) {
            // the next page starts after the oldest review shown
            if (result.reviews != null && !result.reviews.isEmpty()) {
                mLatestReviewDataLoader.setPageNextNo(result.reviews.get(result.reviews.size() - 1).reviewTime);
            }
            super.onNext(controller, result);
            // The loading view opened by initData closes once the latest reviews answer.
            if (mLoadingView.isLoading()) {
                mLoadingView.setLoading(false);
            }
            if (result.reviews != null && !result.reviews.isEmpty()) {
                // A fresh list of hot rows, marker and reviews replaces the data, so rows shown
                // from cache are not doubled.
                if (mLatestReviewDataLoader.isLoadFirstData()) {
                    NewsReviewBean newsReviewBean = new NewsReviewBean();
                    newsReviewBean.tag = 10;
                    result.reviews.add(0, newsReviewBean);
                    List<NewsReviewBean> reviewBeanList = new ArrayList<>();
                    reviewBeanList.addAll(mHotReviewBeanList);
                    reviewBeanList.addAll(result.reviews);
                    mRecyclerAdapter.setData(reviewBeanList);
                } else {
                    mRecyclerAdapter.addDatas(result.reviews);
                }
            }
            updateLoadMoreEnable(result.count);
            if (mNewsDetailHeadItem != null) {
                mNewsDetailHeadItem.isShowNoDataTip(mRecyclerAdapter.isDataEmpty());
            }
            mRecyclerAdapter.updateHeaderAndFooter();
        }

        private void updateLoadMoreEnable(int count) {
            // Rows in the latest section are the data count minus the hot rows minus the one
            // marker row. Example: 6 hot rows (marker plus 5) and 27 rows in all give 27 - 6 - 1 =
            // 20; with a total count of 20, load-more turns off.
            int latestReviewCount = mRecyclerAdapter.getDataCount() - mHotReviewBeanList.size() - 1;
            if (latestReviewCount >= count) {
                mLatestReviewDataLoader.setLoadMoreEnabled(false);
            } else {
                mLatestReviewDataLoader.setLoadMoreEnabled(true);
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            super.onError(controller, error);
            if (mLoadingView.isLoading()) {
                mLoadingView.setLoading(false);
            }
            ToastUtils.show(getContext(), error.getDetail());
            // Load-more stays on after a failure so a later scroll can try again.
            mLatestReviewDataLoader.setLoadMoreEnabled(true);
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NewsLikeChangeEvent event) {
        // Each row whose reviewId matches takes the new like state; the count moves by one and is
        // floored at 0, so unliking at 0 stays 0. The adapter position is the data index plus 1
        // because the head row always sits at position 0.
        if (!isDestroyedActivity()) {
            for (int i = 0; i < mRecyclerAdapter.getDataCount(); i++) {
                NewsReviewBean bean = mRecyclerAdapter.getData().get(i);
                if (bean.reviewId == event.reviewId) {
                    bean.setLike(event.isLike);
                    bean.likeNum = event.isLike ? bean.likeNum + 1 : bean.likeNum - 1;
                    bean.likeNum = bean.likeNum < 0 ? 0 : bean.likeNum;
                    mRecyclerAdapter.notifyItemChanged(mRecyclerAdapter.hasHeadView() ? i + 1 : i);
                }
            }
        }
    }

    /**
     * Review list adapter: a head row that is always present, marker rows drawn as tag items,
     * review rows, and a footer shown only while more latest reviews are loading.
     */
    private class NewsDetailAdapter extends CommonRcvAdapter<NewsReviewBean> {

        public static final int LAYOUT_TAG = 1;
        public static final int LAYOUT_REVIEW = 2;

        protected NewsDetailAdapter(List<NewsReviewBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only while a load is running, load-more is on and there is data, so
            // it disappears after the last page.
            return mLatestReviewDataLoader != null && mLatestReviewDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mLatestReviewDataLoader.isLoadingData();
        }

        @Override
        public int getItemType(int position, NewsReviewBean newsReviewBean) {
            if (newsReviewBean == null) {
                return super.getItemType(position, newsReviewBean);
            }
            // Rows whose tag equals either section constant use the tag layout; every other row
            // uses the review layout.
            return (newsReviewBean.tag == NewsReviewBean.TAG_HOT_REVIEW || newsReviewBean.tag == NewsReviewBean.TAG_LATEST_REVIEW) ? LAYOUT_TAG : LAYOUT_REVIEW;
        }

        @Override
        public AdapterItem<NewsReviewBean> onCreateItem(int itemViewType) {
            if (itemViewType == LAYOUT_TAG) {
                return new NewsTagItem() {
                    @Override
                    public void onUpdateViews(NewsReviewBean model, int position) {
                        super.onUpdateViews(model, position);
                        // Hides the line above the latest-section marker when no hot section sits
                        // above it.
                        if (model != null && model.tag == NewsReviewBean.TAG_LATEST_REVIEW && mHotReviewBeanList.isEmpty()) {
                            headLine.setVisibility(View.GONE);
                        }
                    }
                };
            }
            return new NewsReviewItem() {
                @Override
                public void onClickReply(int position, NewsReviewBean newsReviewBean) {
                    if (newsReviewBean != null && newsReviewBean.user != null) {
                        mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener(newsReviewBean, position + 1));
                        mCommentInputBar.resetInputEditText();
                        mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_186) + newsReviewBean.user.nickName + ":");
                        mCommentInputBar.showInputKeyBoard();
                        mBottomLayout.setVisibility(View.GONE);
                        mCommentInputBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onClickAtUser(long uid, UserBean atUser) {
                    // Opening a user's page goes through the same interceptAvatar gate as
                    // commenting.
                    if (!InterceptUtils.interceptAvatar()) {
                        UserSpaceActivity.launch(getActivity(), uid, atUser);
                    }
                }

                @Override
                public void onLongClickContent(String content) {
                    // A one-item menu; choosing item 0 copies the review text to the clipboard.
                    new MaterialDialog.Builder(getActivity())
                            .items(new String[]{PetStringUtil.getString(R.string.pet_text_475)})
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                    if (which == 0) {
                                        Helper.setPrimaryClip(BaseApplication.app, model.content);
                                    }
                                }
                            }).show();
                }


                @Override
                public void onClickReceiveBtn(NewsReviewBean reviewBean, int position) {
                    // Same reply setup as onClickReply, reached from the row's reply button.
                    if (reviewBean != null && reviewBean.user != null) {
                        mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener(reviewBean, position + 1));
                        mCommentInputBar.resetInputEditText();
                        mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_186) + reviewBean.user.nickName + ":");
                        mCommentInputBar.showInputKeyBoard();
                        mBottomLayout.setVisibility(View.GONE);
                        mCommentInputBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onClickLike(NewsReviewBean reviewBean) {
                    if (!InterceptUtils.interceptAvatar()) {
                        setLike(reviewBean);
                    }
                }
            };
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            // Returns the single head item created in initView, so data set on it by the callbacks
            // shows after updateHeaderAndFooter.
            return mNewsDetailHeadItem;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }

        /**
         * Cancels any pending like request, records a statistic with type "1" or "2" as strings,
         * then sends like or unlike according to the review's current state. No local state
         * changes here; failures only show a toast.
         */
        private void setLike(NewsReviewBean mNewsReviewBean) {
            if (mNewsReviewBean != null) {
                cancelController(mLastLikeController);
                boolean isLiked = mNewsReviewBean.isLiked();
                if (isLiked) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("type", 2 + "");
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.NEWS_REVIEW_LIKE, params));
                    mLastLikeController = NewsController.getInstance().unlikeReview(getLoginAccount(), mNewsReviewBean.reviewId,
                            new Listener<Boolean>() {
                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    super.onError(controller, error);
                                    ToastUtils.show(getActivity(), error.getDetail());
                                }
                            });
                } else {
                    Map<String, Object> params = new HashMap<>();
                    params.put("type", 1 + "");
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.NEWS_REVIEW_LIKE, params));
                    mLastLikeController = NewsController.getInstance().likeReview(getLoginAccount(), mNewsReviewBean.reviewId,
                            new Listener<Boolean>() {
                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    super.onError(controller, error);
                                    ToastUtils.show(getActivity(), error.getDetail());
                                }
                            });
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen releases the wake lock at once and pauses playback.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only a video that had progressed; a position of 0 leaves the player alone. The
        // lock is re-acquired only if playVideo already created it.
        if (mVideoView.getCurrentPosition() > 0) {
            mVideoView.start();
            if (mWakeLock != null && !mWakeLock.isHeld()) {
                mWakeLock.acquire();
            }
        }
    }

    @Override
    public void onRelease() {
        // Unregisters from the event bus, cancels the review-list, like and collect requests, then
        // releases the share panel and closes the player.
        super.onRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        cancelController(mLastReviewListController);
        cancelController(mLastLikeController);
        cancelController(mLastCollectController);
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
        if (mVideoView != null) {
            mVideoView.closePlayer();
        }
    }

    /**
     * Reply entry point that targets the given review with position 1 and a formatted hint naming
     * the author; a null review or author does nothing.
     */
    public void onClickReply(NewsReviewBean newsReviewBean) {
        if (newsReviewBean != null && newsReviewBean.user != null) {
            mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener(newsReviewBean, 1));
            mCommentInputBar.resetInputEditText();
            mCommentInputBar.setInputEditTextHint(String.format(PetStringUtil.getString(R.string.receive_format), newsReviewBean.user.nickName));
            mCommentInputBar.showInputKeyBoard();
            mBottomLayout.setVisibility(View.GONE);
            mCommentInputBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Input bar listener holding what a message is sent as: type 1 is a comment on the news with
     * ids 0, type 2 a reply carrying the target review id and its author's uid. Each send and each
     * hide of the input installs a fresh type 1 listener.
     */
    private class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {

        long mAtUserId = 0;
        long mReviewId = 0;
        private NewsReviewBean mNewsReviewBean;
        private int mReviewType;

        public CustomCommentInputBarChangeListener() {
            mReviewType = 1;
        }

        public CustomCommentInputBarChangeListener(NewsReviewBean newsReviewBean, int position) {
            mReviewType = 2;
            mAtUserId = newsReviewBean.user.uid;
            mReviewId = newsReviewBean.reviewId;
            mNewsReviewBean = newsReviewBean;
        }

        @Override
        public void onInputShowStatusChange(boolean isShow) {
            if (isShow) {
                // Fades the mask in from 0.15 to full alpha, making it visible as the fade starts.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", new float[]{0.15F, 1.0F});
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mInputMaskView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                objectAnimator.start();
            } else {
                // On hide the bar goes back to a top-level comment with the default hint and a
                // fresh type 1 listener; the input bar is hidden, the bottom bar shown, and the
                // mask faded out and set to GONE when the fade ends.
                mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_805));
                mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener());
                mCommentInputBar.setVisibility(View.GONE);
                mBottomLayout.setVisibility(View.VISIBLE);
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", new float[]{1.0F, 0.0F});
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mInputMaskView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                objectAnimator.start();
            }
            // Swipe-back is disabled while the input shows and enabled again when it hides.
            getSwipeBackLayout().setEnabled(!isShow);
        }

        @Override
        public void onInputMessage(final CharSequence msg) {
            // Whitespace-only text is ignored; otherwise the untrimmed length is checked against
            // 500 and the untrimmed text is sent.
            if (!TextUtils.isEmpty(msg.toString().trim())) {
                if (msg.length() > 500) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                    return;
                }
                cancelController(mLastReviewController);
                // Sent with the current mNewsId and the reply target held by this listener; a new
                // send cancels a pending one.
                mLastReviewController = NewsController.getInstance().reviewNews(getLoginAccount(), mNewsId, mReviewId, mReviewType, mAtUserId, msg.toString(),
                        new Listener<ReviewNewsBean>() {
                            @Override
                            public void onNext(Controller controller, ReviewNewsBean result) {
                                super.onNext(controller, result);
                                ToastUtils.show(getActivity(), PetStringUtil.getString(R.string.pet_text_830));
                                // On success a local row is built from the server's ids and floor,
                                // the logged-in user and the current time, then inserted at the
                                // top of the latest section, and the bottom count goes up by one.
                                NewsReviewBean bean = new NewsReviewBean();
                                bean.reviewId = result.reviewId;
                                bean.toReviewId = result.toReviewId;
                                bean.user = getLoginAccount().makeUserBean();
                                if (mNewsReviewBean != null) {
                                    bean.atUser = mNewsReviewBean.user;
                                }
                                bean.content = msg.toString();
                                bean.reviewTime = System.currentTimeMillis();
                                bean.floor = result.floor;
                                insertLatestReview(bean);
                                setCommentView(mReviewNum + 1);
                            }

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                super.onError(controller, error);
                                ToastUtils.show(getActivity(), error.getDetail());
                            }
                        });
                // The bar is reset right after sending, before any answer, so the next message is
                // a top-level comment unless another reply is chosen.
                mCommentInputBar.resetInputEditText();
                mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_805));
                mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener());
            }
        }

        /**
         * If rows exist beyond the hot rows, the latest marker sits at index equal to the hot-row
         * count, so the new row goes just below it: with 6 hot rows it lands at index 7. With no
         * rows or only hot rows, a new marker with tag 10 and the row are appended. The list then
         * scrolls to the first row after the head.
         */
        private void insertLatestReview(NewsReviewBean bean) {
            if (mRecyclerAdapter == null || bean == null) {
                return;
            }
            // An empty list was showing the no-data tip, which is turned off before the row is
            // added.
            if (mNewsDetailHeadItem != null && mRecyclerAdapter.isDataEmpty()) {
                mNewsDetailHeadItem.isShowNoDataTip(false);
                mRecyclerAdapter.updateHeaderAndFooter();
            }
            if (!mRecyclerAdapter.isDataEmpty() && mRecyclerAdapter.getDataCount() != mHotReviewBeanList.size()) {
                int firstLatestReviewPosition = mHotReviewBeanList.size() + 1;
                mRecyclerAdapter.insertData(firstLatestReviewPosition, bean);
            } else {
                List<NewsReviewBean> reviewBeanList = new ArrayList<>();
                NewsReviewBean newsReviewBean = new NewsReviewBean();
                newsReviewBean.tag = 10;
                reviewBeanList.add(newsReviewBean);
                reviewBeanList.add(bean);
                mRecyclerAdapter.addDatas(reviewBeanList);
            }
            ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(1, 1);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the topmost layer first: full screen, then the share panel, then the series
        // list, then the input bar if onBackKeyDown reports handling it; only when none applies
        // does the screen close.
        if (mMediaController.isFullScreen()) {
            mMediaController.setFullScreen(false);
        } else if (mThirdSharePannel != null && mThirdSharePannel.getActionShareView() != null && mThirdSharePannel.getActionShareView().isShowing()) {
            mThirdSharePannel.getActionShareView().dismiss();
        } else if (mNewsSeriesVideoListFragment != null && !mNewsSeriesVideoListFragment.isHidden()) {
            setNewsSeriesFragmentHideShow();
        } else if (!mCommentInputBar.onBackKeyDown()) {
            super.onBackPressed();
        }
    }
}
