/*
 * Renders one ranking row below the top three: the rank number, the user's avatar with auth
 * badges, the display name, and the charm or pride value chosen by the subclass's isCharm. A
 * matching icon sits to the right of the value.
 */
package callara.client.android.petstar.ui.gift.adapteritem;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.GiftRankBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.PetstarTextView;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.ViewUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class GiftRankItem extends AdapterItem<GiftRankBean> {
    PetstarTextView nameView;
    UserAvatarView userIconView;
    TextView rankView;
    TextView valueView;

    @Override
    public int getLayoutResId() {
        return R.layout.item_gift_rank_layout;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        nameView = (PetstarTextView) root.findViewById(R.id.name);
        userIconView = (UserAvatarView) root.findViewById(R.id.user_icon);
        rankView = (TextView) root.findViewById(R.id.rank);
        valueView = (TextView) root.findViewById(R.id.value);
    }

    @Override
    public void onUpdateViews(GiftRankBean model, int position) {
        super.onUpdateViews(model, position);
        // Rows are numbered from 4 because ranks 1 to 3 appear in the header, so position 0 shows
        // "4" and position 6 shows "10".
        rankView.setText(String.valueOf(position + 4));
        // Unlike the header slots, there is no null check here, so every model must carry a user.
        userIconView.setImageURI(Uri.parse(ImageDisplayer.getS100PicUrl(model.user.icon)), model
                .user.isAuthFlag(),
                model.user.isAuthFlagSpecial());
        nameView.setText(model.user.getDisplayName());
        updateValue(valueView, model);

        // The value icon follows isCharm and is set on each bind, matching the value shown beside
        // it.
        ViewUtils.setRightDrawable(valueView, BaseApplication.app.getResources()
                .getDrawable(isCharm() ? R.drawable.gift_charm_icon : R.drawable.gift_pride_icon));
    }

    private void updateValue(TextView valueView, GiftRankBean item) {
        valueView.setText(String.valueOf(isCharm() ? item.charmValue : item.prideValue));
    }

    @Override
    public void onLongClickItem(GiftRankBean model, int position) {

    }

    public abstract boolean isCharm();
}
