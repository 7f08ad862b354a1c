/*
 * Feeds a RecyclerView on a user's space screen with three switchable tabs: a grid of shares, a
 * list of pets, and a profile info card. Position 1 is a tab bar row. It is followed by the active
 * tab's rows, or by one placeholder row when that tab has nothing to show, plus a footer row when
 * the profile is someone else's. The hosting activity pushes in the share list, user info, gifts
 * and a load state per tab, and the view holders read these fields when they bind. Tab clicks are
 * only reported through OnSharesAdapterListener; the shown tab changes only when switchToShares,
 * switchToPets or switchToInfo is called. setOnSharesAdapterListener must run before any row is
 * created, because it supplies the inflater and the activity reference the holders use.
 */
package callara.client.android.petstar.ui.person;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.GiftBean;
import callara.client.android.library.bean.OccupationBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.controller.OccupationController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.gift.GiftReceiveActivity;
import callara.client.android.petstar.ui.person.me.EditAffectiveActivity;
import callara.client.android.petstar.ui.person.me.EditHoroscopeActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.shares.ShareListDetailActivity;
import callara.client.android.uilibrary.drawable.SelectDrawable;
import callara.client.android.uilibrary.pulltozoomview.RecyclerViewHeaderAdapter;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.RoundLetterView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import yourpet.client.android.corelibrary.ImageDisplayer;

public class UserSpaceInfoAdapter extends RecyclerViewHeaderAdapter<RecyclerView.ViewHolder> {
    /**
     * View type ids for rows after position 0. TYPE_EMPTY rows are drawn by a LoadingView holder,
     * and any type not matched in onCreateContentView goes to that same branch.
     */
    public static final int TYPE_HEAD = 2;
    public static final int TYPE_SHARE = 3;
    public static final int TYPE_PET = 4;
    public static final int TYPE_INFO = 5;
    public static final int TYPE_EMPTY = 6;
    public static final int TYPE_FOOT = 7;
    /**
     * Always replaced by a fresh LinkedList in setData, addData and deleteData rather than edited
     * in place, so a list passed in by a caller is never held.
     */
    private List<ShareBean> mShareBeans;
    private UserInfoBean mUserInfoBean;
    private LayoutInflater mLayoutInflater;
    /**
     * Held weakly, so the adapter does not keep the activity or listener alive; get() can return
     * null once they are collected.
     */
    private WeakReference<UserSpaceActivity> mPetstarActivity;
    private WeakReference<OnSharesAdapterListener> mOnSharesAdapterListener;
    /**
     * Load state per tab, keyed by the same tab constants as mTabType; a tab with no entry leaves
     * its LoadingView untouched.
     */
    private HashMap<Integer, Integer> mLoadStateMap = new HashMap<>();
    // 0 = shares, 1 = pets, 2 = info
    private int mTabType = UserSpaceActivity.TAB_SHARES;
    /**
     * The total count and the icon list are kept separately: the count is shown as text, while at
     * most four icons from the list are drawn.
     */
    private List<GiftBean> mUserGifts;
    private int mUserGiftCount;

    public UserSpaceInfoAdapter(Context context) {
        super(context);

    }

    private void setLoadStatus(int typeInfo, int state) {
        mLoadStateMap.put(typeInfo, state);
    }

    /**
     * Stores the info tab's state even while another tab is showing, but redraws only when info is
     * the current tab; refreshStateUI reads the stored value again after a later switch.
     */
    public void notifyLoadingStateChangeOnInfo(int state) {
        setLoadStatus(UserSpaceActivity.TAB_INFO, state);
        if (mTabType == UserSpaceActivity.TAB_INFO) {
            notifyDataSetChanged();
        }
    }

    public void notifyLoadingStateChangeOnPet(int state) {
        setLoadStatus(UserSpaceActivity.TAB_PETS, state);
        if (mTabType == UserSpaceActivity.TAB_PETS) {
            notifyDataSetChanged();
        }
    }

    public void notifyLoadingStateChangeOnShare(int state) {
        setLoadStatus(UserSpaceActivity.TAB_SHARES, state);
        if (mTabType == UserSpaceActivity.TAB_SHARES) {
            notifyDataSetChanged();
        }
    }

