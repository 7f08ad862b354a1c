/*
 * Builds the header of a video detail list: the video title and intro, an optional no-data tip,
 * and up to three related-news slots with a more link. Callers store state through
 * setNewsVideoBean, setRecommendNewsList, isShowNoDataTip, setIsShowMoreView and the public
 * mPlayNewsId. onUpdateViews then pushes that state into the views that onBindViews looked up. A
 * slot click reaches the abstract onClickRecommendNews with the NewsBean kept in that slot's view
 * tag, and a click on the more link reaches onClickMore.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.bean.NewsVideoInfoBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.Helper;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.TimeUtils;

import java.util.List;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class NewsVideoDetailHeadItem extends AdapterHeadItem {
    private List<NewsBean> mRecommendNewsList;
    public TextView mTitle;
    public TextView mInfo;

    /**
     * These are parallel arrays indexed by slot 0 to 2: the title, review count, time, picture,
     * playing label, slot root and divider at one index all belong to the same recommendation.
     */
    public TextView[] mTvTitle;
    public TextView[] mTvReviews;
    public TextView[] mTvTime;
    public TextView mRecommendHeadText;
    public View mLayoutRecommend;
    public SimpleDraweeView [] mNewsPic;
    public View mLayoutNoData;
    public TextView [] mTvPlayingStatus;
    /**
     * News id of the video now playing; a recommendation with this id gets the playing label and
     * the highlight title colour. bindRecommendNewsData reads it, so it must be set before an
     * update for the change to show.
     */
    public long mPlayNewsId;
    public View [] rootViewArray;
    public View moreView;

    private NewsVideoInfoBean mNewsVideoInfoBean;

    private TextView noDataText;

    private boolean isShowNoDataView = false;
    private boolean isShowMoreView = false;
    public View [] lineViews;
    public NewsVideoDetailHeadItem(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_news_video_info;
    }

    @Override
    public void onBindViews(View root) {
        mTitle = (TextView) root.findViewById(R.id.tv_video_title);
        mInfo = (TextView) root.findViewById(R.id.tv_video_intro);
        mLayoutRecommend = root.findViewById(R.id.layout_news_video_recommend);
        mTvTitle = new TextView[3];
        mTvTitle[0] = (TextView) root.findViewById(R.id.tv_news_title);
        mTvTitle[1] = (TextView) root.findViewById(R.id.tv_news_title2);
        mTvTitle[2] = (TextView) root.findViewById(R.id.tv_news_title3);

        mTvReviews = new TextView[3];
        mTvReviews[0] = (TextView) root.findViewById(R.id.tv_review_num);
        mTvReviews[1] = (TextView) root.findViewById(R.id.tv_review_num2);
        mTvReviews[2] = (TextView) root.findViewById(R.id.tv_review_num3);

        mNewsPic = new SimpleDraweeView[3];
        mNewsPic[0] = (SimpleDraweeView) root.findViewById(R.id.img_pic);
        mNewsPic[1] = (SimpleDraweeView) root.findViewById(R.id.img_pic2);
        mNewsPic[2] = (SimpleDraweeView) root.findViewById(R.id.img_pic3);

        mTvTime = new TextView[3];
        mTvTime[0] = (TextView) root.findViewById(R.id.tv_time);
        mTvTime[1] = (TextView) root.findViewById(R.id.tv_time2);
        mTvTime[2] = (TextView) root.findViewById(R.id.tv_time3);

        mTvPlayingStatus = new TextView[3];
        mTvPlayingStatus[0] = (TextView) root.findViewById(R.id.tv_playing_status);
        mTvPlayingStatus[1] = (TextView) root.findViewById(R.id.tv_playing_status2);
        mTvPlayingStatus[2] = (TextView) root.findViewById(R.id.tv_playing_status3);

        rootViewArray = new View[3];
        rootViewArray[0] = root.findViewById(R.id.news_item_layout);
        rootViewArray[1] = root.findViewById(R.id.news_item_layout2);
        rootViewArray[2] = root.findViewById(R.id.news_item_layout3);
        mLayoutNoData = root.findViewById(R.id.layout_no_data);
        moreView = root.findViewById(R.id.tv_more);
        mRecommendHeadText = (TextView) root.findViewById(R.id.tv_recommend_title);
        noDataText = (TextView) root.findViewById(R.id.tv_no_data);

        lineViews = new View[3];
        lineViews[0] = root.findViewById(R.id.line_one);
        lineViews[1] = root.findViewById(R.id.line_two);
        lineViews[2] = root.findViewById(R.id.line_three);
    }

    /**
     * The three slot roots and the more link share one listener, which tells them apart by view
     * id.
     */
    @Override
    public void onSetViews() {
        if (rootViewArray != null) {
            rootViewArray[0].setOnClickListener(mOnClickListener);
            rootViewArray[1].setOnClickListener(mOnClickListener);
            rootViewArray[2].setOnClickListener(mOnClickListener);
            moreView.setOnClickListener(mOnClickListener);
            noDataText.setTypeface(Helper.getCustomTypeface(BaseApplication.app));
        }
    }

    /**
     * The no-data tip is refreshed only through bindVideoInfoData, so without a video bean the tip
     * keeps its previous visibility. A null or empty recommendation list hides the whole
     * recommendation block and skips bindRecommendNewsData.
     */
    @Override
    public void onUpdateViews() {
        if (mNewsVideoInfoBean != null) {
            bindVideoInfoData(mNewsVideoInfoBean);
        }

        if (mRecommendNewsList != null && !mRecommendNewsList.isEmpty()) {
            mLayoutRecommend.setVisibility(View.VISIBLE);
            bindRecommendNewsData(mRecommendNewsList);
        } else {
            mLayoutRecommend.setVisibility(View.GONE);
        }
    }

    private void bindVideoInfoData(NewsVideoInfoBean bean) {
        if (bean != null) {
            if (mTitle != null) {
                mTitle.setText(bean.title);
            }

            if (mInfo != null && bean.video != null) {
                mInfo.setText(bean.video.videoContent);
            }

            setNoDataViewVisible();
        }
    }

    /**
     * The heading depends on the stored video bean, not on the list passed in: videoType 2 selects
     * old_videos, and any other type, or a missing bean or video, selects relation_recommend.
     */
    public void bindRecommendNewsData(List<NewsBean> recommendNewsList) {
        moreView.setVisibility(isShowMoreView ? View.VISIBLE : View.GONE);
        if(mNewsVideoInfoBean != null && mNewsVideoInfoBean.video != null && mNewsVideoInfoBean.video.videoType == 2) {
            mRecommendHeadText.setText(BaseApplication.app.getString(R.string.old_videos));
        } else {
            mRecommendHeadText.setText(BaseApplication.app.getString(R.string.relation_recommend));
        }
        // Every slot is first hidden and its tag cleared, so slots past the end of the list stay
        // hidden and hold no stale NewsBean for the click listener. Example: with 2 items, slot 2
        // stays hidden; with 5 items, slots 0 to 2 are filled and the loop returns at i = 3.
        for (int i = 0; i < rootViewArray.length; i++) {
            rootViewArray[i].setVisibility(View.GONE);
            lineViews[i].setVisibility(View.GONE);
            rootViewArray[i].setTag(null);
        }
        // Only three recommendation slots exist in the layout
        for (int i = 0; i < recommendNewsList.size() ; i++) {
            if (i > 2) {
                return;
            }
            NewsBean newsBean = recommendNewsList.get(i);
            if (newsBean != null) {

                // The label and colour are set in both branches, so a slot reused for another item
                // does not keep an old playing highlight.
                if (newsBean.newsId == mPlayNewsId) {
                    mTvPlayingStatus[i].setVisibility(View.VISIBLE);
                    mTvTitle[i].setTextColor(BaseApplication.app.getResources().getColor(R.color.c507daf));
                } else {
                    mTvPlayingStatus[i].setVisibility(View.GONE);
                    mTvTitle[i].setTextColor(BaseApplication.app.getResources().getColor(R.color.black));
                }
                rootViewArray[i].setVisibility(View.VISIBLE);
                lineViews[i].setVisibility(View.VISIBLE);
                mTvTitle[i].setText(newsBean.title);
                mTvReviews[i].setText(StringUtils.getFormatNum(newsBean.reviewNum));
                // A createTime of zero or less leaves the time text as it was.
                if (newsBean.createTime > 0) {
                    mTvTime[i].setText(TimeUtils.timeFormat(newsBean.createTime));
                }
                if (newsBean.images != null && !newsBean.images.isEmpty()) {
                    // The first image is loaded from a 160-size WebP URL; with no images the
                    // picture is cleared with a null Uri.
                    mNewsPic[i].setImageURI(Uri.parse(ImageDisplayer.getWebP160PicUrl(newsBean.images.get(0))));
                } else {
                    mNewsPic[i].setImageURI((Uri) null);
                }

                // The click listener casts this tag back to NewsBean, so every shown slot must
                // have it set.
                rootViewArray[i].setTag(newsBean);
            } else {
                // A null entry stops filling, leaving this and later slots hidden.
                return;
            }

        }
    }

    /**
     * Applies isShowNoDataView to the tip; only bindVideoInfoData calls it.
     */
    private void setNoDataViewVisible() {
        if (mLayoutNoData != null) {
            mLayoutNoData.setVisibility(isShowNoDataView ? View.VISIBLE : View.GONE);
        }
    }

    public void setNewsVideoBean(NewsVideoInfoBean newsVideoBean) {
        mNewsVideoInfoBean = newsVideoBean;
    }

    public void setRecommendNewsList(List<NewsBean> recommendNewsList) {
        mRecommendNewsList = recommendNewsList;
    }

    /**
     * Only stores the flag; it reaches the view on the next onUpdateViews that has a video bean.
     */
    public void isShowNoDataTip(boolean isShow) {
        this.isShowNoDataView = isShow;
    }

    /**
     * Only stores the flag; bindRecommendNewsData applies it to the more link.
     */
    public void setIsShowMoreView(boolean isNeedShowMore){
        isShowMoreView = isNeedShowMore;
    }
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {

            // Any clicked view other than the more link is a slot root, whose tag holds the
            // NewsBean set in bindRecommendNewsData.
            if (v.getId() == R.id.tv_more) {
                onClickMore();
            } else {
                NewsBean newsBean = (NewsBean) v.getTag();

                onClickRecommendNews(newsBean);
            }
        }
    };

    /**
     * Subclasses decide what happens when a related news item or the more link is opened.
     */
    public abstract void onClickRecommendNews(NewsBean newsBean);
    public abstract void onClickMore();
}
