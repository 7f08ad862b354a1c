/*
 * Shows one news video at the top of the screen and a list below it, for the news id passed in the
 * launching intent. After the views are built, initData asks NewsController for the video info;
 * cached and network results both store the bean, set the collect state and start playback through
 * setVideoView. Playback resizes three nested views together (the video layout, the player and its
 * controller), holds a screen-bright wake lock, and switches between an inline 16:9 size and full
 * screen through the player's scale callback. The collect button updates at once and reverts on
 * error, the share button fills a multi-platform share panel, and tapping a recommendation stops
 * playback and reloads the screen for that news id. Lifecycle hooks pause, stop or resume playback
 * and release the wake lock.
 */
package callara.client.android.petstar.ui.study;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.bean.NewsVideoBean;
import callara.client.android.library.bean.NewsVideoInfoBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.main.NewsFragment;
import callara.client.android.petstar.ui.news.NewsBaseActivity;
import callara.client.android.petstar.ui.news.NewsVideoDetailActivity;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.video.UniversalMediaController;
import callara.client.android.petstar.ui.video.UniversalPannel;
import callara.client.android.petstar.ui.video.UniversalVideoView;
import callara.client.android.uilibrary.headerrecyclerview.HeaderRecyclerViewAdapter;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedRecyclerView;
import callara.client.android.uilibrary.widget.LoadMoreView;
import callara.client.android.utils.ClientUtils;
import callara.client.android.utils.DrawableUtil;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

import yourpet.client.android.corelibrary.ImageDisplayer;

/**
 * 学习--头部视频详情
 */
public class StudyVideoDetailActivity extends NewsBaseActivity {
    /**
     * Created with the activity, so it exists before initView attaches it; its rows read
     * mNewsVideoInfoBean and mRecommendNewsList from this activity.
     */
    private final NewsDetailAdapter mRecyclerAdapter = new NewsDetailAdapter();

    private FixedRecyclerView mRecyclerView;

    private SimpleDraweeView mVideoThumbView;
    private View mVideoLayout;
    private UniversalVideoView mVideoView;
    private UniversalMediaController mMediaController;
    /**
     * Created lazily on the first playVideo call and reused afterwards. onPause releases it at
     * once; stopPlayVideo and video completion release it after a delay.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * Width used for the inline player, whose height is derived from it or from the thumbnail's
     * measured height.
     */
    private int mScreenWidth;
    /**
     * mLastVideoWidth, mLastVideoHeight and mLastVideoMargin hold the inline size and top margin
     * that setNoFullScreen restores. playVideo and setFullScreen overwrite the size. The margin is
     * set only in initVideoView, because full screen forces it to 0.
     */
    private int mLastVideoHeight;
    private int mLastVideoWidth;
    private int mLastVideoMargin;

    /**
     * The pending detail request. initData cancels it before starting a new one, so a retry or a
     * recommendation tap never receives callbacks meant for the previous news id.
     */
    private Controller mGetNewsDetailController;
    private LoadingView mLoadingView;
    private LoadMoreView mLoadMoreView;
    private long mNewsId;
    /**
     * Null until the first cache or network result arrives. The share and thumbnail click handlers
     * do nothing while it is null.
     */
    private NewsVideoInfoBean mNewsVideoInfoBean;
    /**
     * The adapter shows the recommendation block only when this list is non-empty, and binds at
     * most its first three entries.
     */
    private final List<NewsBean> mRecommendNewsList = new ArrayList<NewsBean>();

    private TitleBar mTitleBar;
    private View mShareView;
    private View mCollectedView;
    private TextView mCollectedIcon;

    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;
    /**
     * The collect or uncollect request still in flight. It is cancelled on the next tap and in
     * onRelease.
     */
    private Controller mLastCollectContreller;
    /**
     * The collect state currently shown. setCollected flips it before the server answers, and
     * setCollectedView overwrites it with whatever state it displays.
     */
    private boolean mCollected;