    /**
     * The only place mLayoutInflater and mPetstarActivity are assigned, so it must run before the
     * RecyclerView asks for any holder: onCreateContentView inflates with the inflater and
     * UserInfoViewHolder reads the activity in its constructor.
     */
    public void setOnSharesAdapterListener(UserSpaceActivity context, OnSharesAdapterListener OnSharesAdapterListener) {
        mPetstarActivity = new WeakReference<>(context);
        mLayoutInflater = LayoutInflater.from(context);
        mOnSharesAdapterListener = new WeakReference<>(OnSharesAdapterListener);
    }

    /**
     * Each switch method sets mTabType and redraws every row, which also moves the tab bar
     * highlight through PinnedHolder.refreshState.
     */
    public void switchToShares() {
        setTabType(UserSpaceActivity.TAB_SHARES);
        notifyDataSetChanged();
    }

    public void switchToPets() {
        setTabType(UserSpaceActivity.TAB_PETS);
        notifyDataSetChanged();
    }

    public void switchToInfo() {
        setTabType(UserSpaceActivity.TAB_INFO);
        notifyDataSetChanged();
    }

    /**
     * isEmpty and dataSize both describe only the share list, whatever tab is active.
     */
    public boolean isEmpty() {
        return mShareBeans == null || mShareBeans.isEmpty();
    }

    public int dataSize() {
        return mShareBeans != null ? mShareBeans.size() : 0;
    }

    /**
     * Neither setUserInfoBean nor setUserGiftList triggers a redraw, so the caller has to notify
     * the adapter or switch tab afterwards for the change to show.
     */
    public void setUserInfoBean(UserInfoBean userInfoBean) {
        mUserInfoBean = userInfoBean;
    }

    /**
     * gifts must be non-null, because it is copied with the ArrayList copy constructor.
     */
    public void setUserGiftList(List<GiftBean> gifts, int count) {
        mUserGifts = new ArrayList<>(gifts);
        mUserGiftCount = count;
    }

    private void setTabType(int tabType) {
        mTabType = tabType;
    }

