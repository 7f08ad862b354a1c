/*
 * Builds the category pages from the tag view's load callbacks and keeps the tag bar and the pager
 * on the same position both ways: a tag click moves the pager, and a page change reselects the
 * tag. Category edits come back by two routes. One is a NewsCatesUpdateEvent on the common event
 * bus, registered in onPostCreate and unregistered in onRelease; the other is an activity result
 * naming a category to switch to. A single player layout serves all pages: playVideo places it
 * from a list item's position, and the scroll and refresh listeners given to the lists keep its
 * translation in step.
 */
package callara.client.android.petstar.ui.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import callara.client.android.library.bean.NewsCatesBean;
import callara.client.android.library.bean.NewsVideoBean;
import callara.client.android.library.http.bean.NewsCatesListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.NewsCatesUpdateEvent;
import callara.client.android.petstar.ui.news.NewsCategoryActivity;
import callara.client.android.petstar.ui.news.NewsListFragment;
import callara.client.android.petstar.ui.news.NewsSearchActivity;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.publicview.NewsHorizonTagView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;

/**
 * The news tab, also shown alone by NewsActivity (with a back button): the bar of the user's news
 * categories over a pager of their lists (NewsListFragment), search from the title bar and the
 * categories' editing from the bar's add button. The lists find it by the tag "news"; it plays a
 * list's video in place: the player is laid over the list item and follows the list's scrolling
 * and pulling until it leaves the screen.
 */
public class NewsFragment extends PetstarFragment {

    /** Set once the user agreed to play videos over mobile data; asked no more afterwards. */
    public static boolean isPlayVideoInMobileNet = false;

    /**
     * Argument key read in onViewCreated; newInstance(true) shows a back button that finishes the
     * host activity.
     */
    private static final String ARG_SHOW_BACK = "showBack";
    /**
     * Request code for NewsCategoryActivity; onActivityResult acts only on results with this code.
     */
    private static final int REQUEST_CATEGORY = 1;

    private NewsHorizonTagView mTagView;
    private ViewPager mViewPager;
    private CatesPagerAdapter mPagerAdapter;
    private LoadingView mLoadingView;

