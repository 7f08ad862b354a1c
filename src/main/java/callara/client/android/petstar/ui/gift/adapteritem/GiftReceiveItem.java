/*
 * Renders one entry of a received-gifts list: the gift icon, name, count and charm, the sender's
 * display name and the formatted send time. Tapping the sender name calls the subclass's
 * onClickUserName, while item taps and long taps do nothing.
 */
package callara.client.android.petstar.ui.gift.adapteritem;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.bean.GiftReceiveBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

public abstract class GiftReceiveItem extends AdapterItem<GiftReceiveBean> {
    SimpleDraweeView iconView;
    TextView nameView;
    TextView charmView;
    TextView userNameView;
    TextView timeView;
    TextView giftNumView;

    @Override
    public int getLayoutResId() {
        return R.layout.item_gift_receive_layout;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        iconView = (SimpleDraweeView) root.findViewById(R.id.icon);
        nameView = (TextView) root.findViewById(R.id.name);
        timeView = (TextView) root.findViewById(R.id.time);
        charmView = (TextView) root.findViewById(R.id.charm);
        userNameView = (TextView) root.findViewById(R.id.user_name);
        giftNumView = (TextView) root.findViewById(R.id.gift_num);

        // Installed once per bound view rather than on each update, and the callback receives
        // neither model nor position.
        userNameView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClickNotFast(View v) {
                onClickUserName();
            }
        });
    }

    @Override
    public void onUpdateViews(GiftReceiveBean model, int position) {
        super.onUpdateViews(model, position);
        iconView.setImageURI(UriUtils.parseUri(model.gift.icon));
        nameView.setText(model.gift.giftName);
        // Shows the gift's per-gift charmValue, not multiplied by giftCount the way the gift
        // grid's charm panel is.
        charmView.setText(String.format(PetStringUtil.getString(R.string.pet_text_2121),
                model
                .gift.charmValue));
        userNameView.setText(model.user.getDisplayName());
        // sendTime is formatted by TimeUtils.timeFormat; the item adds no formatting of its own.
        timeView.setText(TimeUtils.timeFormat(model.sendTime));
        giftNumView.setText(String.format(PetStringUtil.getString(R.string.pet_text_2098),
                model.gift
                .giftCount));
    }

    /**
     * Left empty, so taps on the item do nothing; name taps are handled by the listener set in
     * onBindViews.
     */
    @Override
    public void onClickItem(GiftReceiveBean model, int position) {

    }

    @Override
    public void onLongClickItem(GiftReceiveBean model, int position) {

    }

    public abstract void onClickUserName();
}
