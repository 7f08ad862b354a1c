/*
 * Renders a video news entry in picture-and-text form. It shows the title coloured by read state,
 * the summary, review count, time and first image, and a play count only when the bean carries
 * video data. Views are looked up once in onBindViews, and onUpdateViews refreshes them for each
 * bound NewsBean. onSetViews forwards row taps and long presses to onClickItem and
 * onLongClickItem, which do nothing unless overridden.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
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

public class NewsVideoTextItem extends AdapterItem<NewsBean> {

    public TextView mTvTitle;

    public SimpleDraweeView mNewsPic;
    public TextView mTvReviews;
    public TextView mTvSummary;
    public TextView mTvTime;
    public TextView mTvCount;
    public ImageView imgIconVideo;

    @Override
    public int getLayoutResId() {
        return R.layout.item_news_pic_text;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);

        mTvTitle = (TextView) root.findViewById(R.id.tv_news_title);
        mTvReviews = (TextView) root.findViewById(R.id.tv_review_num);
        mNewsPic = (SimpleDraweeView) root.findViewById(R.id.img_pic);
        imgIconVideo = (ImageView) root.findViewById(R.id.img_ic_video);
        mTvSummary = (TextView) root.findViewById(R.id.tv_news_intro);
        mTvTime = (TextView) root.findViewById(R.id.tv_time);
        mTvCount = (TextView) root.findViewById(R.id.tv_count);
        // The summary colour depends only on the skin, so it is set once here. The title colour
        // depends on each item's read flag, so it is set in onUpdateViews.
        mTvSummary.setTextColor(SkinManager.getInstance().getColor("skin_news_info_txt", R.color.skin_news_info_txt));
    }

    @Override
    public void onUpdateViews(NewsBean model, int position) {
        super.onUpdateViews(model, position);

        mTvTitle.setText(model.title);

        // Both branches set a colour, so a reused row never keeps the previous item's read colour.
        if (model.isRead) {
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_read", R.color.skin_news_read));
        } else {
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_title_txt", R.color.skin_news_title_txt));
        }
        // A createTime of zero or less leaves the time text as it was.
        if (model.createTime > 0) {
            mTvTime.setText(TimeUtils.timeFormat(model.createTime));
        }
        // The count is hidden when there is no video data, so a reused row does not show another
        // item's play count.
        if (model.video != null) {
            mTvCount.setVisibility(View.VISIBLE);
            mTvCount.setText(StringUtils.getFormatNum(model.video.videoPlayTimes));
        } else {
            mTvCount.setVisibility(View.GONE);
        }
        mTvReviews.setText(StringUtils.getFormatNum(model.reviewNum));
        // The first image is shown as a 160-size WebP; an empty or null list clears the picture.
        if (model.images != null && !model.images.isEmpty()) {
            mNewsPic.setImageURI(Uri.parse(ImageDisplayer.getWebP160PicUrl(model.images.get(0))));
        } else {
            mNewsPic.setImageURI((Uri) null);
        }
        mTvSummary.setText(model.summary);
        // The video icon is made visible for every item, whether or not model.video is set.
        imgIconVideo.setVisibility(View.VISIBLE);
    }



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

}
