/*
 * Builds a full-span header showing one user's gift profile: nickname, gender icon, level, avatar
 * and charm value from a subclass-supplied UserInfoBean, plus up to three fan avatars from a rank
 * list. Taps on the charm value and the fan strip are routed through one listener to abstract
 * callbacks. onBindViews caches the child views, onSetViews attaches the listener and widens the
 * row, and onUpdateViews refills the views from the two getters.
 */
package callara.client.android.petstar.ui.gift.adapteritem;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.bean.GiftFansRankListBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.http.bean.UserInfoBean;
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

public abstract class GiftInfoHeadItem extends WithLoadingViewHeadItem {

    PetstarTextView nicknameView;
    LevelView levelView;
    LinearLayout nicknameLayout;
    UserAvatarView iconView;
    /**
     * The three fan avatar slots. They are made visible only in onUpdateViews and never hidden
     * again.
     */
    SimpleDraweeView fansThirdView;
    SimpleDraweeView fansSecondView;
    SimpleDraweeView fansFirstView;

    TextView charmValueView;
    View fansLayout;

    public GiftInfoHeadItem(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.item_gift_info_head_layout;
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
        nicknameLayout = (LinearLayout)root.findViewById(R.id.nickname_layout);
        charmValueView = (TextView)root.findViewById(R.id.charm_value);
        fansLayout = root.findViewById(R.id.fans_user_layout);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        fansLayout.setOnClickListener(mOnClickListener);
        charmValueView.setOnClickListener(mOnClickListener);

        // The cast expects a StaggeredGridLayoutManager host. setFullSpan makes the header cover
        // all columns, and null params are skipped.
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams)root.getLayoutParams();
        if (lp != null) {
            lp.setFullSpan(true);
            root.setLayoutParams(lp);
        }
    }

    /**
     * A single listener for the charm value and the fan strip, dispatching on view id.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            switch (v.getId()) {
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
        UserInfoBean userInfoBean = getUserInfo();
        GiftFansRankListBean rankListBean = getRankList();

        // With a null UserInfoBean, the whole profile area keeps its previous content.
        // userInfoBean.user must be non-null when the bean is present.
        if (userInfoBean != null) {
            UserBean user = userInfoBean.user;
            // The display name is inserted into the pet_text_2094 template rather than shown bare.
            nicknameView.setText(String.format(PetStringUtil.getString(R.string.pet_text_2094), user.getDisplayName()));
            ViewUtils.setRightDrawable(nicknameView, user.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
            levelView.setLevel(user.level);
            iconView.setImageURI(UriUtils.parseUri(ImageDisplayer.getS100PicUrl(user.icon)), user.isAuthFlag(), user.isAuthFlagSpecial());
            // The charm value is read from the UserInfoBean itself, not from its nested user.
            charmValueView.setText(String.format(PetStringUtil.getString(R.string.pet_text_2121), userInfoBean.charmValue));

        }

        // With no rank list or no ranks, the fan avatars are left untouched and the update stops.
        if (rankListBean == null || rankListBean.ranks == null) {
            return;
        }

        // Only the first three ranks are placed, and an empty list places none.
        int size = Math.min(rankListBean.ranks.size(), 3);

        SimpleDraweeView fansView = null;
        for (int i = 0; i < size; i++) {
            UserBean userBean = rankListBean.ranks.get(i).user;
            Uri uriIcon = UriUtils.parseUri(ImageDisplayer.getS100PicUrl(userBean.icon));
            // Views fill from third toward first, so the last placed entry always ends in
            // fansFirstView. With 2 ranks, entry 0 goes to fansSecondView and entry 1 to
            // fansFirstView.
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

            // Not reached, because size is at most 3.
            default:
                fansView = fansFirstView;
                break;
            }

            // Slots left unused keep their earlier visibility and image.
            fansView.setVisibility(View.VISIBLE);
            fansView.setImageURI(uriIcon);
        }
    }

    public abstract UserInfoBean getUserInfo();
    public abstract GiftFansRankListBean getRankList();
    public abstract void onClickCharmValue();
    public abstract void onClickFansRank();

}
