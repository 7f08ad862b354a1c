/*
 * Binds a news entry as a row with one thumbnail, a title, summary, time, view count and review
 * count. onBindViews looks the views up and sets the summary colour once. onUpdateViews refills
 * the texts and the picture from each NewsBean, and onSetViews routes the row's tap and long-press
 * to the empty onClickItem and onLongClickItem hooks. setBackgroundColorDark is a separate call
 * that restyles the row's backgrounds.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.graphics.Color;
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

public class NewsImageTextItem extends AdapterItem<NewsBean> {
    public View mRootLayout;
    public View mNewsItemLayout;
    public TextView mTvTitle;
    public TextView mTvTime;
    public TextView mTvSummary;
    public TextView mTvCount;
    public TextView mTvReviews;
    public SimpleDraweeView mNewsPic;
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
        mNewsItemLayout = root.findViewById(R.id.news_item_layout);

        imgIconVideo = (ImageView) root.findViewById(R.id.img_ic_video);
        mTvSummary = (TextView) root.findViewById(R.id.tv_news_intro);
        // Within this class, these two layout views are read only by setBackgroundColorDark.
        mRootLayout = root.findViewById(R.id.root_layout);
        mTvTime = (TextView) root.findViewById(R.id.tv_time);
        mTvCount = (TextView) root.findViewById(R.id.tv_count);

        // This colour is set once here rather than on each update, unlike the title colour, which
        // is re-read from SkinManager in every onUpdateViews.
        mTvSummary.setTextColor(SkinManager.getInstance().getColor("skin_news_info_txt", R.color.skin_news_info_txt));
    }

    @Override
    public void onSetViews() {
        root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // The listener reads the item's model and position fields at tap time, so the
                // entry bound last is the one reported.
                onClickItem(model, position);
            }
        });
        root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickItem(model, position);
                // Returning false leaves the long press unconsumed, so Android may also deliver
                // the tap when the finger lifts.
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

    @Override
    public void onUpdateViews(NewsBean model, int position) {
        super.onUpdateViews(model, position);
        mTvTitle.setText(model.title);
        if (model.isRead) {
            // Read entries get the skin_news_read colour and others get skin_news_title_txt. Both
            // are fetched on each update, so the colour matches the entry the row now shows.
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_read", R.color.skin_news_read));
        } else {
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_title_txt", R.color.skin_news_title_txt));
        }
        // A non-positive createTime leaves the time text untouched.
        if (model.createTime > 0) {
            mTvTime.setText(TimeUtils.timeFormat(model.createTime));
        }
        // A count of 0 is still shown; only a negative value hides the view.
        if (model.viewsNum >= 0) {
            mTvCount.setVisibility(View.VISIBLE);
            mTvCount.setText(StringUtils.getFormatNum(model.viewsNum));
        } else {
            mTvCount.setVisibility(View.GONE);
        }
        mTvReviews.setText(StringUtils.getFormatNum(model.reviewNum));
        // Only the first image is used, at the 160 size. With no images the picture view is
        // cleared.
        if (model.images != null && !model.images.isEmpty()) {
            mNewsPic.setImageURI(Uri.parse(ImageDisplayer.getWebP160PicUrl(model.images.get(0))));
        } else {
            mNewsPic.setImageURI((Uri) null);
        }
        mTvSummary.setText(model.summary);
        // The video icon is hidden for every entry this item binds.
        this.imgIconVideo.setVisibility(View.GONE);
    }

    /**
     * Both views are null-checked because findViewById returns null when the layout lacks the id,
     * and neither field is set before onBindViews runs.
     */
    public void setBackgroundColorDark() {
        if (mRootLayout != null)
            mRootLayout.setBackgroundColor(Color.parseColor("#1f000000"));
        if (mNewsItemLayout != null)
            mNewsItemLayout.setBackgroundResource(R.drawable.select_item_drawable_2);

    }
}
