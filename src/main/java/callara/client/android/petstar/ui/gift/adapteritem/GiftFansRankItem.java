/*
 * Renders one row of a fans ranking list. The row position picks the medal styling and the shown
 * rank, and the bound GiftFansRankBean supplies the avatar, name and charm value. onBindViews
 * caches the child views once, and onUpdateViews restyles and refills them on every bind.
 */
package callara.client.android.petstar.ui.gift.adapteritem;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.GiftFansRankBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.PetstarTextView;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class GiftFansRankItem extends AdapterItem<GiftFansRankBean> {

    PetstarTextView nameView;
    ImageView rankBackgroundView;
    TextView rankView;
    ImageView rankIconView;
    UserAvatarView userIconView;
    TextView valueView;
    RelativeLayout rankLayout;

    @Override
    public int getLayoutResId() {
        return R.layout.item_gift_fans_rank_layout;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        nameView = (PetstarTextView)root.findViewById(R.id.name);
        rankIconView = (ImageView)root.findViewById(R.id.rank_icon);
        userIconView = (UserAvatarView)root.findViewById(R.id.user_icon);

        rankLayout = (RelativeLayout)root.findViewById(R.id.rank_layout);
        rankView = (TextView)root.findViewById(R.id.rank);
        valueView = (TextView)root.findViewById(R.id.value);
        rankBackgroundView = (ImageView)root.findViewById(R.id.rank_background);
    }

    /**
     * Long presses on a rank row do nothing.
     */
    @Override
    public void onLongClickItem(GiftFansRankBean model, int position) {
    }

    @Override
    public void onUpdateViews(GiftFansRankBean model, int position) {
        super.onUpdateViews(model, position);
        // Bold name, bold value and the darker value colour are the top-three defaults. The final
        // else branch undoes them, so each bind resets styling that a recycled row may still
        // carry.
        nameView.getPaint().setFakeBoldText(true);
        valueView.setTextColor(BaseApplication.app.getResources().getColor(R.color.c666666));
        valueView.getPaint().setFakeBoldText(true);

        // Positions 0, 1 and 2 each get their own medal background, rank icon and fixed rank
        // colour, and keep the bold defaults set above.
        if (position == 0) {
            rankBackgroundView.setImageResource(R.drawable.gift_fans_first_icon);
            rankView.setTextColor(0xffdb8928);
            rankIconView.setImageResource(R.drawable.gift_rank_first_icon);
         } else if (position == 1) {
            rankBackgroundView.setImageResource(R.drawable.gift_fans_second_icon);
            rankView.setTextColor(0xff999999);
            rankIconView.setImageResource(R.drawable.gift_rank_second_icon);
        } else if (position == 2) {
            rankBackgroundView.setImageResource(R.drawable.gift_fans_third_icon);
            rankView.setTextColor(0xffa96049);
            rankIconView.setImageResource(R.drawable.gift_rank_third_icon);
        } else {
            rankView.setTextColor(BaseApplication.app.getResources().getColor(R.color.c464646));
            nameView.getPaint().setFakeBoldText(false);
            rankBackgroundView.setImageDrawable(null);
            valueView.setTextColor(BaseApplication.app.getResources().getColor(R.color.c999999));
            valueView.getPaint().setFakeBoldText(false);
            rankIconView.setImageBitmap(null);
        }

        // The rank shown is one-based, so position 0 displays 1 and position 9 displays 10.
        rankView.setText(String.valueOf(position + 1));
        // model.user must be non-null here. The avatar loads the S100-sized URL built from
        // user.icon and passes both auth flags to the avatar view.
        userIconView.setImageURI(UriUtils.parseUri(ImageDisplayer.getS100PicUrl(model.user.icon)), model.user.isAuthFlag(), model.user.isAuthFlagSpecial());
        nameView.setText(model.user.getDisplayName());
        // The charm value is shown as a plain decimal number with no grouping or unit.
        valueView.setText(String.valueOf(model.charmValue));
    }

}
