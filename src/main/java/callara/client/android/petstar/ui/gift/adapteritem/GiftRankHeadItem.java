/*
 * Draws the header of a gift ranking list: a top-three podium, two tab labels, a tip line, a row
 * for the logged-in user's own rank, and a loading view that covers the loading, failure and empty
 * states. All data and reactions go through the abstract methods. The subclass supplies the
 * top-three list, the rank list bean, the charm-or-pride switch and the tab type, and it receives
 * taps on the avatars, the tabs and the retry view. onBindViews must run before onSetViews wires
 * the listeners. onUpdateViews re-reads every abstract getter on each call, so changing isCharm or
 * topType and updating again restyles the whole header.
 */
package callara.client.android.petstar.ui.gift.adapteritem;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.GiftRankBean;
import callara.client.android.library.bean.GiftRankListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class GiftRankHeadItem extends AdapterHeadItem {
    private UserAvatarView firstIconView;
    private UserAvatarView secondIconView;
    private UserAvatarView thirdIconView;
    private TextView secondUserNameView;
    private TextView secondValueView;
    private TextView firstUserNameView;
    private TextView firstValueView;
    private TextView thirdUserNameView;
    private TextView thirdValueView;
    private TextView rankTipView;
    private ImageView rankBackgroundView;
    private LoadingView mHeadLoadingView;
    private TextView monthTopView;
    private TextView totalTopView;
    private View mRankView;
    private View mRankLine;

    public GiftRankHeadItem(Context context, RecyclerView rv) {
        super(context, rv);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_gift_rank_head_layout;
    }

    /**
     * Avatar taps go through the library OnClickListener's onClickNotFast. The index passed on is
     * the list position: the first avatar reports 0, the second 1 and the third 2.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            switch (v.getId()) {
                case R.id.second_icon:
                    onClickFirstThree(1);
                    break;
                case R.id.first_icon:
                    onClickFirstThree(0);
                    break;
                case R.id.third_icon:
                    onClickFirstThree(2);
                    break;
            }
        }
    };

    /**
     * Recolors both tab labels before the callback, so the tapped one takes the vi color and the
     * other turns gray.
     */
    private View.OnClickListener mTopTabOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.month_top:
                    monthTopView.setTextColor(monthTopView.getResources().getColor(R.color.vi));
                    totalTopView.setTextColor(monthTopView.getResources().getColor(R.color.c999999));
                    onClickMonthTop();
                    break;
                case R.id.total_top:
                    monthTopView.setTextColor(monthTopView.getResources().getColor(R.color.c999999));
                    totalTopView.setTextColor(monthTopView.getResources().getColor(R.color.vi));

                    onClickTotalTop();
                    break;
            }
        }
    };

    @Override
    public void onBindViews(View root) {
        secondIconView = (UserAvatarView) root.findViewById(R.id.second_icon);
        firstIconView = (UserAvatarView) root.findViewById(R.id.first_icon);
        thirdIconView = (UserAvatarView) root.findViewById(R.id.third_icon);
        secondUserNameView = (TextView) root.findViewById(R.id.second_user_name);
        secondValueView = (TextView) root.findViewById(R.id.second_value);
        firstUserNameView = (TextView) root.findViewById(R.id.first_user_name);
        firstValueView = (TextView) root.findViewById(R.id.first_value);
        thirdUserNameView = (TextView) root.findViewById(R.id.third_user_name);
        thirdValueView = (TextView) root.findViewById(R.id.third_value);
        rankTipView = (TextView) root.findViewById(R.id.rank_tip);
        rankBackgroundView = (ImageView) root.findViewById(R.id.rank_background);
        monthTopView = (TextView) root.findViewById(R.id.month_top);
        totalTopView = (TextView) root.findViewById(R.id.total_top);
        mRankView = root.findViewById(R.id.my_rank_layout);
        mRankLine = root.findViewById(R.id.my_rank_line);
        mHeadLoadingView = (LoadingView) root.findViewById(R.id.head_loading_view);
    }

    @Override
    public void onSetViews() {
        // The loading view starts hidden with a white background; setLoading, setLoadedFailed and
        // setNoDataView show it later.
        mHeadLoadingView.setProgressLoadingStyle(true);
        mHeadLoadingView.setLoadingViewBackgroundColor(mHeadLoadingView.getResources()
                .getColor(R.color.white));
        mHeadLoadingView.setVisibility(View.GONE);

        // Listeners are attached here once rather than in onUpdateViews, so updates only change
        // content.
        secondIconView.setOnClickListener(mOnClickListener);
        firstIconView.setOnClickListener(mOnClickListener);
        thirdIconView.setOnClickListener(mOnClickListener);
        monthTopView.setOnClickListener(mTopTabOnClickListener);
        totalTopView.setOnClickListener(mTopTabOnClickListener);
    }

    @Override
    public void onUpdateViews() {
        // The list must not be null. Entries past the third are ignored, and a missing entry or
        // one without a user hides that slot.
        List<GiftRankBean> firstThreeTopBeanList = getFirstThreeRankBean();
        GiftRankListBean rankListBean = getRankListBean();
        // Each pass either hides a slot or fills its avatar, name and value; i picks the first,
        // second or third set of views.
        for (int i = 0; i < 3; i++) {
            GiftRankBean item = i < firstThreeTopBeanList.size() ? firstThreeTopBeanList.get(i) : null;
            if (item == null || item.user == null) {
                // INVISIBLE keeps the slot's space in the layout, so the remaining podium places
                // do not move.
                setSlotVisibility(i, View.INVISIBLE);
                continue;
            }
            setSlotVisibility(i, View.VISIBLE);
            switch (i) {
                case 0:
                    firstIconView.setImageURI(Uri.parse(ImageDisplayer.getS100PicUrl(item.user
                                    .icon)), item.user.isAuthFlag()
                            , item.user.isAuthFlagSpecial());
                    firstUserNameView.setText(item.user.getDisplayName());
                    updateValue(firstValueView, item);
                    break;
                case 1:
                    secondIconView.setImageURI(Uri.parse(ImageDisplayer.getS100PicUrl(item.user
                            .icon)), item.user.isAuthFlag
                            (), item.user.isAuthFlagSpecial());
                    secondUserNameView.setText(item.user.getDisplayName());
                    updateValue(secondValueView, item);
                    break;
                case 2:
                    thirdIconView.setImageURI(Uri.parse(ImageDisplayer.getS100PicUrl(item.user
                            .icon)), item.user.isAuthFlag
                            (), item.user.isAuthFlagSpecial());
                    thirdUserNameView.setText(item.user.getDisplayName());
                    updateValue(thirdValueView, item);
                    break;
            }
        }
        // isCharm picks the whole color scheme: the header background, the podium background, and
        // the icon beside each top-three value.
        root.setBackgroundResource(isCharm() ? R.drawable.shape_vi_f84577 : R.drawable
                .shape_vi_f88d23);
        rankBackgroundView.setBackgroundResource(isCharm() ? R.drawable.charm_rank_first_background
                : R.drawable.pride_rank_first_background);
        ViewUtils.setLeftDrawable(secondValueView, BaseApplication.app.getResources()
                .getDrawable(isCharm() ? R.drawable.gift_charm_first_icon : R.drawable
                        .gift_pride_first_icon));
        ViewUtils.setLeftDrawable(firstValueView, BaseApplication.app.getResources()
                .getDrawable(isCharm() ? R.drawable.gift_charm_first_icon : R.drawable
                        .gift_pride_first_icon));
        ViewUtils.setLeftDrawable(thirdValueView, BaseApplication.app.getResources()
                .getDrawable(isCharm() ? R.drawable.gift_charm_first_icon : R.drawable
                        .gift_pride_first_icon));
        // Four tips come from two flags. Charm with topType 1 gives top_tip_3 and other charm
        // cases top_tip_4; pride with topType 1 gives top_tip_1 and other pride cases top_tip_2.
        rankTipView.setText(PetStringUtil.getString(isCharm()
                ? (topType() == 1 ? R.string.top_tip_3 : R.string.top_tip_4)
                : (topType() == 1 ? R.string.top_tip_1 : R.string.top_tip_2)));
        // The user's own row shows only for a rank past 10. For example, myRank 11 shows it, while
        // myRank 10 or a null bean hides both the row and its divider line.
        if(rankListBean!= null && rankListBean.myRank > 10) {
            mRankView.setVisibility(View.VISIBLE);
            mRankLine.setVisibility(View.VISIBLE);
            // The row's child views are looked up again on every update instead of being kept from
            // onBindViews.
            TextView myRank = (TextView) mRankView.findViewById(R.id.my_rank);
            UserAvatarView myRankIcon = (UserAvatarView) mRankView.findViewById(R.id
                    .my_rank_icon);
            TextView myName = (TextView) mRankView.findViewById(R.id.my_name);
            TextView myValue = (TextView) mRankView.findViewById(R.id.my_value);
            myRank.setText(rankListBean.myRankName);
            // The avatar and auth badges come from the logged-in account, while the rank label and
            // value come from rankListBean.
            Account account = AccountManager.getInstance().getLoginAccount();
            myRankIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getS100PicUrl(account.getAvatar
                    ())), account.isAuthFlag(), account.isAuthFlagSpecial());
            myName.setText(AccountManager.getInstance().getLoginAccount().getDisplayName());
            // The value matches the board type: myCharmValue for charm, myPrideValue otherwise.
            myValue.setText(String.valueOf(isCharm() ?
                    rankListBean.myCharmValue : rankListBean.myPrideValue));
            ViewUtils.setRightDrawable(myValue, BaseApplication.app.getResources()
                    .getDrawable(isCharm() ? R.drawable.gift_charm_icon_mine : R.drawable
                            .gift_pride_icon_mine));
            // The first tab's label changes only when the own-rank row is shown; otherwise it
            // keeps its earlier text.
            monthTopView.setText(isCharm() ? R.string.gift_rank_popular : R.string.gift_rank_pride);
        }else{
            mRankView.setVisibility(View.GONE);
            mRankLine.setVisibility(View.GONE);
        }

    }

    /**
     * Indexes 0 and 1 select the first and second slot; any other value selects the third.
     */
    private void setSlotVisibility(int i, int visibility) {
        View[] slot = i == 0 ? new View[]{firstIconView, firstUserNameView, firstValueView}
                : i == 1 ? new View[]{secondIconView, secondUserNameView, secondValueView}
                : new View[]{thirdIconView, thirdUserNameView, thirdValueView};
        for (View view : slot) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Shows charmValue or prideValue according to isCharm, written as a plain decimal number.
     */
    private void updateValue(TextView valueView, GiftRankBean item) {
        valueView.setText(String.valueOf(isCharm() ? item.charmValue : item.prideValue));
    }

    /**
     * The null checks let these calls come before onBindViews; until then they do nothing.
     */
    public void setLoading(boolean isLoading) {
        if (mHeadLoadingView != null) {
            mHeadLoadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            // The same flag goes to both visibility and setLoading, so the view's shown state and
            // loading state stay in step.
            mHeadLoadingView.setLoading(isLoading);
        }
    }

    /**
     * Shows the failure message and installs a new retry listener on each call; tapping the
     * failure view calls onClickLoadFailView.
     */
    public void setLoadedFailed(String errorDescription) {
        if (mHeadLoadingView != null) {
            mHeadLoadingView.setVisibility(View.VISIBLE);
            mHeadLoadingView.setLoadFailVisible(errorDescription);
            mHeadLoadingView.setOnLoadFailListener(new LoadingView
                    .OnLoadingViewClickFailListener() {
                @Override
                public void onClickFailView() {
                    onClickLoadFailView();
                }
            });
        }
    }

    /**
     * Uses the default no-data drawable; the overload below takes a drawable resource ID instead.
     */
    public void setNoDataView(String noData) {
        if (mHeadLoadingView != null) {
            mHeadLoadingView.setVisibility(View.VISIBLE);
            mHeadLoadingView.setNoDataDrawable(R.drawable.no_data_icon);
            mHeadLoadingView.setNoDataVisible(noData);
        }
    }

    public void setNoDataView(String noData, int drawableResID) {
        if (mHeadLoadingView != null) {
            mHeadLoadingView.setVisibility(View.VISIBLE);
            mHeadLoadingView.setNoDataDrawable(drawableResID);
            mHeadLoadingView.setNoDataVisible(noData);
        }
    }

    /**
     * True selects charm values and styling throughout the header, false selects pride.
     */
    public abstract boolean isCharm();
    public abstract List<GiftRankBean> getFirstThreeRankBean();
    public abstract GiftRankListBean getRankListBean();
    /**
     * Receives 0, 1 or 2 for the first, second or third avatar.
     */
    public abstract void onClickFirstThree(int i);
    public abstract void onClickMonthTop();
    public abstract void onClickTotalTop();
    public abstract void onClickLoadFailView();
    /**
     * Only the value 1 is told apart; it picks the first tip of each pair, and any other value
     * picks the second.
     */
    public abstract int topType();
}
