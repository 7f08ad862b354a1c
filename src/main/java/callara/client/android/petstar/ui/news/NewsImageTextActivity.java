/*
 * Shows an image-text news item as a sideways pager: one page per picture with the news title and
 * a counter, then, once a gallery list has arrived, a last page with other galleries. loadData
 * starts two requests, one for the news and one for the gallery list, and each reply updates
 * shared fields and calls notifyDataSetChanged on the adapter, whose count and pages come from
 * those fields. Swipe-back is switched off so that the pager gets horizontal drags. Tapping a
 * picture toggles the title bar and the bottom bar together, and the comment entry opens the
 * review page of this news.
 */
package callara.client.android.petstar.ui.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.NewsCateNewsBean;
import callara.client.android.library.bean.NewsInfoBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.widget.FixedViewPager;

/**
 * Image-text news (show type 2, /news/imageTextInfo): one page per picture of the news with its
 * title and a page counter, then a last page of the other galleries (/news/picsInfo). Tapping a picture hides or shows the bars.
 * The comment entry shows the news' comment count and opens its comments.
 */
public class NewsImageTextActivity extends NewsBaseActivity {

    /**
     * Read from the launch intent; a missing or non-positive id closes the page before any view is
     * set up.
     */
    private long mNewsId;
    /**
     * Passed on to the recommendation page only.
     */
    private boolean isLaunchFromRecommend;

    private TitleBar mTitleBar;
    private View mBottomLayout;
    private TextView mTitleView;
    private TextView mPageNumberView;
    private TextView mCommentView;
    private FixedViewPager mViewPager;
    private LoadingView mLoadingView;
    private PagesAdapter mPagesAdapter;

    /**
     * Null until the first cached or network result; the adapter, the counter and the error
     * handling all check it.
     */
    private NewsInfoBean mNewsInfoBean;
    /**
     * Set only by a reply with a non-empty list, so an empty reply never adds the last page.
     */
    private NewsCateNewsBean mRecommendBean;
    private Controller mInfoController;
    private Controller mRecommendController;