    /**
     * A null activity is ignored. The slide-in animation here pairs with the slide-out that
     * finish() applies.
     */
    public static void launch(Activity activity, long newsId) {
        if (activity != null) {
            Intent intent = new Intent(activity, StudyVideoDetailActivity.class);
            intent.putExtra("newsId", newsId);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra yields -1, so a zero, negative or absent id closes the screen without
        // setting a layout.
        mNewsId = getIntent().getLongExtra("newsId", -1);
        if (mNewsId <= 0) {
            finish();
        } else {
            setContentView(R.layout.activity_study_detail_videos);
            initView();
        }
    }

    /**
     * initTitleBar must run before anything that calls mTitleBar.bringToFront. The share and
     * collect views must be found before setLisetner attaches handlers to them.
     */
    private void initView() {
        initTitleBar();
        initVideoView();
        // Stops the swipe-back container from taking touch events away from this screen's
        // children.
        getSwipeBackLayout().requestDisallowInterceptTouchEvent(true);
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mLoadMoreView = new LoadMoreView(getActivity());
        mLoadMoreView.setVisibility(View.GONE);
        mRecyclerView = (FixedRecyclerView) findViewById(R.id.fixed_recycle_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(null);
        // A non-null footer object makes the adapter count and create a footer row. That row holds
        // mLoadMoreView, which stays GONE here.
        mRecyclerAdapter.setFooter(new Object());
        mRecyclerView.setAdapter(mRecyclerAdapter);
        mShareView = findViewById(R.id.share_view);
        mCollectedView = findViewById(R.id.collect_view);
        mCollectedIcon = (TextView) findViewById(R.id.collect_icon);
        setLisetner();
    }

    private void setLisetner() {
        // Sharing needs the loaded bean for its title, summary, icon and page URL, so taps before
        // the first result are ignored.
        mShareView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if (mNewsVideoInfoBean != null) {
                    share(mNewsVideoInfoBean);
                }
            }
        });
        // Collecting only needs mNewsId from the intent, so this tap works before the detail has
        // loaded.
        mCollectedView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClickNotFast(View v) {

                setCollected();
            }
        });
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // Runs after onCreate has built the views, so the request callbacks can use the loading
        // view, the player and the collect icon.
        initData(mNewsId);
    }

    @Override
    public void finish() {
        // Every way of closing the screen, including the title bar's back button, gets the
        // slide-out transition.
        super.finish();
        getActivity().overridePendingTransition(R.anim.none_activity, R.anim.slide_activityout);
    }

    private void initVideoView() {
        mVideoThumbView = (SimpleDraweeView) findViewById(R.id.img_video);
        mVideoThumbView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // On mobile data, the player starts only after confirmation, unless the shared
                // NewsFragment flag already records consent. The thumbnail's measured size becomes
                // the inline player size.
                if (mNewsVideoInfoBean != null && mNewsVideoInfoBean.video != null) {
                    if (NetworkUtils.isMobileConnected(getContext()) && !NewsFragment.isPlayVideoInMobileNet) {
                        showPlayTipDialog(mVideoThumbView.getMeasuredWidth(), mVideoThumbView.getMeasuredHeight(),
                                mNewsVideoInfoBean.title, mNewsVideoInfoBean.newsId, mNewsVideoInfoBean.video);
                    } else {
                        playVideo(mVideoThumbView.getMeasuredWidth(), mVideoThumbView.getMeasuredHeight(),
                                mNewsVideoInfoBean.title, mNewsVideoInfoBean.newsId, mNewsVideoInfoBean.video);
                    }
                }
            }
        });
        mVideoLayout = findViewById(R.id.video_layout);
        mVideoView = (UniversalVideoView) findViewById(R.id.videoView);
        mMediaController = (UniversalMediaController) findViewById(R.id.media_controller);
        UniversalPannel mMediaPannel = (UniversalPannel) findViewById(R.id.media_pannel);
        getSwipeBackLayout().setIgnoreTouchView(mVideoView);
        mScreenWidth = ScreenUtils.getScreenWidth(getContext());
        RelativeLayout.LayoutParams videoLayoutParams = (RelativeLayout.LayoutParams) mVideoLayout.getLayoutParams();
        // Puts the video below the title bar and status bar. The same offset is kept as the margin
        // to restore after full screen.
        videoLayoutParams.topMargin = TitleBar.getTitleBarAndStatusBarHeight(getContext());
        mLastVideoWidth = videoLayoutParams.width;
        mLastVideoHeight = videoLayoutParams.height;
        mLastVideoMargin = TitleBar.getTitleBarAndStatusBarHeight(getContext());
        mVideoLayout.setLayoutParams(videoLayoutParams);

        FrameLayout.LayoutParams videoViewParams = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();
        videoViewParams.width = mScreenWidth;
        // Gives a 16:9 inline player. For example, a 1080-pixel-wide screen gets 1080 * 9 / 16 =
        // 607 pixels of height, since integer division drops the .5. The controller below gets the
        // same size so it overlays the video exactly.
        videoViewParams.height = mScreenWidth * 9 / 16;
        mVideoView.setLayoutParams(videoViewParams);

        FrameLayout.LayoutParams mediaControllerParams = (FrameLayout.LayoutParams) mMediaController.getLayoutParams();
        mediaControllerParams.width = mScreenWidth;
        mediaControllerParams.height = mScreenWidth * 9 / 16;
        mMediaController.setLayoutParams(mediaControllerParams);

        // Set the media controller
        mMediaController.setMediaPannel(mMediaPannel);
        mVideoView.setMediaController(mMediaController);

        // Only the scale change matters here; the start, pause and buffering callbacks do nothing.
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
            public void onStart(IMediaPlayer mediaPlayer) {
            }

            @Override
            public void onPause(IMediaPlayer mediaPlayer) {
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
                // Leaves full screen when playback ends, so the normal layout is back.
                mVideoView.setFullscreen(false);
                // The lock is kept for 15 s after the video ends, the same delay as in
                // stopPlayVideo; a video playing by then keeps it.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (mWakeLock != null && mWakeLock.isHeld() && !mVideoView.isPlaying()) {
                            mWakeLock.release();
                        }
                    }
                }, 15000L);
            }
        });
        // Any player error goes through the same teardown as leaving the screen: it exits full
        // screen, closes the player and hides the video area.
        mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                stopPlayVideo();
                return false;
            }
        });
    }

    /**
     * The full-screen tip shows once per account, keyed by the account uuid plus a suffix. The
     * unprefixed key is also cleared, so both the global flag and the per-account flag are marked
     * as seen. Tapping the full-size tip hides it.
     */
    private void setFullScreen() {
        if (ClientUtils.isFirstOpenApp(getContext(),
                getLoginAccount().getUuid() + "news_video_fullscreen_tip")) {
            ClientUtils.setFirstOpenApp(getContext(), "news_video_fullscreen_tip", false);
            ClientUtils.setFirstOpenApp(getContext(),
                    getLoginAccount().getUuid() + "news_video_fullscreen_tip", false);
            FrameLayout.LayoutParams tipParams = (FrameLayout.LayoutParams) findViewById(
                    R.id.news_video_fullscreen_tip).getLayoutParams();
            tipParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            tipParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            findViewById(R.id.news_video_fullscreen_tip).setLayoutParams(tipParams);
            findViewById(R.id.news_video_fullscreen_tip).setVisibility(View.VISIBLE);
            findViewById(R.id.news_video_fullscreen_tip).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    findViewById(R.id.news_video_fullscreen_tip).setVisibility(View.GONE);
                }
            });
        }
        mMediaController.setWardEnable(true);
        // Brings the video layout in front of its siblings so the stretched player covers the
        // title bar and bottom bar.
        mVideoLayout.bringToFront();
        RelativeLayout.LayoutParams videoLayoutParams = (RelativeLayout.LayoutParams) mVideoLayout.getLayoutParams();
        // Saves the inline size just before it is replaced by MATCH_PARENT, so setNoFullScreen can
        // restore it.
        mLastVideoWidth = videoLayoutParams.width;
        mLastVideoHeight = videoLayoutParams.height;
        videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        videoLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Full screen drops the offset below the title bar; mLastVideoMargin still holds it.
        videoLayoutParams.topMargin = 0;
        mVideoLayout.setLayoutParams(videoLayoutParams);

        FrameLayout.LayoutParams videoViewParams = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();
        videoViewParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        videoViewParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mVideoView.setLayoutParams(videoViewParams);

        FrameLayout.LayoutParams mediaControllerParams = (FrameLayout.LayoutParams) mMediaController.getLayoutParams();
        mediaControllerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mediaControllerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mMediaController.setLayoutParams(mediaControllerParams);
        // The video is rescaled 200 ms after the new layout params are set, on the UI thread,
        // rather than straight away.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mVideoView.scaleVideoSize();
            }
        }, 200L);
    }

    /**
     * Reverses setFullScreen. The z-order goes video layout first, then title bar, then bottom
     * view, so both bars end up drawn above the inline player again.
     */
    private void setNoFullScreen() {
        findViewById(R.id.news_video_fullscreen_tip).setVisibility(View.GONE);
        mMediaController.setWardEnable(false);
        mVideoLayout.bringToFront();
        mTitleBar.bringToFront();
        findViewById(R.id.bottom_view).bringToFront();
        RelativeLayout.LayoutParams videoLayoutParams = (RelativeLayout.LayoutParams) mVideoLayout.getLayoutParams();
        videoLayoutParams.width = mLastVideoWidth;
        videoLayoutParams.height = mLastVideoHeight;
        videoLayoutParams.topMargin = mLastVideoMargin;
        mVideoLayout.setLayoutParams(videoLayoutParams);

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
        }, 200L);
    }

    private void showPlayTipDialog(final int width, final int height, final String title, final long newsId,
            final NewsVideoBean newsVideoBean) {
        // Only the continue button has a callback; the stop button passes null, so that choice
        // just closes the dialog and nothing plays.
        getDialogModule().showTwoButtonDialog(getString(R.string.using_mobil_net_are_u_sure),
                getString(R.string.continue_play), getString(R.string.stop_play), new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The flag is static on NewsFragment, so consent given here also applies
                        // to later plays that check it in this process.
                        NewsFragment.isPlayVideoInMobileNet = true;
                        playVideo(width, height, title, newsId, newsVideoBean);
                    }
                }, null);
    }

    /**
     * Returns early once the activity is destroyed, because it can be reached from asynchronous
     * data callbacks that arrive late. The play is reported to the server with no listener, so its
     * result is not observed.
     */
    public void playVideo(int width, int height, String title, final long newsId, NewsVideoBean newsVideoBean) {
        if (!isDestroyedActivity()) {
            NewsController.getInstance().newsVideoPlay(getLoginAccount(), newsId, null);
            // The caller's size is remembered as the inline size. The width actually applied is
            // mScreenWidth, and the height is the one passed in.
            mLastVideoWidth = width;
            mLastVideoHeight = height;
            RelativeLayout.LayoutParams videoLayoutParams = (RelativeLayout.LayoutParams) mVideoLayout
                    .getLayoutParams();
            videoLayoutParams.width = mScreenWidth;
            videoLayoutParams.height = height;
            mVideoLayout.setLayoutParams(videoLayoutParams);

            FrameLayout.LayoutParams videoViewParams = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();
            videoViewParams.width = mScreenWidth;
            videoViewParams.height = height;
            mVideoView.setLayoutParams(videoViewParams);

            FrameLayout.LayoutParams mediaControllerParams = (FrameLayout.LayoutParams) mMediaController
                    .getLayoutParams();
            mediaControllerParams.width = mScreenWidth;
            mediaControllerParams.height = height;
            mMediaController.setLayoutParams(mediaControllerParams);

            mVideoLayout.setVisibility(View.VISIBLE);
            mMediaController.setTitle(title);
            mVideoView.setVideoURI(UriUtils.parseUri(newsVideoBean.videoUrl));
            mVideoView.start();
            // The lock is created once and reused. isHeld is checked before acquire because a
            // reference-counted wake lock acquired twice would need two releases before the screen
            // could turn off.
            if (mWakeLock == null) {
                // 获取电源管理器对象
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, NewsVideoDetailActivity.class.getName());
            }
            if (!mWakeLock.isHeld()) {
                mWakeLock.acquire();
            }
        }
    }

    public void stopPlayVideo() {
        // The wake lock is released 15 s later, not at once. The screen stays on for a short while
        // after playback stops. The runnable checks isHeld, so a lock already released in onPause
        // is not released twice, and skips the release when a new video is shown by then.
        runOnUiThread(new Runnable() {
            public void run() {
                if (mWakeLock != null && mWakeLock.isHeld() && mVideoLayout.getVisibility() != View.VISIBLE) {
                    mWakeLock.release();
                }
            }
        }, 15000L);
        // Playback leaves full screen before the player closes. The view order is reset so the
        // title bar and bottom view sit above the hidden video layout.
        mMediaController.setFullScreen(false);
        mVideoView.closePlayer();
        mVideoLayout.setVisibility(View.GONE);
        mVideoLayout.bringToFront();
        mTitleBar.bringToFront();
        findViewById(R.id.bottom_view).bringToFront();
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        // The back arrow calls finish(), which also applies the slide-out transition.
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_429));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {

            @Override
            public void onClickNotFast(View v) {
                finish();
            }

        });
    }

    private void setCollected() {
        // Cancelling the earlier request means only the latest tap's callbacks can change the
        // view. A quick second tap sends the opposite request, computed from the already flipped
        // mCollected.
        if (mLastCollectContreller != null) {
            mLastCollectContreller.cancelController();
            mLastCollectContreller = null;
        }
        if (mCollected) {
            // The literal 6 and mNewsId together identify the item to the collect service; the
            // same pair is used for collecting and uncollecting.
            mLastCollectContreller = UserController.getInstance().cancelCollect(getLoginAccount(), 6, mNewsId,
                    new Listener<Boolean>() {
                        @Override
                        public void onNext(Controller controller, Boolean result) {
                            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_86));
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_798));
                            // On failure, mCollected is read at callback time. For example, if a
                            // tap turned true into false and the request fails, !false sets the
                            // view and flag back to true.
                            setCollectedView(!mCollected);
                        }
                    });
        } else {
            mLastCollectContreller = UserController.getInstance().collect(getLoginAccount(), 6, mNewsId,
                    new Listener<Boolean>() {
                        @Override
                        public void onNext(Controller controller, Boolean result) {
                            super.onNext(controller, result);
                            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_1422));
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            super.onError(controller, error);
                            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_1317));
                            // Same rollback as above: a failed collect that had turned false into
                            // true restores false.
                            setCollectedView(!mCollected);
                        }
                    });
        }
        // The flag and the icon flip at once, before the server answers. The error callbacks then
        // revert mCollected and the view to the state before the tap.
        mCollected = !mCollected;
        setCollectedView(mCollected);
    }

    /**
     * Writes mCollected as well as the icon, so a state loaded from the server becomes the local
     * state that the next tap flips.
     */
    private void setCollectedView(boolean isCollected) {
        mCollectedIcon.setText(isCollected ? PetStringUtil.getString(R.string.pet_text_262) : PetStringUtil
                .getString(R.string.pet_text_1350));
        mCollected = isCollected;
        mCollectedIcon.setCompoundDrawables(
                isCollected ? DrawableUtil.getDrawable(getActivity(), R.drawable.collected_icon) : DrawableUtil
                        .getDrawable(getActivity(), R.drawable.collect_icon), null, null, null);
    }

    private void share(NewsVideoInfoBean newsBean) {
        String title = newsBean.title;
        String content = "";
        // An empty or null summary is replaced by a default promotional line, so platforms that
        // take a description never get an empty one.
        if (TextUtils.isEmpty(newsBean.summary)) {
            content = PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community);
        } else {
            content = newsBean.summary;
        }
        String icon;
        // Without an icon URL, the share uses the app's bundled logo path.
        if (newsBean.icon != null && !TextUtils.isEmpty(newsBean.icon)) {
            icon = newsBean.icon;
        } else {
            icon = ThirdShareModule.LOGO_IMAGE_PATH;// logo图片
        }
        // The builder is kept and reused. Each share call overwrites every platform's parameters
        // and builds a new panel, which is stored so onRelease can release it.
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        // Each platform gets the same news page URL, tagged with its own source constant by
        // WebUrlConfig.
        mThirdShareBuilder.setWeiboParams(title,
                WebUrlConfig.getNewsWebUrl(newsBean.htmlUrl, WebUrlConfig.SHARE_FROM_WEIBO), icon);

        mThirdShareBuilder.setQQParams(title, content, icon,
                WebUrlConfig.getNewsWebUrl(newsBean.htmlUrl, WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(" ", title, icon,
                WebUrlConfig.getNewsWebUrl(newsBean.htmlUrl, WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(title, content, icon,
                WebUrlConfig.getNewsWebUrl(newsBean.htmlUrl, WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams(title, " ", icon,
                WebUrlConfig.getNewsWebUrl(newsBean.htmlUrl, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS),
                4);
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    private void initData(long newsId) {
        // cancelController is given the previous request, so a reload replaces any request that
        // has not finished yet.
        cancelController(mGetNewsDetailController);
        mGetNewsDetailController = NewsController.getInstance().getNewsVideoInfo(getLoginAccount(), true, newsId,
                new Listener<NewsVideoInfoBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        super.onStart(controller);
                    }

                    @Override
                    public void onCacheComplete(Controller controller, NewsVideoInfoBean result) {
                        // A cached result fills the screen and starts playback before the network
                        // answers. It does not hide the loading view or refresh the list row.
                        mNewsVideoInfoBean = result;
                        setVideoView();
                        setCollectedView(result.isCollected());
                    }

                    @Override
                    public void onNext(Controller controller, NewsVideoInfoBean result) {
                        mNewsVideoInfoBean = result;
                        mLoadingView.setLoading(false);
                        // Only a non-null network result reaches setVideoView below, which reads
                        // mNewsVideoInfoBean.video.
                        if (result != null) {
                            // Rebinds row 0, the info row, so the title and summary show the fresh
                            // bean.
                            mRecyclerAdapter.notifyItemChanged(0);
                            setCollectedView(result.isCollected());
                            setVideoView();
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        ToastUtils.show(getContext(), error.getDetail());
                        // The error toast always shows. The retry view appears only when neither
                        // the cache nor an earlier response has filled the screen, and a retry
                        // reloads the current mNewsId.
                        if (mNewsVideoInfoBean == null) {
                            mLoadingView.setLoading(false);
                            mLoadingView.setLoadFailVisible(true);
                            mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {

                                @Override
                                public void onClickFailView() {
                                    initData(mNewsId);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Called on each data arrival, so playback starts automatically on load, with the same
     * mobile-data check as a thumbnail tap. Without a video, the thumbnail and player are left as
     * they are.
     */
    private void setVideoView() {
        if (mNewsVideoInfoBean.video != null) {
            // The thumbnail is requested as a WebP variant of the stored image URL.
            mVideoThumbView.setImageURI(Uri.parse(ImageDisplayer.getWebPPicUrl(mNewsVideoInfoBean.video.videoThumb)));
            if (NetworkUtils.isMobileConnected(getContext()) && !NewsFragment.isPlayVideoInMobileNet) {
                showPlayTipDialog(mVideoThumbView.getMeasuredWidth(), mVideoThumbView.getMeasuredHeight(),
                        mNewsVideoInfoBean.title, mNewsVideoInfoBean.newsId, mNewsVideoInfoBean.video);
            } else {
                playVideo(mVideoThumbView.getMeasuredWidth(), mVideoThumbView.getMeasuredHeight(),
                        mNewsVideoInfoBean.title, mNewsVideoInfoBean.newsId, mNewsVideoInfoBean.video);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen closes the player and hides the video area, not just pausing it.
        stopPlayVideo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The lock is released at once here, unlike the delayed release in stopPlayVideo. A video
        // that is still playing is paused so onResume can continue it; otherwise the player is
        // torn down.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
        } else {
            stopPlayVideo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a player with a position past 0 is resumed, and only then is the wake lock taken
        // back.
        if (mVideoView.getCurrentPosition() > 0) {
            mVideoView.start();
            if (mWakeLock != null && !mWakeLock.isHeld()) {
                mWakeLock.acquire();
            }
        }
    }

    @Override
    public void onRelease() {
        super.onRelease();
        // The pending collect request and the share panel are released here.
        cancelController(mLastCollectContreller);
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
    }

    @Override
    public void onBackPressed() {
        // While in full screen, back only leaves full screen; a second press closes the screen.
        if (mMediaController.isFullScreen()) {
            mMediaController.setFullScreen(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Rows in order: the info row at position 0, one recommendation block when mRecommendNewsList
     * is non-empty, then the footer. The literal -2, -3 and -1 mark header, footer and unknown
     * positions.
     */
    private class NewsDetailAdapter
            extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, Object, Object, Object> {
        static final int TYPE_INFO = 0;
        static final int TYPE_RECOMMEND = 6;

        private int getWebCount() {
            return 1;
        }

        private int getRecommendCount() {
            return mRecommendNewsList.isEmpty() ? 0 : 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Worked case with an empty list and a footer: the count is 1 + 0 + 1 = 2, position 0
            // is TYPE_INFO and position 1 is the footer. With recommendations, position 1
            // satisfies 1 < 1 + 1 and becomes TYPE_RECOMMEND.
            return isHeaderPosition(position) ? -2
                    : (isFooterPosition(position) ? -3
                            : (position == 0 ? TYPE_INFO
                                    : (position < getWebCount() + getRecommendCount() ? TYPE_RECOMMEND : -1)));
        }

        @Override
        public int getItemCount() {
            // The info row is always counted. The recommendation block counts as one row, however
            // many news items it holds.
            int itemCount = getWebCount() + getRecommendCount();

            if (hasHeader()) {
                itemCount += 1;
            }

            if (hasFooter()) {
                itemCount += 1;
            }
            return itemCount;
        }

        @Override
        protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            // No header view is ever created here; a header would be counted only if one were set.
            return null;
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            // Types other than info and recommend get an empty placeholder view.
            return (viewType == TYPE_INFO
                    ? new VideoInfoHolder(getLayoutInflater().inflate(R.layout.item_news_video_info, mRecyclerView,
                            false))
                    : (viewType == TYPE_RECOMMEND ? new RecommendListViewHolder(getLayoutInflater().inflate(
                            R.layout.item_news_video_recommend, mRecyclerView, false))
                            : (new RecyclerView.ViewHolder(new View(getActivity())) {
                            })));
        }

        @Override
        protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            // The one shared mLoadMoreView is reused as the footer and stretched to full width.
            mLoadMoreView.setLayoutParams(
                    new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new FooterViewHolder(mLoadMoreView);
        }

        @Override
        protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Dispatch goes by holder class rather than position, so the placeholder holder binds
            // nothing.
            if (holder instanceof RecommendListViewHolder) {
                ((RecommendListViewHolder) holder).bindData();
            } else if (holder instanceof VideoInfoHolder) {
                ((VideoInfoHolder) holder).bindData(mNewsVideoInfoBean);
            }

        }

        @Override
        protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {

        }
    }

    /**
     * Shows the title and summary of the loaded video. A null bean, as before loading finishes,
     * leaves the text unchanged.
     */
    private class VideoInfoHolder extends RecyclerView.ViewHolder {
        private TextView mTitle;
        private TextView mInfo;

        public VideoInfoHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.tv_news_title);
            mInfo = (TextView) itemView.findViewById(R.id.tv_news_intro);

        }

        public void bindData(NewsVideoInfoBean bean) {
            if (bean != null) {
                mTitle.setText(bean.title);
                mInfo.setText(bean.summary);
            }
        }
    }

    /**
     * Holds three fixed news slots, each made of a title, review count, picture, time and a
     * clickable root. Slot i is filled from mRecommendNewsList entry i.
     */
    private class RecommendListViewHolder extends RecyclerView.ViewHolder {
        public TextView[] mTvTitle = new TextView[3];
        public TextView[] mTvReviews = new TextView[3];
        public SimpleDraweeView[] mNewsPic = new SimpleDraweeView[3];
        public TextView[] mTvTime = new TextView[3];
        public View[] rootViewArray = new View[3];

        public RecommendListViewHolder(View root) {
            super(root);
            mTvTitle[0] = (TextView) root.findViewById(R.id.tv_news_title);
            mTvTitle[1] = (TextView) root.findViewById(R.id.tv_news_title2);
            mTvTitle[2] = (TextView) root.findViewById(R.id.tv_news_title3);

            mTvReviews[0] = (TextView) root.findViewById(R.id.tv_review_num);
            mTvReviews[1] = (TextView) root.findViewById(R.id.tv_review_num2);
            mTvReviews[2] = (TextView) root.findViewById(R.id.tv_review_num3);

            mNewsPic[0] = (SimpleDraweeView) root.findViewById(R.id.img_pic);
            mNewsPic[1] = (SimpleDraweeView) root.findViewById(R.id.img_pic2);
            mNewsPic[2] = (SimpleDraweeView) root.findViewById(R.id.img_pic3);

            mTvTime[0] = (TextView) root.findViewById(R.id.tv_time);
            mTvTime[1] = (TextView) root.findViewById(R.id.tv_time2);
            mTvTime[2] = (TextView) root.findViewById(R.id.tv_time3);

            rootViewArray[0] = root.findViewById(R.id.news_item_layout);
            // mOnClickListener is already set here: Java runs field initializers after super() and
            // before the rest of the constructor body, whatever their textual position.
            rootViewArray[0].setOnClickListener(mOnClickListener);
            rootViewArray[1] = root.findViewById(R.id.news_item_layout2);
            rootViewArray[1].setOnClickListener(mOnClickListener);
            rootViewArray[2] = root.findViewById(R.id.news_item_layout3);
            rootViewArray[2].setOnClickListener(mOnClickListener);
        }

        public void bindData() {
            // Fills at most three slots and stops at the first null entry. Slots past the list
            // size keep whatever they showed before.
            for (int i = 0; i < mRecommendNewsList.size(); i++) {
                if (i > 2) {
                    break;
                }
                NewsBean mNewsBean = mRecommendNewsList.get(i);
                if (mNewsBean == null) {
                    break;
                }
                mTvTitle[i].setText(mNewsBean.title);
                mTvReviews[i].setText(StringUtils.getFormatNum(mNewsBean.reviewNum));
                // A create time of 0 or less leaves the time text unchanged.
                if (mNewsBean.createTime > 0) {
                    mTvTime[i].setText(TimeUtils.timeFormat(mNewsBean.createTime));
                }
                if (mNewsBean.images != null && !mNewsBean.images.isEmpty()) {
                    mNewsPic[i].setImageURI(Uri.parse(ImageDisplayer.getWebP160PicUrl(mNewsBean.images.get(0))));
                } else {
                    // Without images, the picture is cleared so a recycled view does not keep an
                    // old image.
                    mNewsPic[i].setImageURI((Uri) null);
                }
                // The bean is stored as the tag so the click listener knows which news was tapped.
                rootViewArray[i].setTag(mNewsBean);
            }
        }

        /**
         * A slot never bound has no tag and is ignored. Otherwise playback stops and mNewsId is
         * replaced before reloading, so collect and retry then act on the new news item.
         */
        private OnClickListener mOnClickListener = new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                NewsBean mNewsBean = (NewsBean) v.getTag();
                if (mNewsBean != null) {
                    stopPlayVideo();
                    mNewsId = mNewsBean.newsId;
                    initData(mNewsBean.newsId);
                }
            }
        };
    }

    /**
     * Wraps the footer view unchanged; binding does nothing with it.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