    /**
     * A null list is stored as an empty one, so the shares tab then shows its placeholder row
     * instead of meeting a null list.
     */
    public void setData(List<ShareBean> data) {
        if (data == null) {
            mShareBeans = new LinkedList<>();
        } else {
            mShareBeans = new LinkedList<>(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends a page by building a new list from the current shares plus data; null or empty data
     * still causes a redraw with unchanged content.
     */
    public void addData(List<ShareBean> data) {
        List<ShareBean> newDatas;
        if (mShareBeans == null) {
            newDatas = new LinkedList<>();
        } else {
            newDatas = new LinkedList<>(mShareBeans);
        }
        if (data != null && !data.isEmpty()) {
            newDatas.addAll(data);
        }
        mShareBeans = newDatas;
        notifyDataSetChanged();
    }

    /**
     * Counts the active tab's content rows and keeps at least one so an empty tab still has a
     * placeholder slot. It adds one row for the tab bar, and one more when user info is set and
     * isMe() is false. The pets tab counts 0 when user info or its pets are null, and the info tab
     * always counts 0. Examples: 5 shares on another user's space give max(1, 5) + 1 + 1 = 7; the
     * info tab on one's own space gives max(1, 0) + 1 = 2.
     */
    @Override
    public int getCount() {
        int count;
        if (mTabType == UserSpaceActivity.TAB_SHARES) {
            count = mShareBeans == null ? 0 : mShareBeans.size();
        } else if (mUserInfoBean == null || mUserInfoBean.pets == null) {
            count = 0;
        } else if (mTabType == UserSpaceActivity.TAB_PETS) {
            count = mUserInfoBean.pets.size();
        } else {
            count = 0;
        }
        count = Math.max(1, count) + 1;
        if (mUserInfoBean != null && !mUserInfoBean.isMe()) {
            count++;
        }
        return count;
    }

    /**
     * Position 0 is left to the superclass and position 1 is always the tab bar. After that, the
     * footer type is chosen only for another user's profile when position equals getCount(). The
     * empty type is chosen when the active tab lacks data (no shares, no user info on the info
     * tab, or no pets). Otherwise the active tab's own content type is returned.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType;
        if (position == 0) {
            viewType = super.getItemViewType(position);
        } else if (position == 1) {
            viewType = TYPE_HEAD;
        } else if (mUserInfoBean != null && !mUserInfoBean.isMe() && position == getCount()) {
            viewType = TYPE_FOOT;
        } else if ((mShareBeans == null || mShareBeans.isEmpty()) && mTabType == UserSpaceActivity.TAB_SHARES
                || (mUserInfoBean == null && mTabType == UserSpaceActivity.TAB_INFO)
                || (mUserInfoBean == null || mUserInfoBean.pets == null || mUserInfoBean.pets.isEmpty()) && mTabType == UserSpaceActivity.TAB_PETS) {
            viewType = TYPE_EMPTY;
        } else if (mTabType == UserSpaceActivity.TAB_SHARES) {
            viewType = TYPE_SHARE;
        } else if (mTabType == UserSpaceActivity.TAB_PETS) {
            viewType = TYPE_PET;
        } else {
            viewType = TYPE_INFO;
        }
        return viewType;
    }

    /**
     * Maps position p to share index p - 1; the share click passes the same position - 1 to
     * ShareListDetailActivity, so the opened detail matches the tapped cell.
     */
    public ShareBean getShareItem(int position) {
        return mShareBeans == null ? null : mShareBeans.get(position - 1);
    }

    /**
     * Also maps position p to index p - 1, and returns null when there are no pets.
     * PetViewHolder.bindData reads the result without a null check; it only runs for TYPE_PET
     * rows, which getItemViewType gives only when pets is non-empty.
     */
    public PetBean getPetItem(int position) {
        return mUserInfoBean == null || mUserInfoBean.pets == null || mUserInfoBean.pets.isEmpty() ? null : mUserInfoBean.pets.get(position - 1);
    }

    /**
     * Each content type inflates its own layout; anything else, including TYPE_EMPTY, gets a
     * LoadingView built in code.
     */
    @Override
    public RecyclerView.ViewHolder onCreateContentView(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == TYPE_HEAD) {
            View itemView = mLayoutInflater.inflate(R.layout.other_space_stiky_item, parent, false);
            viewHolder = new PinnedHolder(itemView);
        } else if (viewType == TYPE_SHARE) {
            View itemView = mLayoutInflater.inflate(R.layout.other_share_grid_item, parent, false);
            ShareViewHolder shareViewHolder = new ShareViewHolder(itemView);
            // Share thumbnails are square, a quarter of the screen width on each side; on a
            // 1080-pixel-wide screen that is 270 by 270 pixels.
            shareViewHolder.icon1.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(getContext())/4, ScreenUtils.getScreenWidth(getContext())/4));
            shareViewHolder.itemView.setTag("item");
            viewHolder = new ShareViewHolder(itemView);
        } else if (viewType == TYPE_PET) {
            View itemView = mLayoutInflater.inflate(R.layout.other_pet_list_item, parent, false);
            viewHolder = new PetViewHolder(itemView);
        } else if (viewType == TYPE_INFO) {
            View itemView = mLayoutInflater.inflate(R.layout.other_userinfo_item, parent, false);
            viewHolder = new UserInfoViewHolder(itemView);
        } else if (viewType == TYPE_FOOT) {
            View itemView = mLayoutInflater.inflate(R.layout.user_info_empty_item, parent, false);
            viewHolder = new FootViewHolder(itemView);
        } else {
            LoadingView loadingView = new LoadingView(getContext());
            viewHolder = new LoadingViewHolder(loadingView);
        }

        return viewHolder;
    }

