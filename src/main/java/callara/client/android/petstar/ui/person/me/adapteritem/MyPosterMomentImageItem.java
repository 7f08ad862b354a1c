/*
 * Fills one row of the poster list with a moments post that has an image: a thumbnail of the first
 * image, the text and the formatted creation time. onBindViews keeps the three child views, and
 * onUpdateViews fills them from getMomentsPostBean, doing nothing when that is null.
 */
package callara.client.android.petstar.ui.person.me.adapteritem;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.bean.MomentsPostBean;
import callara.client.android.library.bean.PosterBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public class MyPosterMomentImageItem extends AdapterItem<PosterBean> {

    private SimpleDraweeView mImage;
    private TextView mContent;
    private TextView mTime;

    @Override
    public int getLayoutResId() {
        return R.layout.my_poster_list_item_moment_image;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);

        mImage = (SimpleDraweeView) root.findViewById(R.id.image);
        mContent = (TextView) root.findViewById(R.id.content);
        mTime = (TextView) root.findViewById(R.id.time);
    }

    @Override
    public void onUpdateViews(PosterBean model, int position) {
        super.onUpdateViews(model, position);

        MomentsPostBean data = model.getMomentsPostBean();
        if(data != null) {
            // When hasImage() is false the image view is not touched, so it keeps whatever image
            // it had before.
            if(data.hasImage()) {
                // The image field of the first entry is shown in its 160 WebP form.
                mImage.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(data.imageUrls.get(0).image)));
            }
            mContent.setText(data.content);
            mTime.setText(TimeUtils.timeFormat(data.createTime));
        }

    }

    /**
     * Clicks and long clicks on this row do nothing.
     */
    @Override
    public void onClickItem(PosterBean data, int position) {

    }

    @Override
    public void onLongClickItem(PosterBean data, int position) {

    }

}
