/*
 * Binds one news entry into a list row that shows up to three square thumbnails. onBindViews looks
 * up the title, time, view-count, review-count and image-count views and the three picture slots
 * once. onUpdateViews then refills them from a NewsBean for each entry shown. onSetViews wires the
 * row's tap and long-press to onClickItem and onLongClickItem.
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

public class NewsGalleryItem extends AdapterItem<NewsBean>  {

    public TextView mTvTitle;
    public TextView mTvReviews;
    public TextView mTvTime;
    public TextView mTvCount;
    public TextView mImgCount;
    /**
     * The array has three slots, and onUpdateViews never indexes past 2, so images beyond the
     * third are not shown.
     */
    public SimpleDraweeView[] mNewsPics = new SimpleDraweeView[3];

    @Override
    public int getLayoutResId() {
        return R.layout.item_news_pic_gallery;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mTvTitle = (TextView) root.findViewById(R.id.tv_news_title);
        mTvReviews = (TextView) root.findViewById(R.id.tv_review_num);
        mTvTime = (TextView) root.findViewById(R.id.tv_time);
        mNewsPics[0] = (SimpleDraweeView) root.findViewById(R.id.img_pic);
        // An aspect ratio of 1 ties each picture's height to its width, so all three slots render
        // square.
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
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_read", R.color.skin_news_read));
        } else {
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_title_txt", R.color.skin_news_title_txt));
        }
        // A createTime of zero or below leaves the time text as it was.
        if (model.createTime > 0) {
            mTvTime.setText(TimeUtils.timeFormat(model.createTime));
        }
        // A count of zero is still shown. Only a negative count, such as -1, hides the view with
        // GONE so it takes no space.
        if (model.viewsNum >= 0) {
            mTvCount.setVisibility(View.VISIBLE);
            mTvCount.setText(StringUtils.getFormatNum(model.viewsNum));
        } else {
            mTvCount.setVisibility(View.GONE);
        }
        mTvReviews.setText(StringUtils.getFormatNum(model.reviewNum));
        mImgCount.setText(String.valueOf(model.imagesNum));

        // All slots are hidden first so that a row reused from an entry with more images stops
        // showing them. INVISIBLE keeps their space, so the row layout does not shift.
        mNewsPics[0].setVisibility(View.INVISIBLE);
        mNewsPics[1].setVisibility(View.INVISIBLE);
        mNewsPics[2].setVisibility(View.INVISIBLE);
        if (model.images != null && !model.images.isEmpty()) {
            // The i <= 2 bound caps the loop at three slots. With five images, slots 0 to 2 are
            // filled; with one image, only slot 0 becomes visible.
            for (int i = 0; i < model.images.size() && i <= 2; i++) {
                mNewsPics[i].setVisibility(View.VISIBLE);
                mNewsPics[i].setImageURI(Uri.parse(ImageDisplayer.getWebP320PicUrl(model.images.get(i))));
            }
        }
    }

    @Override
    public void onSetViews() {
        root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // model and position are the item's fields, read at tap time, so the entry bound
                // last is the one reported.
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
