/*
 * Renders one of the user's own help questions that has a picture as a list row. onUpdateViews
 * takes the PosterBean's help payload and shows its first image, its title in the content line,
 * and its formatted creation time; without a payload none of the views are set. Clicks and long
 * clicks do nothing.
 */
package callara.client.android.petstar.ui.person.me.adapteritem;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.PosterBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public class MyPosterHelpImageItem extends AdapterItem<PosterBean> {
    private SimpleDraweeView mImage;
    private TextView mContent;
    private TextView mTime;

    @Override
    public int getLayoutResId() {
        return R.layout.my_poster_list_item_expert_help_image;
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
        ExpertHelpBean data = model.getExpertHelpBean();
        if (data != null) {
            // With an image, only the first entry of imageUrls is loaded in its 160 WebP form;
            // without one, Uri.EMPTY is set so a reused row does not keep the previous row's
            // picture.
            if (data.hasImage()) {
                mImage.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(data.imageUrls.get(0))));
            } else {
                mImage.setImageURI(Uri.EMPTY);
            }

            mContent.setText(data.title);
            mTime.setText(TimeUtils.timeFormat(data.createTime));
        }
    }

    @Override
    public void onClickItem(PosterBean model, int position) {

    }

    @Override
    public void onLongClickItem(PosterBean model, int position) {

    }
}