    private FrameLayout mVideoLayout;
    private VideoView mVideoView;
    /**
     * Id of the news whose video is in the player, or 0 when there is none. stopPlayVideo does
     * nothing while it is 0 and resets it to 0 only when it also hides the player.
     */
    private long mPlayingNewsId;
    /** Where the player sits, before the pull of the refresh view is added. */
    private float mVideoY;
    /**
     * The refresh view's current pull offset. It is kept apart from mVideoY because the refresh
     * listener reports the whole offset, which replaces this value, while the list's onScrolled
     * reports changes that are subtracted from mVideoY.
     */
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
        return inflater.inflate(R.layout.fragment_main_news, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TitleBar titleBar = (TitleBar) view.findViewById(R.id.titleBar);
        titleBar.setTitleView(PetStringUtil.getString(R.string.main_tab_news));
        titleBar.setRightView(PetStringUtil.getString(R.string.news_search));
        titleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                NewsSearchActivity.launch(getActivity());
            }
        });
        // Without arguments, or with showBack false, as when this is a main tab, no back button is
        // shown.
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
        mLoadingView = (LoadingView) view.findViewById(R.id.loadingView);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        mPagerAdapter = new CatesPagerAdapter();
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The player sits over an item of the list that was showing, so changing page
                // stops and hides the video.
                stopPlayVideo(true);
                // Keeps the tag bar on the page the user swiped to; tag clicks go the other way
                // through onClickItem.
                mTagView.selColumnChange(position, mTagView.getItem(position));
            }
        });
        mTagView = (NewsHorizonTagView) view.findViewById(R.id.news_tag_view);
        mTagView.setOnClickItem(new NewsHorizonTagView.OnTagViewChange() {
            @Override
            public void onClickItem(int position, NewsCatesBean model) {
                // With smoothScroll false the pager jumps straight to the page; onPageSelected
                // still fires, which stops any video and reselects the tag.
                mViewPager.setCurrentItem(position, false);
            }

            @Override
            public void onClickAddTag(int currColumnId, NewsCatesListBean catesListBean) {
                // This fragment is passed as the caller, so the editing screen's result returns to
                // onActivityResult under REQUEST_CATEGORY.
                NewsCategoryActivity.launch(NewsFragment.this, currColumnId, catesListBean, REQUEST_CATEGORY);
            }

            @Override
            public void onCacheComplete(List<NewsCatesBean> catesList) {
                // Both the cached and the fresh category list rebuild the pages and select
                // position 0. A network result arriving after a cached one therefore resets the
                // selection to the first category.
                showCates(catesList, 0);
            }

            @Override
            public void onNext(List<NewsCatesBean> catesList) {
                showCates(catesList, 0);
            }

            @Override
            public void onLoadTagError() {
                mLoadingView.setLoadFailVisible(true);
                // A new retry listener is set on each failure; a tap shows loading again and
                // reloads the tags.
                mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                    @Override
                    public void onClickFailView() {
                        mLoadingView.setLoading(true);
                        mTagView.loadTagData();
                    }
                });
            }

            @Override
            public void onLoadTagCacheFail() {
                // No cached categories are available, so the loading state is shown instead.
                mLoadingView.setLoading(true);
            }
        });
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // Needed for onEventMainThread to receive category updates; unregistered in onRelease.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // The tag view decides whether its categories need loading.
        mTagView.onCheckData();
    }

    /** Shows a list page for each category, the one at position selected. */
    private void showCates(List<NewsCatesBean> catesList, int position) {
        mLoadingView.setLoading(false);
        // Every page is rebuilt because getItemPosition returns POSITION_NONE; the tag is then
        // read from the updated tag view at the chosen position.
        mPagerAdapter.setCates(catesList);
        mViewPager.setCurrentItem(position, false);
        mTagView.selColumnChange(position, mTagView.getItem(position));
    }

    /** The categories the user kept, in his order; the one shown stays selected when it is kept. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NewsCatesUpdateEvent event) {
        // A missing or empty list is ignored and the current pages stay. resetData returns the
        // position to select, and showCates applies it to both the pager and the tags.
        if (event.newsCatesListBean != null && event.newsCatesListBean.defaultList != null
                && !event.newsCatesListBean.defaultList.isEmpty()) {
            showCates(event.newsCatesListBean.defaultList, mTagView.resetData(event.newsCatesListBean.defaultList));
        }
    }

    /** The category picked on the editing screen is shown. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CATEGORY && resultCode == NewsCategoryActivity.RESULT_CODE_SWITCH && data != null) {
            // Defaults to 0 when the extra is missing. The loop selects every matching category in
            // turn, so if ids repeat, the last match stays selected.
            long categoryId = data.getLongExtra(NewsCategoryActivity.RESULT_CODE_CATEGORY_ID, 0);
            for (int i = 0; i < mTagView.getCount(); i++) {
                if (mTagView.getItem(i).categoryId == categoryId) {
                    mViewPager.setCurrentItem(i, false);
                    mTagView.selColumnChange(i, mTagView.getItem(i));
                }
            }
        }
    }

    /** One list page per category; a new set of categories makes new pages. */
    private class CatesPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * The adapter's own list; setCates copies the given categories into it, so later changes
         * to the caller's list reach the pager only through another setCates.
         */
        private final List<NewsCatesBean> mCates = new ArrayList<>();

        CatesPagerAdapter() {
            super(getChildFragmentManager());
        }

        void setCates(List<NewsCatesBean> cates) {
            mCates.clear();
            mCates.addAll(cates);
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            // Called when the pager needs a page it does not hold; each page is a NewsListFragment
            // for its category.
            return NewsListFragment.getInstance(mCates.get(position));
        }

        @Override
        public int getCount() {
            return mCates.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mCates.get(position).categoryName;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE for every page makes notifyDataSetChanged in setCates destroy and
            // recreate all pages. A reordered category list therefore never leaves an old list
            // fragment at a position.
            return POSITION_NONE;
        }
    }

    /**
     * Plays a news video over its list item: y is the item's top within this fragment's content,
     * width and height its size.
     */
    public void playVideo(int y, int width, int height, String title, long newsId, NewsVideoBean video) {
        // Returns early before onViewCreated has found the player, or when there is no video.
        if (mVideoLayout == null || video == null) {
            return;
        }
        // Stops the current video without hiding the player, which is reused at once;
        // mPlayingNewsId is then overwritten.
        stopPlayVideo(false);
        mPlayingNewsId = newsId;
        // The player takes the item's size and place: an item 1080 by 608 at y 300 gets a 1080 by
        // 608 player shifted 300 pixels down.
        mVideoLayout.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        mVideoY = y;
        // A new video starts with no pull offset, so its position is y alone until the refresh
        // view reports a pull.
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
        // Does nothing before the view exists or while no video is playing.
        if (mVideoView == null || mPlayingNewsId == 0) {
            return;
        }
        mVideoView.stopPlayback();
        // Without hide, the player stays visible with its stopped video and mPlayingNewsId keeps
        // its value, so a later call can still hide it.
        if (hide) {
            mVideoLayout.setVisibility(View.GONE);
            mPlayingNewsId = 0;
        }
    }

    /** True when back only closed the playing video. */
    public boolean onBackPressed() {
        // Back closes a visible player and nothing else here; on false this fragment has done
        // nothing.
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
                // dy is positive when the list's content moves up, and the player moves with it:
                // scrolling by 200 pixels moves a player at 300 to 100.
                mVideoY -= dy;
                placeVideo();
                View parent = (View) mVideoLayout.getParent();
                // Stops once the player is wholly above the parent's top or begins below its
                // bottom; with height 608, a player at mVideoY -700 is out of sight. Only mVideoY
                // is tested, without the pull offset.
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
                // The reported offset replaces the last one rather than adding to it.
                mPullDy = dy;
                placeVideo();
            }
        };
    }

    private void placeVideo() {
        if (mVideoLayout != null) {
            // The final place is the scrolled position plus the pull: mVideoY 100 with a pull of
            // 150 puts the player at 250.
            mVideoLayout.setTranslationY(mVideoY + mPullDy);
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Ends the event subscription started in onPostCreate, then releases the tag view and
        // hides the player, which also clears mPlayingNewsId.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        if (mTagView != null) {
            mTagView.release();
        }
        stopPlayVideo(true);
    }
}
