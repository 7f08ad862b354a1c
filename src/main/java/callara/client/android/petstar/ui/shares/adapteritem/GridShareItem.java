/*
 * Shows one share as a square grid cell. onBindViews finds the thumbnail and overlay views, and
 * onUpdateViews loads a 320 WebP thumbnail and shows or hides the overlay according to the share's
 * type.
 */
package callara.client.android.petstar.ui.shares.adapteritem;

import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.bean.ShareBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public class GridShareItem extends AdapterItem<ShareBean> {

    public SimpleDraweeView mSimpleDraweeView;

    public ImageView mImageView;

    @Override
    public int getLayoutResId() {
        return R.layout.item_share;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mImageView=(ImageView)root.findViewById(R.id.img_over);
        mSimpleDraweeView = (SimpleDraweeView) root.findViewById(R.id.img);
        mSimpleDraweeView.setAspectRatio(1);
    }

    @Override
    public void onUpdateViews(ShareBean model, int position) {
        super.onUpdateViews(model, position);
        // An image hides the overlay and loads from url, while a video shows the overlay and loads
        // from attachment. A share whose type is neither leaves both views as the previous bind
        // set them.
        if (model.type == ShareBean.TYPE_IMAGE) {
            mImageView.setVisibility(View.GONE);
            mSimpleDraweeView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP320PicUrl(model.url)));
        } else if (model.type == ShareBean.TYPE_VIDEO) {
            mImageView.setVisibility(View.VISIBLE);
            mSimpleDraweeView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP320PicUrl(model.attachment)));
        }
    }

    @Override
    public void onClickItem(ShareBean model, int position) {

    }

    @Override
    public void onLongClickItem(ShareBean model, int position) {
    }
}
