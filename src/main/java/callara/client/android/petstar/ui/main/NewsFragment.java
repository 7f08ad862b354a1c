package callara.client.android.petstar.ui.main;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import callara.client.android.library.bean.NewsVideoBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;

/**
 * The news tab, also shown alone by NewsActivity (with a back button). It hosts the news lists,
 * which find it by the tag "news", and plays a list's video in place: the player is laid over
 * the list item and follows the list's scrolling and pulling until it leaves the screen.
 */
public class NewsFragment extends PetstarFragment {

    /** Set once the user agreed to play videos over mobile data; asked no more afterwards. */
    public static boolean isPlayVideoInMobileNet = false;

    private static final String ARG_SHOW_BACK = "showBack";

    private FrameLayout mVideoLayout;
    private VideoView mVideoView;
    private long mPlayingNewsId;
    /** Where the player sits, before the pull of the refresh view is added. */
    private float mVideoY;
    private int mPullDy;

    public static NewsFragment newInstance(boolean showBack) {
        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_BACK, showBack);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TitleBar titleBar = (TitleBar) view.findViewById(R.id.titleBar);
        titleBar.setTitleView(PetStringUtil.getString(R.string.main_tab_news));
        titleBar.setRightViewIsGone();
        if (getArguments() != null && getArguments().getBoolean(ARG_SHOW_BACK)) {
            titleBar.setLeftViewIsBack();
            titleBar.setLeftViewOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    getActivity().finish();
                }
            });
        } else {
            titleBar.setLeftViewIsGone();
        }
        mVideoLayout = (FrameLayout) view.findViewById(R.id.video_layout);
        mVideoView = (VideoView) view.findViewById(R.id.video_view);
    }

    /**
     * Plays a news video over its list item: y is the item's top within this fragment's content,
     * width and height its size.
     */
    public void playVideo(int y, int width, int height, String title, long newsId, NewsVideoBean video) {
        if (mVideoLayout == null || video == null) {
            return;
        }
        stopPlayVideo(false);
        mPlayingNewsId = newsId;
        mVideoLayout.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        mVideoY = y;
        mPullDy = 0;
        mVideoLayout.setTranslationY(y);
        mVideoLayout.setContentDescription(title);
        mVideoLayout.setVisibility(View.VISIBLE);
        mVideoView.setVideoURI(Uri.parse(video.videoUrl));
        mVideoView.start();
    }

    /**
     * Stops the video; hide also takes the player off the screen (when the list it belongs to
     * is cleared or left).
     */
    public void stopPlayVideo(boolean hide) {
        if (mVideoView == null || mPlayingNewsId == 0) {
            return;
        }
        mVideoView.stopPlayback();
        if (hide) {
            mVideoLayout.setVisibility(View.GONE);
            mPlayingNewsId = 0;
        }
    }

    /** True when back only closed the playing video. */
    public boolean onBackPressed() {
        if (mVideoLayout != null && mVideoLayout.getVisibility() == View.VISIBLE) {
            stopPlayVideo(true);
            return true;
        }
        return false;
    }

    /** Moves the player with a list; once it has scrolled out of sight the video stops. */
    public RecyclerView.OnScrollListener getOnScrollerListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (mVideoLayout == null || mVideoLayout.getVisibility() != View.VISIBLE) {
                    return;
                }
                mVideoY -= dy;
                placeVideo();
                View parent = (View) mVideoLayout.getParent();
                if (mVideoY + mVideoLayout.getHeight() < 0 || mVideoY > parent.getHeight()) {
                    stopPlayVideo(true);
                }
            }
        };
    }

    /** Moves the player with a list's pull-to-refresh. */
    public PullToRefreshView.OnRefreshScrollListener getOnRefreshScrollListener() {
        return new PullToRefreshView.OnRefreshScrollListener() {
            @Override
            public void onScrolled(PullToRefreshView pullToRefreshView, int dy) {
                mPullDy = dy;
                placeVideo();
            }
        };
    }

    private void placeVideo() {
        if (mVideoLayout != null) {
            mVideoLayout.setTranslationY(mVideoY + mPullDy);
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        stopPlayVideo(true);
    }
}