    /**
     * Binding is chosen by holder class rather than by view type. FootViewHolder has no bind step,
     * and only the share and pet holders use the position.
     */
    @Override
    public void onBindView(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof PinnedHolder) {
            ((PinnedHolder) holder).refreshState();
        } else if (holder instanceof ShareViewHolder) {
            ((ShareViewHolder) holder).bindData(position);
        } else if (holder instanceof PetViewHolder) {
            ((PetViewHolder) holder).bindData(position);
        } else if (holder instanceof UserInfoViewHolder) {
            ((UserInfoViewHolder) holder).bindData();
        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).refreshStateUI();
        }
    }

    /**
     * Footer row that spans every grid column; it only shows its inflated layout and binds no
     * data.
     */
    class FootViewHolder extends RecyclerView.ViewHolder {
        public FootViewHolder(View itemView) {
            super(itemView);
            StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setFullSpan(true);
            itemView.setLayoutParams(lp);
        }
    }

    /**
     * Tab bar row. Clicks are forwarded to the listener if it is still alive; the holder never
     * changes mTabType itself, so the highlight moves only after a switch method runs and the rows
     * are redrawn.
     */
    public class PinnedHolder extends RecyclerView.ViewHolder {
        private View tabSharesView, tabPetsView, tabInfoView;

        public PinnedHolder(View itemView) {
            super(itemView);
            tabSharesView = itemView.findViewById(R.id.tab_shares_layout);
            tabPetsView = itemView.findViewById(R.id.tab_pets_layout);
            tabInfoView = itemView.findViewById(R.id.tab_info_layout);

            tabSharesView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    if (mOnSharesAdapterListener != null && mOnSharesAdapterListener.get() != null) {
                        mOnSharesAdapterListener.get().onClickShares();
                    }
                }
            });

            tabPetsView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    if (mOnSharesAdapterListener != null && mOnSharesAdapterListener.get() != null) {
                        mOnSharesAdapterListener.get().onClickPets();
                    }
                }
            });

            tabInfoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    if (mOnSharesAdapterListener != null && mOnSharesAdapterListener.get() != null) {
                        mOnSharesAdapterListener.get().onClickInfo();
                    }
                }
            });

            // Full-span params make this row cover every column of the StaggeredGridLayoutManager,
            // while share cells, which get no such params here, sit side by side in the grid.
            StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setFullSpan(true);
            itemView.setLayoutParams(lp);
        }

        public void refreshState() {
            // Each tab background is selected only when mTabType equals that tab, so after any
            // switch method exactly one is highlighted.
            SelectDrawable.selectView(tabSharesView.findViewById(R.id.tab_shares_bg), mTabType == UserSpaceActivity.TAB_SHARES);
            SelectDrawable.selectView(tabPetsView.findViewById(R.id.tab_pets_bg), mTabType == UserSpaceActivity.TAB_PETS);
            SelectDrawable.selectView(tabInfoView.findViewById(R.id.tab_info_bg), mTabType == UserSpaceActivity.TAB_INFO);
        }
    }

    /**
     * Grid cell showing one share's thumbnail, with a play overlay for video shares.
     */
    public class ShareViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView icon1;
        public ImageView play1;

        public ShareViewHolder(View itemView) {
            super(itemView);
            icon1 = (SimpleDraweeView) itemView.findViewById(R.id.icon1);
            play1 = (ImageView) itemView.findViewById(R.id.play1);
        }

        public void bindData(final int position) {
    		ShareBean share = getShareItem(position);
            int shareType = share.type;
    		// Image shares use their url for a WebP 160 thumbnail and hide the play icon. Video
    		// shares use their attachment for the thumbnail and show the play icon.
    		if (shareType == ShareBean.TYPE_IMAGE) {
    			play1.setVisibility(View.GONE);
                icon1.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(share.url)));
			} else if (shareType == ShareBean.TYPE_VIDEO) {
                play1.setVisibility(View.VISIBLE);
                icon1.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(share.attachment)));
    		}
    		// The listener captures this bind's position. A click opens the detail list with the
    		// ids of all loaded shares, starting at index position - 1, and then sends a
    		// statistics event: one for another user's space and another for one's own.
    		itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClickNotFast(View v) {
                    ShareListDetailActivity.launch(mPetstarActivity.get(), getShareIds(), position - 1);
                    if (mUserInfoBean != null && !mUserInfoBean.isMe()) {
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.USER_SPACE_SHARE_DETAIL));
                    } else {
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MY_SPACE_SHARE_DETAIL));
                    }
				}
			});
        }
    }

    /**
     * Builds the ids in list order, the same order getShareItem indexes; mShareBeans must be
     * non-null when this is called.
     */
    public long[] getShareIds() {
        long[] shareIds = new long[mShareBeans.size()];
        for (int i = 0; i < shareIds.length; i++) {
            shareIds[i] = mShareBeans.get(i).id;
        }
        return shareIds;
    }

    /**
     * Removes at most one share, the first whose id equals data.id, from a copy of the list, then
     * redraws. data must be non-null whenever the list has elements, since its id is read in the
     * loop.
     */
    public void deleteData(ShareBean data) {
        List<ShareBean> newDatas;
        if (mShareBeans == null) {
            newDatas = new LinkedList<>();
        } else {
            newDatas = new LinkedList<>(mShareBeans);
        }
        Iterator<ShareBean> iterator = newDatas.iterator();
        while (iterator.hasNext()) {
            ShareBean item = iterator.next();
            if (item.id == data.id) {
                iterator.remove();
                break;
            }
        }
        mShareBeans = newDatas;
        notifyDataSetChanged();
    }

    /**
     * Full-width pet row with a photo, a name with a sex icon, an age, and an optional breed
     * badge.
     */
    private class PetViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup loadStatusLayout;
        public ViewGroup loadDataLayout;
        public SimpleDraweeView  icon;
        public TextView name;
        public TextView age;
        public RoundLetterView type;

        public PetViewHolder(View itemView) {
            super(itemView);
            loadStatusLayout = (ViewGroup) itemView.findViewById(R.id.load_status_layout);
            loadDataLayout = (ViewGroup) itemView.findViewById(R.id.load_data_layout);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.nickname);
            age = (TextView) itemView.findViewById(R.id.age);
            type = (RoundLetterView) itemView.findViewById(R.id.type);
            // The name is capped at the screen width minus 100 dp.
            name.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 100));
            // Full span, as for the tab bar.
            StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setFullSpan(true);
            itemView.setLayoutParams(lp);
        }

        public void bindData(int position) {
            // The status part of the layout is hidden and the data part shown on every bind,
            // because this row type only appears when there is a pet to show.
            loadStatusLayout.setVisibility(View.GONE);
            loadDataLayout.setVisibility(View.VISIBLE);
            final PetBean pet = getPetItem(position);

            if (!TextUtils.isEmpty(pet.icon)) {
                // An icon string containing "file" goes to the image view as it is; any other
                // value is turned into its WebP 160 picture url. An empty icon leaves the view's
                // current image.
                if (pet.icon.contains("file")) {
                    icon.setImageURI(UriUtils.parseUri(pet.icon));
                } else {
                    icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(pet.icon)));
                }
            }

            name.setText(pet.name);
            ViewUtils.setRightDrawable(name, pet.isBoy() ? R.drawable.space_pet_sex_boy : R.drawable.space_pet_sex_girl);
            age.setText(TimeUtils.getPetAge(pet.birthday));
            // The badge takes both its background and text colour from the breed's colour string,
            // parsed by the activity's UI module. If the activity has been collected, the badge
            // keeps its previous colours.
            if (pet.breed != null) {
                type.setVisibility(View.VISIBLE);
                type.setTitleText(pet.breed.name);
                if (mPetstarActivity.get() != null) {
                    type.setBackgroundColor(mPetstarActivity.get().getUIModule().parseColor(pet.breed.color));
                    type.setTitleColor(mPetstarActivity.get().getUIModule().parseColor(pet.breed.color));
                }
            } else {
                type.setVisibility(View.GONE);
            }
            // Opening the pet space needs the user info, its user and a live activity; the
            // statistics event is sent only when the profile is someone else's.
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    if (mUserInfoBean != null && mUserInfoBean.user != null && mPetstarActivity.get() != null) {
                        PetSpaceActivity.launch(mPetstarActivity.get(), pet.id, mUserInfoBean.user.uid, mUserInfoBean.user);
                        if (!mUserInfoBean.isMe()) {
                            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.USER_SPACE_PET_INFO));
                        }
                    }
                }
            });
        }
    }


    /**
     * Profile card for the info tab. It always fills id, nickname and gender, and hides each
     * optional row whose value is missing, empty or out of range.
     */
    private class UserInfoViewHolder extends RecyclerView.ViewHolder {
        public View authenticationLayout, ageLayout, affectiveLayout, horoscopeLayout, occupationLayout, generalLocationLayout;
        public View interestLayout, likePetsLayout, feedPetYearLayout, nickNameLayout, cityLayout, petNumLayout, genderLayout, giftLayout;
        public TextView userGiftCount;
        public View moreLineView;
        public View moreSpaceView;
        public TextView authenticationView;
        public TextView ageView;
        public TextView affectiveView;
        public TextView horoscopeView;
        public TextView occupationView;
        public TextView generalLocation;
        public TextView interest;
        public TextView likePets;
        public TextView feedPetYear;
        public TextView gender;
        public TextView city;
        public TextView nickName;
        public TextView petNum;
        /**
         * Set to true by the haunts, interest, liked breeds or pet-years sections during bindData;
         * it chooses between showing the spacer view and showing the divider line.
         */
        public boolean hasMoreInfo = false;


        public UserInfoViewHolder(View itemView) {
            super(itemView);
            authenticationLayout = itemView.findViewById(R.id.authentication_layout);
            ageLayout = itemView.findViewById(R.id.age_layout);
            affectiveLayout = itemView.findViewById(R.id.affective_layout);
            occupationLayout = itemView.findViewById(R.id.occupation_layout);
            horoscopeLayout = itemView.findViewById(R.id.horoscope_layout);
            generalLocationLayout = itemView.findViewById(R.id.general_location_layout);
            interestLayout = itemView.findViewById(R.id.interest_layout);
            likePetsLayout = itemView.findViewById(R.id.like_pets_layout);
            feedPetYearLayout = itemView.findViewById(R.id.pet_feed_year_layout);
            moreLineView = itemView.findViewById(R.id.more_line);
            moreSpaceView = itemView.findViewById(R.id.more_space);
            cityLayout = itemView.findViewById(R.id.city_layout);
            authenticationView = (TextView)itemView.findViewById(R.id.authentication);
            // Reads the activity from the weak reference, so the holder must be created while the
            // activity is alive; the authentication text is capped at the screen width minus 120
            // dp.
            authenticationView.setMaxWidth(ScreenUtils.getScreenWidth(mPetstarActivity.get()) - ScreenUtils.dp2px(mPetstarActivity.get(), 120));
            petNum = (TextView) itemView.findViewById(R.id.pet_number);
            nickName = (TextView) itemView.findViewById(R.id.nickname);
            gender = (TextView) itemView.findViewById(R.id.gender);
            ageView = (TextView) itemView.findViewById(R.id.age);
            city = (TextView) itemView.findViewById(R.id.location);
            affectiveView = (TextView) itemView.findViewById(R.id.affective);
            occupationView = (TextView) itemView.findViewById(R.id.occupation);
            horoscopeView = (TextView) itemView.findViewById(R.id.horoscope);
            generalLocation = (TextView) itemView.findViewById(R.id.general_location);
            interest = (TextView) itemView.findViewById(R.id.interest);
            likePets = (TextView) itemView.findViewById(R.id.like_pets);
            feedPetYear = (TextView) itemView.findViewById(R.id.pet_feed_year);
            giftLayout = itemView.findViewById(R.id.gift_layout);
            userGiftCount = (TextView) itemView.findViewById(R.id.user_gift_count);

            nickName.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 80));
            StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setFullSpan(true);
            itemView.setLayoutParams(lp);
            // Opens the received-gifts screen for the shown user; the click does nothing while
            // user info is unset.
            giftLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    if (mUserInfoBean != null) {
                        GiftReceiveActivity.launch(mPetstarActivity.get(), mUserInfoBean.user.uid);
                    }
                }
            });
        }

        public void bindData() {
            // User fields are filled only when both the user info and its user are present; the
            // gift section after this block runs either way.
            if (mUserInfoBean != null && mUserInfoBean.user != null) {
                if (TextUtils.isEmpty(mUserInfoBean.authExplain)) {
                    authenticationLayout.setVisibility(View.GONE);
                } else {
                    authenticationView.setText(mUserInfoBean.authExplain);
                    authenticationLayout.setVisibility(View.VISIBLE);
                }
                petNum.setText(mUserInfoBean.user.uid + "");
                nickName.setText(mUserInfoBean.user.nickName);
                gender.setText(mUserInfoBean.user.isBoy() ? PetStringUtil.getString(R.string.pet_text_938) : PetStringUtil.getString(R.string.pet_text_225));
                int age = TimeUtils.getUserAge(mUserInfoBean.user.birthday);
                // An age of zero or less hides the age row.
                if (age <= 0 ) {
                    ageLayout.setVisibility(View.GONE);
                } else {
                    ageView.setText(String.format(PetStringUtil.getString(R.string.pet_text_812), age));
                    ageLayout.setVisibility(View.VISIBLE);
                }
                // The city row needs both a non-empty name and a positive city id.
                if (!TextUtils.isEmpty(mUserInfoBean.user.cityName) && mUserInfoBean.user.cityId > 0) {
                    city.setText(mUserInfoBean.user.cityName);
                    cityLayout.setVisibility(View.VISIBLE);
                } else {
                    cityLayout.setVisibility(View.GONE);
                }

                // Stored values are 1-based, so affective 3 shows sAffectiveStr[2]. Zero or
                // negative values, values past the array's end, and index 6 (stored value 7) all
                // hide the row.
                int affectiveIndex = mUserInfoBean.affective - 1;
                if (affectiveIndex < 0 || affectiveIndex >= EditAffectiveActivity.sAffectiveStr.length || affectiveIndex == 6) {
                    affectiveLayout.setVisibility(View.GONE);
                } else {
                    affectiveView.setText(EditAffectiveActivity.sAffectiveStr[affectiveIndex]);
                    affectiveLayout.setVisibility(View.VISIBLE);
                }

                // Same 1-based mapping for the horoscope, without the extra excluded index.
                int horoscopeIndex = mUserInfoBean.horoscope - 1;
                if (horoscopeIndex < 0 || horoscopeIndex >= EditHoroscopeActivity.sHoroscopeStr.length) {
                    horoscopeLayout.setVisibility(View.GONE);
                } else {
                    horoscopeView.setText(EditHoroscopeActivity.sHoroscopeStr[horoscopeIndex]);
                    horoscopeLayout.setVisibility(View.VISIBLE);
                }

                int occupationId = mUserInfoBean.occupation;

                final UserInfoViewHolder holder = this;
                // The occupation name is looked up asynchronously. The callback writes into the
                // captured holder, showing the row on success or hiding it on error, and until
                // either arrives the row keeps its previous visibility.
                OccupationController.getInstance().getOccupationById(AccountManager.getInstance().getLoginAccount(), occupationId, new Listener<OccupationBean>(){
                    @Override
                    public void onNext(Controller controller, OccupationBean result) {
                        super.onNext(controller, result);
                        holder.occupationView.setText(result.name);
                        holder.occupationLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        super.onError(controller, error);
                        holder.occupationLayout.setVisibility(View.GONE);
                    }
                });


                if (TextUtils.isEmpty(mUserInfoBean.haunts)) {
                    generalLocationLayout.setVisibility(View.GONE);
                } else {
                    hasMoreInfo = true;
                    generalLocation.setText(mUserInfoBean.haunts);
                    generalLocationLayout.setVisibility(View.VISIBLE);
                }

                if (TextUtils.isEmpty(mUserInfoBean.interest)) {
                    interestLayout.setVisibility(View.GONE);
                } else {
                    hasMoreInfo = true;
                    interest.setText(mUserInfoBean.interest);
                    interestLayout.setVisibility(View.VISIBLE);
                }

                if (mUserInfoBean.wantBreeds != null && !mUserInfoBean.wantBreeds.isEmpty()) {
                    hasMoreInfo = true;
                    // Breed names are joined by commas with none after the last, so three breeds
                    // give "first,second,third".
                    StringBuilder s = new StringBuilder();
                    for (int i = 0; i < mUserInfoBean.wantBreeds.size(); i++) {
                        s.append(mUserInfoBean.wantBreeds.get(i).name);
                        if (i < mUserInfoBean.wantBreeds.size() - 1) {
                            s.append(",");
                        }
                    }
                    likePets.setText(s);
                    likePetsLayout.setVisibility(View.VISIBLE);
                } else {
                    likePetsLayout.setVisibility(View.GONE);
                }

                if (mUserInfoBean.petLife <= 0) {
                    feedPetYearLayout.setVisibility(View.GONE);
                } else {
                    hasMoreInfo = true;
                    int months = mUserInfoBean.petLife;
                    // petLife counts months. 12 or more shows whole years (months / 12) followed
                    // by pet_text_1189, so 30 gives 2. Fewer shows the month count followed by
                    // pet_text_1127, so 8 gives 8.
                    String petLife = months >= 12 ? (months / 12) + PetStringUtil.getString(R.string.pet_text_1189) : months + PetStringUtil.getString(R.string.pet_text_1127);
                    feedPetYear.setText(petLife);
                    feedPetYearLayout.setVisibility(View.VISIBLE);
                }
                // When any extra section is shown, the spacer appears and the divider line is
                // hidden; when none is shown, it is the other way round.
                moreSpaceView.setVisibility(hasMoreInfo ? View.VISIBLE : View.GONE);
                moreLineView.setVisibility(hasMoreInfo ? View.GONE : View.VISIBLE);
            }
            // The counter text uses mUserGiftCount, not the list size, so it can be larger than
            // the number of icons drawn.
            if (mUserGifts == null || mUserGifts.isEmpty()) {
                giftLayout.setVisibility(View.GONE);
            } else {
                giftLayout.setVisibility(View.VISIBLE);
                userGiftCount.setText(String.format(PetStringUtil.getString(R.string.pet_text_2180), mUserGiftCount));
                // Four slots are found by resource name gift_1 to gift_4. Slot i shows gift i if
                // the list has it and is hidden otherwise, so two gifts fill gift_1 and gift_2 and
                // hide gift_3 and gift_4.
                for(int i = 0; i < 4; i++) {
                    int id = getContext().getResources().getIdentifier("gift_" + (i + 1), "id", getContext().getPackageName());
                    SimpleDraweeView giftIcon = (SimpleDraweeView) giftLayout.findViewById(id);
                    if (mUserGifts.size() > i) {
                        giftIcon.setImageURI(UriUtils.parseUri(mUserGifts.get(i).icon));
                    } else {
                        giftIcon.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Placeholder for the empty type; it draws the current tab's loading, no-data or failure
     * state.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View itemView) {
            super(itemView);
            // Full span, with a fixed height of the screen height minus 306 dp instead of wrapping
            // its content.
            StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,  ScreenUtils.getScreenHeight(getContext()) - ScreenUtils.dp2px(getContext(), 306));
            lp.setFullSpan(true);
            itemView.setLayoutParams(lp);
        }

        public void refreshStateUI() {
            // Reads the state of the tab showing now; if none is stored for it, the view is left
            // as it is.
            Integer state = mLoadStateMap.get(mTabType);
            if (state != null) {
                LoadingView loadingView = (LoadingView) itemView;
                boolean isMyAccount = false;
                // Own account is decided by comparing the shown user's uid with the logged-in
                // account's uid rather than by isMe(); it stays false while user info is null.
                if (mUserInfoBean != null && mUserInfoBean.user.uid == AccountManager.getInstance().getLoginAccount().getUid()) {
                    isMyAccount = true;
                }
                if (state == UserSpaceActivity.LOAD_STATUS_LOADING) {
                    loadingView.setLoading(PetStringUtil.getString(R.string.loading));
                } else if (state == UserSpaceActivity.LOAD_STATUS_NODATA) {
                    // The shares and pets tabs pick their message by whether the profile is one's
                    // own, and only one's own profile gets an action button. For shares the button
                    // shows the hover unless InterceptUtils.interceptAvatar() returns true; for
                    // pets it opens AddPetActivity. Any other tab gets an empty message.
                    String text;
                    if (mTabType == UserSpaceActivity.TAB_SHARES) {
                        loadingView.setNoDataDrawable(R.drawable.no_data_icon);
                        if (isMyAccount) {
                            text = PetStringUtil.getString(R.string.you_had_never_publish_any_share);
                        } else {
                            text = PetStringUtil.getString(R.string.he_had_never_publish_any_share);
                        }
                        if (isMyAccount) {
                            loadingView.setNoDataButtonVisible(PetStringUtil.getString(R.string.pet_text_465), 0xFF507DAF, R.drawable.corners_507daf_stroke_bg);
                            loadingView.setOnNoDataViewListener(new LoadingView.OnLoadingViewClickNoDataListener() {
                                @Override
                                public void onClickNoData() {
                                    if (!InterceptUtils.interceptAvatar()) {//拦截
                                        mPetstarActivity.get().showHover();
                                    }
                                }
                            });
                        }
                    } else if (mTabType == UserSpaceActivity.TAB_PETS) {
                        if (isMyAccount) {
                            text = PetStringUtil.getString(R.string.you_had_never_add_any_pet);
                        } else {
                            text = PetStringUtil.getString(R.string.he_had_never_add_any_pet);
                        }
                        loadingView.setNoDataDrawable(R.drawable.no_data_icon);
                        if (isMyAccount) {
                            loadingView.setNoDataButtonVisible(PetStringUtil.getString(R.string.pet_text_482), 0xFF507DAF, R.drawable.corners_507daf_stroke_bg);
                            loadingView.setOnNoDataViewListener(new LoadingView.OnLoadingViewClickNoDataListener() {
                                @Override
                                public void onClickNoData() {
                                    AddPetActivity.launch(mPetstarActivity.get());
                                }
                            });
                        }
                    } else {
                        text = "";
                    }
                    loadingView.setNoDataVisible(text);
                } else if (state == UserSpaceActivity.LOAD_STATUS_FAIL) {
                    // The retry button reloads only the shares when the shares tab is current, and
                    // calls refreshData for any other tab. mTabType is read when the button is
                    // clicked, not when the row was bound.
                    loadingView.setLoadFailVisible(PetStringUtil.getString(R.string.load_fail));
                    loadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            if (mTabType == UserSpaceActivity.TAB_SHARES) {
                                mPetstarActivity.get().refreshSharesData();
                            } else {
                                mPetstarActivity.get().refreshData();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Tab bar callbacks, one per tab. The adapter only reports the click and leaves the tab change
     * to whoever implements this.
     */
    public interface OnSharesAdapterListener {
        public void onClickShares();
        public void onClickPets();
        public void onClickInfo();
    }
}
