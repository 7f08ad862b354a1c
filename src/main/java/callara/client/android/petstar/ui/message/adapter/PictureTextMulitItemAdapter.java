/*
 * A list adapter that shows one row per PictureTextInfoBean, with an optional icon and an
 * HTML-formatted title. getView inflates the row layout only when no recycled view is offered. It
 * caches the two child views in an ItemViewHolder stored as the view's tag, so later calls only
 * rebind data. The constructor keeps the given list by reference, and a null list counts as empty.
 */
package callara.client.android.petstar.ui.message.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.bean.PictureTextInfoBean;
import callara.client.android.petstar.R;
import callara.client.android.utils.Helper;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

import yourpet.client.android.corelibrary.ImageDisplayer;

public class PictureTextMulitItemAdapter extends BaseAdapter {

    private List<PictureTextInfoBean> mPictureTextInfoBean;
    private LayoutInflater mLayoutInflater;

    public PictureTextMulitItemAdapter(List<PictureTextInfoBean> pictureTextInfoBean,
                                       LayoutInflater layoutInflater) {
        this.mPictureTextInfoBean = pictureTextInfoBean;
        this.mLayoutInflater = layoutInflater;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is never asked for a position in that case.
        return mPictureTextInfoBean == null ? 0 : mPictureTextInfoBean.size();
    }

    @Override
    public PictureTextInfoBean getItem(int position) {
        return mPictureTextInfoBean == null ? null : mPictureTextInfoBean.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids carry no identity here.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder h;
        if (convertView == null) {
            // Inflating with a null parent means the root's layout params from XML are not
            // resolved against the list.
            convertView = mLayoutInflater.inflate(R.layout.chat_picture_text_list_item_multiterm_layout, null);
            h = new ItemViewHolder(convertView);
            convertView.setTag(h);
        } else {
            // Recycled rows always come from the branch above, which set an ItemViewHolder as the
            // tag.
            h = (ItemViewHolder) convertView.getTag();
        }

        PictureTextInfoBean item = getItem(position);

        // The icon must be made visible again in the else branch because a recycled row may have
        // been hidden for an earlier item without an icon.
        if (TextUtils.isEmpty(item.icon)) {
            h.icon.setVisibility(View.GONE);
        } else {
            h.icon.setVisibility(View.VISIBLE);
            // The icon string is turned into a 160 WebP URL variant before parsing.
            h.icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(item.icon)));
        }

        // The title is parsed as HTML, so markup in the title is rendered rather than shown
        // literally.
        h.title.setText(Helper.fromHtml(item.title));

        return convertView;
    }

    private class ItemViewHolder {
        public SimpleDraweeView icon;
        public TextView title;

        public ItemViewHolder(View parent) {

            icon = (SimpleDraweeView) parent
                    .findViewById(R.id.layout_icon);
            title = (TextView) parent
                    .findViewById(R.id.layout_title);
        }
    }
}
