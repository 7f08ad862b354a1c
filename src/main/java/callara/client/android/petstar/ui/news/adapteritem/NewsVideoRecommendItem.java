/*
 * Shows one entry of a related-video list: title, review count, creation time and first image.
 * Views are looked up once in onBindViews and refilled per NewsBean in onUpdateViews. onSetViews
 * sends taps and long presses on the row's root view to onClickItem and onLongClickItem, which are
 * empty here, so subclasses supply the behaviour.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.bean.NewsBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.TimeUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class NewsVideoRecommendItem extends AdapterItem<NewsBean> {

    public TextView mTvTitle;

    public SimpleDraweeView mNewsPic;
    public TextView mTvReviews;
    public TextView mTvTime;
    public TextView mTvPlayingStatus;

    @Override
    public int getLayoutResId() {
        return R.layout.item_news_video_series;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);

        mTvTitle = (TextView) root.findViewById(R.id.tv_news_title);
        mTvReviews = (TextView) root.findViewById(R.id.tv_review_num);
        mNewsPic = (SimpleDraweeView) root.findViewById(R.id.img_pic);
        mTvTime = (TextView) root.findViewById(R.id.tv_time);
        mTvPlayingStatus = (TextView) root.findViewById(R.id.tv_playing_status);
    }

    @Override
    public void onUpdateViews(NewsBean model, int position) {
        super.onUpdateViews(model, position);
        mTvTitle.setText(model.title);
        mTvReviews.setText(StringUtils.getFormatNum(model.reviewNum));
        // A createTime of zero or less leaves the time text as it was.
        if (model.createTime > 0) {
            mTvTime.setText(TimeUtils.timeFormat(model.createTime));
        }
        // Only the first image is used, loaded as a 160-size WebP; with no images the picture is
        // cleared.
        if (model.images != null && !model.images.isEmpty()) {
            mNewsPic.setImageURI(Uri.parse(ImageDisplayer.getWebP160PicUrl(model.images.get(0))));
        } else {
            mNewsPic.setImageURI((Uri) null);
        }
    }



    @Override
    public void onSetViews() {
        // model and position are read when the click fires, so the handler receives the item most
        // recently bound to this row.
        root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {

                onClickItem(model, position);
            }
        });
        root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                onLongClickItem(model, position);
                // Returns false, so the long press is reported as not consumed.
                return false;
            }
        });
    }

    /**
     * Empty defaults; a subclass overrides these to act on a tap or long press.
     */
    @Override
    public void onClickItem(NewsBean model, int position) {

    }

    @Override
    public void onLongClickItem(NewsBean model, int position) {

    }

}