    public static void launch(Activity activity, long newsId, boolean isLaunchFromRecommend) {
        if (activity != null) {
            Intent intent = new Intent(activity, NewsImageTextActivity.class);
            intent.putExtra("newsId", newsId);
            intent.putExtra("isLaunchFromRecommend", isLaunchFromRecommend);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to -1, so a launch without an id falls into the check below.
        mNewsId = getIntent().getLongExtra("newsId", -1);
        isLaunchFromRecommend = getIntent().getBooleanExtra("isLaunchFromRecommend", false);
        // The return after finish matters: the rest of onCreate would look up views from a layout
        // that was never set.
        if (mNewsId <= 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_news_image_text);
        // The pages are swiped sideways, so the page itself does not close on a drag.
        getSwipeBackLayout().setEnabled(false);
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
        mBottomLayout = findViewById(R.id.bottom_layout);
        mTitleView = (TextView) findViewById(R.id.tv_news_title);
        mPageNumberView = (TextView) findViewById(R.id.page_number);
        mCommentView = (TextView) findViewById(R.id.news_comment);
        mCommentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                NewsReviewActivity.launch(getActivity(), mNewsId);
            }
        });
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mViewPager = (FixedViewPager) findViewById(R.id.view_pager);
        // The adapter starts with a count of 0, since no news data has arrived yet.
        mPagesAdapter = new PagesAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagesAdapter);
        // Keeps the counter and the title in step with the page the user settles on.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refreshPageNumber(position);
            }
        });
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        loadData();
    }

    /**
     * Runs from onPostCreate and again from the retry button; each run cancels the previous
     * request of the same kind first, so only one reply of each kind can still arrive.
     */
    private void loadData() {
        mLoadingView.setLoading(true);
        cancelController(mInfoController);
        // Both the cached answer and the network answer go through showNews, so a cached copy
        // shows at once and is then replaced by fresh data.
        mInfoController = NewsController.getInstance().getNewsImageTextInfo(getLoginAccount(), true, mNewsId, new Listener<NewsInfoBean>() {
            @Override
            public void onCacheComplete(Controller controller, NewsInfoBean result) {
                showNews(result);
            }

            @Override
            public void onNext(Controller controller, NewsInfoBean result) {
                showNews(result);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // The fail view only appears when nothing has been shown; after a cached result, a
                // network error leaves the cached page as it is.
                if (mNewsInfoBean == null && !isDestroyedActivity()) {
                    mLoadingView.setLoadFailVisible(true);
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            // Retry reruns both requests, the gallery list as well.
                            loadData();
                        }
                    });
                }
            }
        });
        cancelController(mRecommendController);
        mRecommendController = NewsController.getInstance().getNewsPicsInfo(getLoginAccount(), mNewsId, 1, 10, new Listener<NewsCateNewsBean>() {
            @Override
            public void onNext(Controller controller, NewsCateNewsBean result) {
                // Null or empty lists are ignored, so a failed or empty gallery list never adds an
                // empty last page.
                if (!isDestroyedActivity() && result != null && result.newsList != null && !result.newsList.isEmpty()) {
                    mRecommendBean = result;
                    mPagesAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void showNews(NewsInfoBean result) {
        // Replies that arrive after the activity was destroyed, or empty ones, are dropped before
        // any view is touched.
        if (isDestroyedActivity() || result == null) {
            return;
        }
        mNewsInfoBean = result;
        mLoadingView.setLoading(false);
        mTitleView.setText(result.title);
        mCommentView.setText(getString(R.string.news_gallery_comments, result.reviewNum));
        mPagesAdapter.notifyDataSetChanged();
        // The counter is refreshed by hand, because onPageSelected does not fire when the data
        // changes under the current page.
        refreshPageNumber(mViewPager.getCurrentItem());
    }

    private int getPictureCount() {
        // Zero before data arrives and when the news has no picture list; the adapter and the
        // counter both count on this.
        return mNewsInfoBean != null && mNewsInfoBean.pictureNews != null ? mNewsInfoBean.pictureNews.size() : 0;
    }

    /**
     * "3/10" on a picture page; the recommendation page shows no counter or title.
     */
    private void refreshPageNumber(int position) {
        // With 10 pictures, position 2 shows "3/10" and the title; position 10 is the
        // recommendation page, so the counter is emptied and the title hidden.
        int count = getPictureCount();
        boolean isPicture = position < count;
        mPageNumberView.setText(isPicture ? (position + 1) + "/" + count : "");
        mTitleView.setVisibility(isPicture ? View.VISIBLE : View.GONE);
    }

    private void toggleBars() {
        // Both bars take the opposite of the title bar's current visibility, so they always stay
        // in step with each other.
        int visibility = mTitleBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        mTitleBar.setVisibility(visibility);
        mBottomLayout.setVisibility(visibility);
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the slide-out animation to match the slide-in used by launch.
        getActivity().overridePendingTransition(R.anim.none_activity, R.anim.slide_activityout);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Cancels both requests so that no reply reaches the views after release.
        cancelController(mInfoController);
        cancelController(mRecommendController);
    }

    private class PagesAdapter extends FragmentStatePagerAdapter {

        PagesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // One extra page for recommendations, but only when there are pictures: 10 pictures
            // plus a gallery list give 11 pages, while 0 pictures give 0 pages even if a gallery
            // list arrived.
            int count = getPictureCount();
            return count > 0 && mRecommendBean != null ? count + 1 : count;
        }

        @Override
        public Fragment getItem(int position) {
            // Each picture page gets a tap listener that toggles the bars of this activity.
            if (position < getPictureCount()) {
                NewsImageTextDetailFragment fragment = NewsImageTextDetailFragment.newInstance(mNewsInfoBean.pictureNews.get(position));
                fragment.setOnClickPictureListener(new OnClickPictureListener() {
                    @Override
                    public void onClick() {
                        toggleBars();
                    }
                });
                return fragment;
            }
            // Reached only at position == picture count, which getCount allows only when
            // mRecommendBean is set.
            return NewsRecommendImagesFragment.getInstance(mRecommendBean, isLaunchFromRecommend);
        }

        @Override
        public int getItemPosition(Object object) {
            // The counts change when the news or its recommendations arrive.
            return POSITION_NONE;
        }
    }
}
