/*
 * Shows a vertical list of recommended image news taken from a category bean passed in the
 * fragment arguments. The factory method stores the bean and a launch flag in a Bundle, and
 * onActivityCreated reads them back and loads the list into the adapter built in onViewCreated.
 * The adapter picks a gallery or big-image row from each item's show fields. Tapping a row marks
 * the news as read and opens its detail screen, closing the host activity when the launch flag is
 * set.
 */
package callara.client.android.petstar.ui.news;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.bean.NewsCateNewsBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.news.adapteritem.NewsRecommendBigImageItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsRecommendGalleryItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.stickyrecyclerview.DividerDecoration2;

import java.util.ArrayList;
import java.util.List;

public class NewsRecommendImagesFragment extends PetstarFragment {
    private RecyclerView mRecycleView;
    private NewsListAdapter mNewsAdapter;
    /**
     * One list instance is shared with the adapter, which is built over it, so refilling it here
     * is what the adapter then shows.
     */
    private final List<NewsBean> mRecommendNewsList = new ArrayList<>();
    private NewsCateNewsBean newsCateNewsBean;
    /**
     * Read from the arguments, and checked in both click handlers to decide whether the host
     * activity finishes after opening a news item.
     */
    private boolean isLaunchFromRecommend = false;

    /**
     * The keys written here must match the ones read in onActivityCreated, or the bean comes back
     * null and the list stays empty.
     */
    public static NewsRecommendImagesFragment getInstance(NewsCateNewsBean newsCateNewsBean, boolean isLaunchFromRecommend) {
        NewsRecommendImagesFragment fragment = new NewsRecommendImagesFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("newsCateNewsBean", newsCateNewsBean);
        bundle.putBoolean("isLaunchFromRecommend", isLaunchFromRecommend);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root view gets no layout params from the container.
        return inflater.inflate(R.layout.fragment_news_recommed_images, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecycleView = (RecyclerView) view.findViewById(R.id.recycle_view);
        mRecycleView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecycleView.setHasFixedSize(true);
        mRecycleView.addItemDecoration(new DividerDecoration2(getContext(), 20, getResources().getColor(R.color.transparent)));
        // The adapter holds the field list itself, so later changes to mRecommendNewsList reach it
        // through setData.
        mNewsAdapter = new NewsListAdapter(mRecommendNewsList);
        mRecycleView.setAdapter(mNewsAdapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onViewCreated, so mRecycleView and mNewsAdapter already exist when the
        // data is loaded here.
        newsCateNewsBean = (NewsCateNewsBean) getArguments().getSerializable("newsCateNewsBean");
        isLaunchFromRecommend = getArguments().getBoolean("isLaunchFromRecommend", false);
        // A null bean, a null newsList or an empty newsList leaves the list as it was, so the
        // adapter keeps showing no rows.
        if (newsCateNewsBean != null && newsCateNewsBean.newsList != null && !newsCateNewsBean.newsList.isEmpty()) {
            // Clearing first keeps entries from piling up as duplicates if this method runs again
            // on the same instance.
            mRecommendNewsList.clear();
            mRecommendNewsList.addAll(newsCateNewsBean.newsList);
            mNewsAdapter.setData(mRecommendNewsList);
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
    }

    public class NewsListAdapter extends CommonRcvAdapter<NewsBean> {
        /**
         * 1图库
         */
        public static final int TYPE_IMAGE_GALLERY = 1;
        /**
         * 2大图
         */
        public static final int TYPE_IMAGE_BIG = 2;

        protected NewsListAdapter(List<NewsBean> data) {
            super(data);
        }

        @Override
        public int getItemType(int position, NewsBean newsBean) {
            // For example, a multi-image-text item whose showMode is PIC_SHOW_MODE_BIG maps to 2
            // (big image), any other showMode maps to 1 (gallery), and other show types fall back
            // to the base adapter.
            if (newsBean.showType == NewsBean.TYPE_MULTI_IMAGE_TEXT) {
                if (newsBean.showMode != NewsBean.PIC_SHOW_MODE_BIG) {
                    return TYPE_IMAGE_GALLERY;
                }
                return TYPE_IMAGE_BIG;
            } else {
                return super.getItemType(position, newsBean);
            }
        }

        @Override
        public AdapterItem<NewsBean> onCreateItem(int viewType) {
            // A view type other than 1 or 2 reaches the default branch and returns null.
            AdapterItem item = null;
            switch (viewType) {
                case TYPE_IMAGE_GALLERY: {
                    item = new NewsRecommendGalleryItem(){
                        @Override
                        public void onClickItem(NewsBean model, int position) {
                            // Only the gallery row sends the recommend-click statistics event; the
                            // big-image handler below skips it.
                            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.NEWS_CLICK_RECOMMEND));
                            // The news is marked as read before the detail screen opens.
                            NewsController.addReadedNews(model.newsId);
                            NewsImageTextActivity.launch(getActivity(), model.newsId, true);
                            //从推荐进入时关闭当前页面
                            if(isLaunchFromRecommend){
                                // The finish comes after the launch call, so the detail screen has
                                // already been started when this activity closes.
                                getActivity().finish();
                            }
                        }
                    };
                    break;
                }
                case TYPE_IMAGE_BIG: {
                    item = new NewsRecommendBigImageItem(){
                        @Override
                        public void onClickItem(NewsBean model, int position) {
                            // Same flow as the gallery handler, without the statistics event.
                            NewsController.addReadedNews(model.newsId);
                            NewsImageTextActivity.launch(getActivity(), model.newsId,true);
                            //从推荐进入时关闭当前页面
                            if(isLaunchFromRecommend){
                                getActivity().finish();
                            }
                        }
                    };
                    break;
                }
                default:
                    break;
            }
            return item;
        }
    }
}
