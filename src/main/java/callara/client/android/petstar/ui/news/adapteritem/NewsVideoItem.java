/*
 * Shows one video news entry in a list: title, review count and creation time. When the bean has
 * video data it also shows the duration, play count, thumbnail and an optional category tag. Views
 * are found and wired once in onBindViews and onSetViews, and onUpdateViews refills them for each
 * bound NewsBean. Taps on share, reviews and the thumbnail go to the abstract onClickShare,
 * onClickComment and onClickVideo. Taps on the whole row go to onClickItem, which is empty here.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.bean.NewsBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.TimeUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class NewsVideoItem extends AdapterItem<NewsBean> {

    public TextView mTvTitle;
    public View videoLayout;
    public SimpleDraweeView mVideo;
    public TextView mTvVideoDuration;
    public TextView mTvShare;
    public TextView mTvReviews;
    public TextView mTvNewsTag;
    public TextView mTvCreateTime;
    public TextView mTvWatchTimes;

    @Override
    public int getLayoutResId() {
        return R.layout.item_news_video;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);

        mTvTitle = (TextView) root.findViewById(R.id.tv_news_title);
        videoLayout = root.findViewById(R.id.layout_video);
        mVideo = (SimpleDraweeView) root.findViewById(R.id.img_video);
        // Width-to-height ratio of 1.8, so a thumbnail 360 px wide is drawn 200 px tall.
        mVideo.setAspectRatio(1.8f);
        mTvVideoDuration = (TextView) root.findViewById(R.id.tv_video_duration);
        mTvWatchTimes = (TextView) root.findViewById(R.id.tv_video_watch_counts);
        mTvShare = (TextView) root.findViewById(R.id.tv_share);
        mTvReviews = (TextView) root.findViewById(R.id.tv_review_num);
        mTvNewsTag = (TextView) root.findViewById(R.id.tv_news_tag);
        mTvCreateTime = (TextView) root.findViewById(R.id.tv_video_time);

        // The share, review and thumbnail views share one listener, which dispatches by view
        // identity.
        mTvShare.setOnClickListener(mOnClickListener);
        mTvReviews.setOnClickListener(mOnClickListener);
        mVideo.setOnClickListener(mOnClickListener);

        // The title colour comes from the current skin by key and is set once at bind time rather
        // than for each item.
        mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_title_txt", R.color.skin_news_title_txt));
    }

    @Override
    public void onUpdateViews(NewsBean model, int position) {
        super.onUpdateViews(model, position);

        mTvTitle.setText(model.title);
        mTvReviews.setText(StringUtils.getFormatNum(model.reviewNum));
        mTvCreateTime.setText(TimeUtils.timeFormat(model.createTime));

        // Without video data only the tag is hidden; the duration, play count and thumbnail keep
        // their previous content.
        if(model.video != null) {
            mTvVideoDuration.setText(TimeUtils.getPlayTime(model.video.videoTime));
            mTvWatchTimes.setText(StringUtils.getFormatNum(model.video.videoPlayTimes));
            mVideo.setImageURI(Uri.parse(ImageDisplayer.getWebPPicUrl(model.video.videoThumb)));
            // The category tag is shown, holding the bean's categoryName, only when videoType is
            // 2.
            if (model.video.videoType == 2) {
                mTvNewsTag.setVisibility(View.VISIBLE);
                mTvNewsTag.setText(model.categoryName);
            } else {
                mTvNewsTag.setVisibility(View.GONE);
            }
        } else {
            mTvNewsTag.setVisibility(View.GONE);
        }
    }

    /**
     * model and position are read when the click fires, so the callbacks get the item bound most
     * recently, not the one bound when the listener was created.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            if (v == mTvShare) {
                onClickShare(model, position);
            } else if (v == mTvReviews) {
                onClickComment(model, position);
            } else if (v == mVideo) {
                onClickVideo(model, position);
            }
        }
    };

    @Override
    public void onSetViews() {
        root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                onClickItem(model, position);
            }
        });
        // Returns false, so the long press is reported as not consumed.
        root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickItem(model, position);
                return false;
            }
        });
    }

    @Override
    public void onClickItem(NewsBean model, int position) {

    }

    @Override
    public void onLongClickItem(NewsBean model, int position) {

    }

    /**
     * Subclasses supply the share, comment and play actions.
     */
    public abstract void onClickShare(NewsBean model, int position);
    public abstract void onClickComment(NewsBean model, int position);
    public abstract void onClickVideo(NewsBean model, int position);
}
