/*
 * Binds a recommended news entry that shows one large picture with its title, time, and view,
 * review and image counts. onBindViews caches the views and onUpdateViews fills them from a
 * NewsBean. onSetViews sends tap and long-press to the empty onClickItem and onLongClickItem
 * hooks.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.graphics.Color;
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

public class NewsRecommendBigImageItem extends AdapterItem<NewsBean>  {

    public TextView mTvTitle;
    public TextView mTvReviews;
    public TextView mTvTime;
    public TextView mTvCount;
    public TextView mImgCount;
    public SimpleDraweeView mNewsPics;

    @Override
    public int getLayoutResId() {
        return R.layout.item_news_recommend_big_pic;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mTvTitle = (TextView) root.findViewById(R.id.tv_news_title);
        mTvReviews = (TextView) root.findViewById(R.id.tv_review_num);
        mTvTime = (TextView) root.findViewById(R.id.tv_time);
        mNewsPics = (SimpleDraweeView) root.findViewById(R.id.img_pic);
        mTvCount = (TextView) root.findViewById(R.id.tv_count);
        mImgCount = (TextView) root.findViewById(R.id.img_count);

    }

    @Override
    public void onUpdateViews(NewsBean model, int position) {
        super.onUpdateViews(model, position);
        mTvTitle.setText(model.title);
        if (model.isRead) {
            // The read and unread colours here are fixed colour strings rather than SkinManager
            // lookups, so skin colours do not apply to this title.
            mTvTitle.setTextColor(Color.parseColor("#999999"));
        } else {
            mTvTitle.setTextColor(Color.parseColor("#ffffff"));
        }
        if (model.createTime > 0) {
            mTvTime.setText(TimeUtils.timeFormat(model.createTime));
        }
        // A count of zero is shown; a negative count hides the view.
        if (model.viewsNum >= 0) {
            mTvCount.setVisibility(View.VISIBLE);
            mTvCount.setText(StringUtils.getFormatNum(model.viewsNum));
        } else {
            mTvCount.setVisibility(View.GONE);
        }
        // Only the imagesNum number is shown; this item does not use the images list.
        mImgCount.setText(String.valueOf(model.imagesNum));
        mTvReviews.setText(StringUtils.getFormatNum(model.reviewNum));

        // The picture comes from bigImage through getWebPPicUrl. When bigImage is null, the
        // picture view is not touched and keeps whatever it last showed.
        if (model.bigImage != null) {
            mNewsPics.setImageURI(Uri.parse(ImageDisplayer.getWebPPicUrl(model.bigImage)));
        }

    }

    @Override
    public void onSetViews() {
        root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // model and position are the item's fields, read at tap time, so this reports the
                // last bound entry.
                onClickItem(model, position);
            }
        });
        root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickItem(model, position);
                // Returning false leaves the long press unconsumed, so a tap may still follow.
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
