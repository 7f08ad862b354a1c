/*
 * Fills one news-list row that shows a large picture from a NewsBean. onBindViews looks the views
 * up once per inflated layout, onUpdateViews rewrites them for each bound item, and onSetViews
 * routes taps and long presses to onClickItem and onLongClickItem, which do nothing here and are
 * left to be overridden.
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

public class NewsBigImgItem extends AdapterItem<NewsBean> {
    public TextView mTvTitle;
    public TextView mTvReviews;
    public TextView mTvTime;
    public TextView mImgCount;
    public SimpleDraweeView mNewsPic;
    public TextView mTvCount;

    public NewsBigImgItem() {
        super();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_news_big_pic;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mTvTitle = (TextView) root.findViewById(R.id.tv_news_title);
        mTvReviews = (TextView) root.findViewById(R.id.tv_review_num);
        mTvTime = (TextView) root.findViewById(R.id.tv_time);
        mNewsPic = (SimpleDraweeView) root.findViewById(R.id.img_pic);
        mTvCount = (TextView) root.findViewById(R.id.tv_count);
        mImgCount = (TextView) root.findViewById(R.id.img_count);
    }

    @Override
    public void onUpdateViews(NewsBean model, int position) {
        super.onUpdateViews(model, position);
        mTvTitle.setText(model.title);
        // Read items get the skin's read color and unread ones the title color, each asked of
        // SkinManager by key with the resource as fallback; both branches set a color so a reused
        // row never keeps the other state's color.
        if(model.isRead) {
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_read", R.color.skin_news_read));
        } else {
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_title_txt", R.color.skin_news_title_txt));
        }
        // A createTime of zero or less leaves the time text untouched.
        if (model.createTime > 0) {
            mTvTime.setText(TimeUtils.timeFormat(model.createTime));
        }
        // Zero views still show the count; only a negative viewsNum hides the view.
        if(model.viewsNum >= 0) {
            mTvCount.setVisibility(View.VISIBLE);
            mTvCount.setText(StringUtils.getFormatNum(model.viewsNum));
        }else{
            mTvCount.setVisibility(View.GONE);
        }
        mImgCount.setText(String.valueOf(model.imagesNum));
        mTvReviews.setText(StringUtils.getFormatNum(model.reviewNum));
        if(model.bigImage != null) {
            // The URL goes through ImageDisplayer.getWebPPicUrl before parsing; with no bigImage
            // the view keeps whatever it showed before.
            mNewsPic.setImageURI(Uri.parse(ImageDisplayer.getWebPPicUrl(model.bigImage)));
        }
    }

    @Override
    public void onSetViews() {
        // The handlers read the item's model and position fields when fired, not values captured
        // here, so they follow later rebinds.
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
                // Returning false marks the long press as not handled.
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
