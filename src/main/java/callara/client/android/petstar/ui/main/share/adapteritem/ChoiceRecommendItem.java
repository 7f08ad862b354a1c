/*
 * Shows up to four recommended users from a ShareBean's recommendation list in a single list row,
 * and sends taps on their avatars and on the retry area to two hook methods. onBindViews must run
 * first: it fills four parallel view arrays, where index i is display slot i, and attaches the
 * shared click listener to the retry layout. updateView then fills slot i from the i-th
 * AttentionBean and hides any slot the list does not reach. Each avatar stores its AttentionBean
 * as its view tag, and the listener reads the tag back to call onClickAttention.
 */
package callara.client.android.petstar.ui.main.share.adapteritem;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.AttentionBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.PetstarTextView;
import callara.client.android.petstar.ui.publicview.RotationImageView;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

import yourpet.client.android.corelibrary.ImageDisplayer;

public class ChoiceRecommendItem extends AdapterItem<ShareBean> {
    /**
     * These four arrays work in parallel. Index i in each one belongs to the same slot, and each
     * has exactly four entries, so updateView never writes past index 3.
     */
    private UserAvatarView[] mUserAvatarViews = new UserAvatarView[4];

    private PetstarTextView[] mPetstarTextViews = new PetstarTextView[4];

    private TextView[] mTvCommons = new TextView[4];

    private View[] mLayoutView = new View[4];

    private TextView tvChange;

    private RotationImageView mRotationImageView;

    private View retryView;

    /**
     * The retry layout is matched by identity and goes to onClickChange. Any other view counts
     * only if its tag is an AttentionBean, which is how avatars pass their user to
     * onClickAttention. Views without such a tag are ignored.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClickNotFast(View view) {
            if (view == retryView) {
                onClickChange();
            } else if (view.getTag() != null && view.getTag() instanceof AttentionBean) {
                AttentionBean attentionBean = (AttentionBean) view.getTag();
                onClickAttention(attentionBean);
            }
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.item_choice_recommend;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        tvChange = (TextView) root.findViewById(R.id.tv_change);
        tvChange.setTextColor(SkinManager.getInstance().getColor("skin_share_change_txt", R.color.skin_share_change_txt));
        // The order here fixes the mapping: item_layout is slot 0 and item_layout4 is slot 3,
        // matching list positions 0 to 3.
        mLayoutView[0] = root.findViewById(R.id.item_layout);
        mLayoutView[1] = root.findViewById(R.id.item_layout2);
        mLayoutView[2] = root.findViewById(R.id.item_layout3);
        mLayoutView[3] = root.findViewById(R.id.item_layout4);

        mUserAvatarViews[0] = (UserAvatarView) root.findViewById(R.id.view_user_head);
        mUserAvatarViews[1] = (UserAvatarView) root.findViewById(R.id.view_user_head2);
        mUserAvatarViews[2] = (UserAvatarView) root.findViewById(R.id.view_user_head3);
        mUserAvatarViews[3] = (UserAvatarView) root.findViewById(R.id.view_user_head4);

        mPetstarTextViews[0] = (PetstarTextView) root.findViewById(R.id.tv_name);
        mPetstarTextViews[1] = (PetstarTextView) root.findViewById(R.id.tv_name2);
        mPetstarTextViews[2] = (PetstarTextView) root.findViewById(R.id.tv_name3);
        mPetstarTextViews[3] = (PetstarTextView) root.findViewById(R.id.tv_name4);

        mTvCommons[0] = (TextView) root.findViewById(R.id.tv_common);
        mTvCommons[1] = (TextView) root.findViewById(R.id.tv_common2);
        mTvCommons[2] = (TextView) root.findViewById(R.id.tv_common3);
        mTvCommons[3] = (TextView) root.findViewById(R.id.tv_common4);

        mRotationImageView = (RotationImageView) root.findViewById(R.id.retry_icon);
        retryView = root.findViewById(R.id.retry_layout);

        // If the skin has no drawable by this name, the background from the layout stays as it is.
        Drawable d = SkinManager.getInstance().getDrawableByName("skin_ic_blue_circle");
        if (d != null)  {
            mRotationImageView.setBackgroundDrawable(d);
        }
        // At bind time only the retry area gets the listener. Avatars get it in updateView, each
        // time their tag is set.
        retryView.setOnClickListener(mOnClickListener);
    }

    /**
     * The null check lets this be called before onBindViews without failing.
     */
    public void startRotateView() {
        if (mRotationImageView != null) {
            mRotationImageView.startReverse();
        }
    }

    public void stopRotateView() {
        if (mRotationImageView != null) {
            mRotationImageView.stop();
        }
    }

    @Override
    public void onUpdateViews(ShareBean model, int position) {
        super.onUpdateViews(model, position);
        updateView(model);
    }

    /**
     * For example, with two attentions, slots 0 and 1 are filled and shown, and the loop after
     * this hides slots 2 and 3. With six, the while loop stops once i reaches 4, and the hiding
     * loop does not run because j starts at 6. With an empty list, all four slots are hidden.
     */
    public void updateView(ShareBean bean) {
        if (bean != null) {
            if (bean.mRecommendAttentionBean != null && bean.mRecommendAttentionBean.attentions != null) {
                List<AttentionBean> recommendUserBeans = bean.mRecommendAttentionBean.attentions;
                int i = 0;
                while (i < recommendUserBeans.size() && i <= 3) {
                    mLayoutView[i].setVisibility(View.VISIBLE);
                    AttentionBean recommendUserBean = recommendUserBeans.get(i);
                    // An entry with no user ends the whole update at once. Later slots keep what
                    // they showed before, and the hiding loop is skipped.
                    if (recommendUserBean.user == null) {
                        return;
                    }
                    mUserAvatarViews[i].setTag(recommendUserBean);
                    mUserAvatarViews[i].setOnClickListener(mOnClickListener);
                    mUserAvatarViews[i].setImageURI(
                            UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(recommendUserBean.user.icon)), recommendUserBean.user.isAuthFlag(), recommendUserBean.user.isAuthFlagSpecial());

                    mPetstarTextViews[i].setText(recommendUserBean.user.nickName);
                    // Any user for whom isBoy() is false gets the girl icon, drawn to the right of
                    // the name.
                    if (!recommendUserBean.user.isBoy()) {
                        mPetstarTextViews[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_space_girl, 0);
                    } else {
                        mPetstarTextViews[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_space_boy, 0);
                    }
                    mTvCommons[i].setText(recommendUserBean.content);
                    i++;
                }
                // INVISIBLE keeps each hidden slot's space, so the visible slots do not shift
                // position.
                for (int j = recommendUserBeans.size(); j <= 3; j++) {
                    mLayoutView[j].setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void onClickItem(ShareBean model, int position) {

    }

    @Override
    public void onLongClickItem(ShareBean model, int position) {

    }

    public void onClickChange() {
        //需子类重写
    }

    public void onClickAttention(AttentionBean attentionBean) {
        //需子类重写
    }
}
