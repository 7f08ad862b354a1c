/*
 * Builds the full-span gift page header for the logged-in account: profile, wallet balances,
 * received gift count and up to three fan avatars. Balances, the rank list and the gift count come
 * from abstract getters the subclass implements. Taps on the two add buttons, the charm value and
 * the fan strip all go through one listener to abstract click callbacks. onBindViews caches the
 * child views, onSetViews attaches the listener and widens the row, and onUpdateViews refills
 * everything from the getters and the login account.
 */
package callara.client.android.petstar.ui.gift.adapteritem;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.GiftFansRankListBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.bean.UserWalletInfo;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.publicview.LevelView;
import callara.client.android.petstar.ui.publicview.PetstarTextView;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class GiftHeadItem extends WithLoadingViewHeadItem {

    PetstarTextView nicknameView;
    LevelView levelView;

    UserAvatarView iconView;
    /**
     * The three fan avatar slots. They are only ever made visible by onUpdateViews, never hidden
     * again.
     */
    SimpleDraweeView fansThirdView;
    SimpleDraweeView fansSecondView;
    SimpleDraweeView fansFirstView;

    TextView charmValueView;
    TextView goldValueView;
    TextView diamondValueView;
    TextView goldAddView;
    TextView diamondAddView;
    TextView giftCountView;

    /**
     * Container around the fan avatars. Tapping it calls onClickFansRank.
     */
    View fansLayout;

    public GiftHeadItem(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.item_gift_head_layout;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        nicknameView = (PetstarTextView)root.findViewById(R.id.nickname);
        levelView = (LevelView)root.findViewById(R.id.level);
        iconView = (UserAvatarView)root.findViewById(R.id.icon);
        fansThirdView = (SimpleDraweeView) root.findViewById(R.id.fans_third);
        fansSecondView = (SimpleDraweeView) root.findViewById(R.id.fans_second);
        fansFirstView = (SimpleDraweeView) root.findViewById(R.id.fans_first);

        charmValueView = (TextView)root.findViewById(R.id.charm_value);
        goldValueView = (TextView)root.findViewById(R.id.gold_value);
        diamondValueView = (TextView)root.findViewById(R.id.diamond_value);
        goldAddView = (TextView)root.findViewById(R.id.gold_add);
        diamondAddView = (TextView)root.findViewById(R.id.diamond_add);
        fansLayout = root.findViewById(R.id.fans_user_layout);
        giftCountView = (TextView)root.findViewById(R.id.gift_count);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        goldAddView.setOnClickListener(mOnClickListener);
        diamondAddView.setOnClickListener(mOnClickListener);
        fansLayout.setOnClickListener(mOnClickListener);
        charmValueView.setOnClickListener(mOnClickListener);

        // The params are cast straight to staggered grid params, so this header expects a
        // StaggeredGridLayoutManager host. setFullSpan stretches it over all columns, and null
        // params are skipped.
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams)root.getLayoutParams();
        if (lp != null) {
            lp.setFullSpan(true);
            root.setLayoutParams(lp);
        }
    }

    /**
     * A single listener shared by the four clickable views, dispatching on view id. Ids not listed
     * fall through and do nothing.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            switch (v.getId()) {
            case R.id.gold_add:
                onClickGoldAdd();
                break;
            case R.id.diamond_add:
                onClickDiamondAdd();
                break;
            case R.id.charm_value:
                onClickCharmValue();
                break;
            case R.id.fans_user_layout:
                onClickFansRank();
                break;
            }
        }
    };

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        UserWalletInfo userWalletInfo = getWalletInfo();
        GiftFansRankListBean giftRankListBean = getRankList();

        // The profile part comes from the current login account, not from the getters, so
        // getLoginAccount must return an account whenever the header updates.
        UserBean user = AccountManager.getInstance().getLoginAccount().makeUserBean();
        nicknameView.setText(user.getDisplayName());
        // The icon after the nickname shows gender, choosing the boy icon when isBoy is true and
        // the girl icon otherwise.
        ViewUtils.setRightDrawable(nicknameView, user.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
        levelView.setLevel(user.level);
        iconView.setImageURI(UriUtils.parseUri(ImageDisplayer.getS100PicUrl(user.icon)), user.isAuthFlag(), user.isAuthFlagSpecial());

        // With no wallet info, the charm, coin, diamond and gift count views keep whatever text
        // they had before.
        if (userWalletInfo != null) {
            charmValueView.setText(String.format(PetStringUtil.getString(R.string.pet_text_2121), userWalletInfo.charmValue));
            goldValueView.setText(String.valueOf(userWalletInfo.coin));
            diamondValueView.setText(String.valueOf(userWalletInfo.diamond));
            // The gift count is written only when wallet info exists, even though it comes from a
            // separate getter.
            giftCountView.setText(String.format(PetStringUtil.getString(R.string.pet_text_2071), getReceiveGiftCount()));
        }

        // With no rank list or no ranks, the fan avatars are left untouched and the update ends
        // here.
        if (giftRankListBean == null || giftRankListBean.ranks == null) {
            return;
        }
        // At most three ranks are placed. Five ranks give size 3, and an empty list gives size 0,
        // so no slot changes.
        int size = Math.min(giftRankListBean.ranks.size(), 3);
        SimpleDraweeView fansView = null;
        for (int i = 0; i < size; i++) {
            UserBean userBean = giftRankListBean.ranks.get(i).user;
            Uri uriIcon = UriUtils.parseUri(ImageDisplayer.getS100PicUrl(userBean.icon));
            // Slots fill from fansThirdView toward fansFirstView, so the last placed rank always
            // lands in fansFirstView. With 3 ranks, entries 0, 1 and 2 go to third, second and
            // first. With 2, entries 0 and 1 go to second and first. With 1, entry 0 goes to
            // first.
            switch (i) {
            case 0:
                if(size == 3) {
                    fansView = fansThirdView;
                } else if(size == 2) {
                    fansView = fansSecondView;
                } else {
                    fansView = fansFirstView;
                }
                break;

            case 1:
                if(size == 3) {
                    fansView = fansSecondView;
                } else {
                    fansView = fansFirstView;
                }
                break;

            case 2:
                fansView = fansFirstView;
                break;

            // Only the first three entries are placed, so this case is not reached.
            default:
                fansView = fansFirstView;
                break;
            }

            // Slots not reached keep their earlier visibility and image, so a shorter list after a
            // longer one leaves the older avatars showing.
            fansView.setVisibility(View.VISIBLE);
            fansView.setImageURI(uriIcon);
        }
    }

    /**
     * It may return null, in which case the wallet texts are not touched.
     */
    public abstract UserWalletInfo getWalletInfo();
    /**
     * It may return null or hold null ranks, in which case the fan avatars are not touched.
     */
    public abstract GiftFansRankListBean getRankList();
    /**
     * The count is formatted into the pet_text_2071 template, but only when getWalletInfo is
     * non-null.
     */
    public abstract int getReceiveGiftCount();
    public abstract void onClickCharmValue();
    public abstract void onClickGoldAdd();
    public abstract void onClickDiamondAdd();
    public abstract void onClickFansRank();

}
