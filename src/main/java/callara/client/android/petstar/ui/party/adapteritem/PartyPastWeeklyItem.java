/*
 * Shows one past weekly entry as a cover image and a title; item clicks and long clicks are left
 * empty for subclasses to override.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.bean.PartyPastWeeklyBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class PartyPastWeeklyItem extends AdapterItem<PartyPastWeeklyBean> {

    public SimpleDraweeView mIcon;
    public TextView mTitle;

    @Override
    public int getLayoutResId() {
        return R.layout.party_past_weekly_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mIcon = (SimpleDraweeView) root.findViewById(R.id.img);
        mTitle = (TextView) root.findViewById(R.id.title);
    }

    @Override
    public void onUpdateViews(PartyPastWeeklyBean model, int position) {
        super.onUpdateViews(model, position);
        // A null model leaves whatever the recycled view showed before.
        if (model != null) {
            String iconUrl = model.coverImage;
            // Only URLs that begin with "http" go through ImageDisplayer's WebP conversion;
            // anything else, including an empty value, is parsed as it is.
            if (!TextUtils.isEmpty(iconUrl) && iconUrl.indexOf("http") == 0) {
                iconUrl = ImageDisplayer.getWebPPicUrl(iconUrl);
            }
            // Fresco's aspect ratio is width over height, so a 260px-wide cover is drawn 100px
            // tall.
            mIcon.setAspectRatio(2.6F);
            mIcon.setImageURI(UriUtils.parseUri(iconUrl));
            mTitle.setText(model.title);
        }
    }

    @Override
    public void onClickItem(PartyPastWeeklyBean model, int position) {

    }

    @Override
    public void onLongClickItem(PartyPastWeeklyBean model, int position) {
    }
}
