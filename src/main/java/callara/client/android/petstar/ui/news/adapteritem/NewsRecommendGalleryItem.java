/*
 * Binds a recommended news entry with up to three square pictures, plus a title, time, and view,
 * review and image counts. onBindViews caches the views and makes the three picture slots square.
 * onUpdateViews fills them from a NewsBean, and onSetViews routes tap and long-press to the empty
 * onClickItem and onLongClickItem hooks.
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

public class NewsRecommendGalleryItem extends AdapterItem<NewsBean>  {

    public TextView mTvTitle;
    public TextView mTvReviews;
    public TextView mTvTime;
    public TextView mTvCount;
    public TextView mImgCount;
    /**
     * The array has three slots, and onUpdateViews writes only indexes 0 to 2.
     */
    public SimpleDraweeView[] mNewsPics = new SimpleDraweeView[3];

    @Override
    public int getLayoutResId() {
        return R.layout.item_news_recommend_pic_gallery;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mTvTitle = (TextView) root.findViewById(R.id.tv_news_title);
        mTvReviews = (TextView) root.findViewById(R.id.tv_review_num);
        mTvTime = (TextView) root.findViewById(R.id.tv_time);
        mNewsPics[0] = (SimpleDraweeView) root.findViewById(R.id.img_pic);
        // An aspect ratio of 1 ties each picture's height to its width, so the slots are square.
        mNewsPics[0].setAspectRatio(1f);
        mNewsPics[1] = (SimpleDraweeView) root.findViewById(R.id.img_pic2);
        mNewsPics[1].setAspectRatio(1f);
        mNewsPics[2] = (SimpleDraweeView) root.findViewById(R.id.img_pic3);
        mNewsPics[2].setAspectRatio(1f);
        mTvCount = (TextView) root.findViewById(R.id.tv_count);
        mImgCount = (TextView) root.findViewById(R.id.img_count);
    }

    @Override
    public void onUpdateViews(NewsBean model, int position) {
        super.onUpdateViews(model, position);
        mTvTitle.setText(model.title);
        if (model.isRead) {
            // The read and unread colours are fixed colour strings and are not looked up through
            // SkinManager.
            mTvTitle.setTextColor(Color.parseColor("#999999"));
        } else {
            mTvTitle.setTextColor(Color.parseColor("#ffffff"));
        }
        // A createTime of zero or less leaves the time text unchanged.
        if (model.createTime > 0) {
            mTvTime.setText(TimeUtils.timeFormat(model.createTime));
        }
        // A count of 0 is shown; a negative count such as -1 hides the view with GONE.
        if (model.viewsNum >= 0) {
            mTvCount.setVisibility(View.VISIBLE);
            mTvCount.setText(StringUtils.getFormatNum(model.viewsNum));
        } else {
            mTvCount.setVisibility(View.GONE);
        }
        // imagesNum is shown as it is, apart from how many entries the images list holds, so the
        // number can be larger than the three slots.
        mImgCount.setText(String.valueOf(model.imagesNum));
        mTvReviews.setText(StringUtils.getFormatNum(model.reviewNum));

        // Unlike NewsGalleryItem, slots are cleared rather than hidden first. An entry with fewer
        // than three images leaves the remaining slots empty, and no images leaves all three
        // empty.
        for (SimpleDraweeView pic : mNewsPics) {
            pic.setImageURI((Uri) null);
        }
        if (model.images != null && !model.images.isEmpty()) {
            // Example: two images fill slots 0 and 1, and slot 2 stays empty.
            for (int i = 0; i < model.images.size() && i <= 2; i++) {
                // Each slot gets the 320 URL of the image at the same index.
                mNewsPics[i].setImageURI(Uri.parse(ImageDisplayer.getWebP320PicUrl(model.images.get(i))));
            }
        }

    }

    @Override
    public void onSetViews() {
        root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // The listener reads the model and position fields when tapped, so it reports the
                // last bound entry.
                onClickItem(model, position);
            }
        });
        root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickItem(model, position);
                // Returning false leaves the long press unconsumed, so Android may still deliver a
                // tap when the finger lifts.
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
