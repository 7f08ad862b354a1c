/*
 * Builds a two-page swipeable profile header: page one shows the avatar, name, level, id, counters
 * and a follow/edit button, and page two shows the signature and an authentication line.
 * onFinishInflate looks up the views on both inflated pages and wires up the pager, so it must run
 * before either refresh method. refreshAccountBaseInfo fills the basic profile from a UserBean and
 * attaches click handlers that launch other screens through a weakly held activity.
 * refreshUserInfoUI fills the counters, signature and authentication text from a UserInfoBean and
 * then repositions the signature. Both refresh paths share refreshAttentionView to set the
 * button's state.
 */
package callara.client.android.petstar.ui.publicview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.media.photo.ShowImagesActivity;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.gift.GiftSendActivity;
import callara.client.android.petstar.ui.gift.MyGiftActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.me.AccountInfoActivity;
import callara.client.android.petstar.ui.person.me.EditSignActivity;
import callara.client.android.petstar.ui.person.other.OtherAttentionListActivity;
import callara.client.android.petstar.ui.shares.SharesUtil;
import callara.client.android.petstar.ui.users.LikeUserListActivity;
import callara.client.android.petstar.ui.users.UsersListActivity;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.viewpagerindicator.CirclePageIndicator;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.lang.ref.WeakReference;

import yourpet.client.android.corelibrary.ImageDisplayer;

public class PersonInfoHeadView extends RelativeLayout {

    /**
     * Held weakly so this view does not keep the activity reachable. It is set by
     * refreshAccountBaseInfo and stays null before that first call, and the click handlers check
     * get() before launching anything.
     */
    private WeakReference<UserSpaceActivity> activityRef;

    private UserAvatarView mIconImageView;

    private TextView mNicknameSexTextView;

    private TextView mNickNameTextView;

    private TextView mAttentionNumTextView, mFansNumTextView, mLikeNumTextView, mCharmNumTextView;

    private TextView mUidTextView;

    private TextView mSignTextView;

    private TextView mAuthTextView;

    private LevelView mLevelTextView;

    private CornersTextView mIsAttentionView;

    private LongToShortView mUserInfoLayout;

    private TextView mSpecialTextView;

    private View mHeaderViewLeft;

    private View mHeaderViewRight;

    /**
     * Serves the two pre-inflated page views held in mHeaderViewLeft and mHeaderViewRight; no page
     * is built on demand.
     */
    private PagerAdapter mAdapter;

    private ViewPager mViewPager;

    private CirclePageIndicator mIndicator;

    private LayoutInflater mLayoutInflater;

    /**
     * Only the XML constructor is declared, and child lookups wait for onFinishInflate, after the
     * layout's children exist.
     */
    public PersonInfoHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        // Both pages are inflated without a parent so the adapter can attach them to the pager
        // later; every lookup below searches one of these detached trees rather than this layout.
        mHeaderViewLeft = mLayoutInflater.inflate(R.layout.other_space_head_view, null);
        mHeaderViewRight = mLayoutInflater.inflate(R.layout.other_space_head_layout_second, null);
        mIconImageView = (UserAvatarView)mHeaderViewLeft.findViewById(R.id.icon);
        mNicknameSexTextView = (TextView)mHeaderViewLeft.findViewById(R.id.nickname);
        mNickNameTextView = (TextView) mHeaderViewLeft.findViewById(R.id.nickname_second);
        mLevelTextView = (LevelView) mHeaderViewLeft.findViewById(R.id.level);
        mUidTextView = (TextView) mHeaderViewLeft.findViewById(R.id.uid);

        mAttentionNumTextView = (TextView) mHeaderViewLeft.findViewById(R.id.attention_num);
        mFansNumTextView = (TextView) mHeaderViewLeft.findViewById(R.id.fans_num);
        mLikeNumTextView = (TextView) mHeaderViewLeft.findViewById(R.id.like_num);
        mCharmNumTextView = (TextView) mHeaderViewLeft.findViewById(R.id.charm_value);

        mIsAttentionView = (CornersTextView) mHeaderViewLeft.findViewById(R.id.isAttention);
        mSpecialTextView = (TextView)mHeaderViewLeft.findViewById(R.id.tv_special_care);
        mUserInfoLayout = (LongToShortView)mHeaderViewLeft.findViewById(R.id.nickname_layout);
        mUserInfoLayout.setShortViewMinWidth(ScreenUtils.dp2px(getContext(), 56));
        mSignTextView = (TextView) mHeaderViewRight.findViewById(R.id.sign);
        mAuthTextView = (TextView) mHeaderViewRight.findViewById(R.id.authentication);

        mAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                // The page count is fixed at two, matching the two pre-inflated views and the
                // indicator's setCount(2).
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is the view itself, because instantiateItem returns the
                // view it added.
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removing the view lets the same instance be added again when the pager
                // re-creates that page, since a view can have only one parent.
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View itemView;
                // Any position other than 0 yields the second page.
                if (position == 0) {
                    container.addView(mHeaderViewLeft);
                    itemView = mHeaderViewLeft;
                } else {
                    container.addView(mHeaderViewRight);
                    itemView = mHeaderViewRight;
                }

                return itemView;
            }

        };
        mViewPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mViewPager);
        mIndicator.setCount(2);

        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Only a drag from page 0 toward page 1 tints the background. Alpha grows linearly
                // from 0 to 0x9a with positionOffset; for example, an offset of 0.5 gives alpha 77
                // over the fixed RGB value. Once position is 1, the last tint set is left as it
                // is.
                if(position == 0) {
                    setBackgroundColor(Color.argb((int)(0x9a*positionOffset), 0x20, 0x1f, 0x25));
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Stores the activity reference and, when user is non-null, fills the first page. It then
     * replaces every click handler so each one captures this call's user. With a null user the
     * handlers are still set, but their null checks turn most taps into no-ops.
     */
    public void refreshAccountBaseInfo(final UserSpaceActivity activity, final UserBean user){
        activityRef = new WeakReference<UserSpaceActivity>(activity);
        if(user!=null){
            String newImage;
            // Only icon strings that start with "http" are rewritten through
            // ImageDisplayer.getWebP160PicUrl; empty values and other forms go to
            // UriUtils.parseUri unchanged.
            if (!TextUtils.isEmpty(user.icon) && user.icon.indexOf("http") == 0){
                newImage = ImageDisplayer.getWebP160PicUrl(user.icon);
            }else {
                newImage = user.icon;
            }
            mIconImageView.setImageURI(UriUtils.parseUri(newImage), user.isAuthFlag(), user.isAuthFlagSpecial());
            mNicknameSexTextView.setText(user.getDisplayName());
            ViewUtils.setRightDrawable(mNicknameSexTextView, user.isBoy()?R.drawable.icon_space_boy:R.drawable.icon_space_girl);
            mLevelTextView.setLevel(user.level);
            mUidTextView.setText(String.format(PetStringUtil.getString(R.string.pet_text_1047), user.uid));
            boolean isMe = user.isMe();
            refreshAttentionView(user, isMe);
        }
        mIconImageView.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Taps are ignored when the activity is gone, there is no user, or the user has no
                // icon. The viewer gets the original icon string, not the 160 WebP variant shown
                // in the avatar.
                if(activityRef.get()!=null && user!=null && !TextUtils.isEmpty(user.icon)) {
                    if(activityRef.get() != null) {
                        ShowImagesActivity.launch(activityRef.get() ,user.icon);
                    }
                }
            }
        });
        mIsAttentionView.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if(activityRef.get()!=null) {
                    // Three outcomes. On one's own profile (uid equals the activity's login uid),
                    // the tap opens account editing and logs a statistics event. For a followed
                    // user or friend, it removes the relation with no result listener. Otherwise
                    // it adds the user, unless InterceptUtils.interceptAvatar returns true, and
                    // shows a failure's detail as a toast.
                    if(user!=null && user.uid == activityRef.get().getLoginAccount().getUid()){
                        // 编辑用户信息
                        AccountInfoActivity.launch(activityRef.get());
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MY_SPACE_EIDT_INFO));
                    }else if(user!=null &&user.isAttentionOrFriend()){
                        UserController.getInstance().delFriend(activityRef.get().getLoginAccount(), user, null);
                    }else{
                        if(InterceptUtils.interceptAvatar()) return;
                        UserController.getInstance().addFriend(activityRef.get().getLoginAccount(), user, new Listener<Boolean>(){
                            @Override
                            public void onError(Controller controller, ClientException e) {
                                ToastUtils.show(activityRef.get(), e.getDetail());
                            }
                        });
                    }
                }
            }
        });
        mSpecialTextView.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Delegates to the listener set by setOnClickInfoHeadListener; without one, the
                // tap does nothing.
                if(mOnClickInfoHeadListener != null) {
                    mOnClickInfoHeadListener.onClickSpecialAttention(user);
                }

            }
        });
        mAttentionNumTextView.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if(activityRef.get() != null&& user != null) {
                    // For one's own uid this opens UsersListActivity with 0 as the third argument;
                    // for anyone else it opens OtherAttentionListActivity. The fans counter below
                    // always uses UsersListActivity with 1. This own-uid check reads
                    // AccountManager's login account, while the button reads the activity's.
                    if(user.uid == AccountManager.getInstance().getLoginAccount().getUid()) {
                        UsersListActivity.launch(activityRef.get(), user.uid, 0);
                    } else {
                        OtherAttentionListActivity.launch(activityRef.get(), user.uid);
                    }
                }
            }
        });

        mFansNumTextView.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if(activityRef.get() != null && user != null) {
                    UsersListActivity.launch(activityRef.get(), user.uid, 1);
                }
            }
        });

        mLikeNumTextView.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if(activityRef.get() != null && user != null) {
                    LikeUserListActivity.launch(activityRef.get(), user.uid);
                }
            }
        });

        mCharmNumTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activityRef.get() != null && user != null) {
                    // Own profile opens MyGiftActivity, and others open GiftSendActivity for that
                    // uid. The launch uses the activity passed to this call, not
                    // activityRef.get().
                    if (activity.getLoginAccount().getUid() == user.uid) {
                        MyGiftActivity.launch(activity);
                    } else {
                        GiftSendActivity.launch(activity, user.uid);
                    }
                }
            }
        });
    }
    
    /**
     * A null bean leaves the view unchanged. Otherwise the method fills the signature, the
     * authentication line and the four counters, updates the button and schedules the signature
     * repositioning. It reads userInfoBean.user without a null check, so the bean must carry a
     * user.
     */
    public void refreshUserInfoUI(UserInfoBean userInfoBean) {
        if (userInfoBean != null) {
            boolean isMe = userInfoBean.isMe();
            String sign;
            // An empty signature is replaced by one of two prompt strings, depending on whether
            // the profile is the viewer's own.
            if(TextUtils.isEmpty(userInfoBean.user.signText)) {
                if(isMe) {
                    sign = PetStringUtil.getString(R.string.pet_text_347);
                } else {
                    sign = PetStringUtil.getString(R.string.pet_text_415);
                }
            } else {
                sign = userInfoBean.user.signText;
            }
            // Only the owner with no signature gets a tap handler that opens EditSignActivity.
            // getContext() is cast to Activity, so this view must be inflated with an Activity
            // context.
            if(isMe &&TextUtils.isEmpty(userInfoBean.user.signText)) {
                mSignTextView.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
                    @Override
                    public void onClickNotFast(View v) {
                        EditSignActivity.launch((Activity)getContext());
                    }
                });
            }
            mSignTextView.setText(sign);
            String authExplain;
            if (TextUtils.isEmpty(userInfoBean.authExplain)) {
                authExplain = "";
            } else {
                authExplain = userInfoBean.authExplain;
            }
            // The five characters "[vip]" are a placeholder covered by the ImageSpan below, so the
            // icon always comes before the explanation text.
            SpannableString ss = new SpannableString("[vip]" + authExplain);
            Drawable d = getResources().getDrawable(R.drawable.user_info_vip_icon);
            // The icon is scaled to 75% of its intrinsic size; for example, a 40 x 32 px drawable
            // is drawn at 30 x 24.
            int width = (int) (d.getIntrinsicWidth() * 0.75f);
            int height = (int) (d.getIntrinsicHeight() * 0.75f);
            d.setBounds(0, 0, width, height);
            ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM) {
                @Override
                public void draw(Canvas canvas, CharSequence text, int start, int end,float x, int top, int y, int bottom, Paint paint) {
                    canvas.save();
                    canvas.translate(x, ScreenUtils.dp2px(getContext(), 1.75f));
                    d.draw(canvas);
                    canvas.restore();
                }
            };
            ss.setSpan(span, 0, "[vip]".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Clearing and then appending replaces any text from an earlier refresh while keeping
            // the span in the displayed text.
            mAuthTextView.setText("");
            mAuthTextView.append(ss);
            // INVISIBLE rather than GONE keeps the line's height in the layout when there is no
            // explanation, and handleText measures that height.
            mAuthTextView.setVisibility(TextUtils.isEmpty(authExplain) ? View.INVISIBLE : View.VISIBLE);
            mAttentionNumTextView.setText(String.format(PetStringUtil.getString(R.string.pet_text_287), userInfoBean.attNum));
            mFansNumTextView.setText(String.format(PetStringUtil.getString(R.string.pet_text_350), userInfoBean.fansNum));
            mLikeNumTextView.setText(String.format(PetStringUtil.getString(R.string.pet_text_421), userInfoBean.likeNum));
            mCharmNumTextView.setText(String.format(PetStringUtil.getString(R.string.pet_text_2123), userInfoBean.charmValue));
            refreshAttentionView(userInfoBean.user, isMe);
            handleText();
        }
    }

    /**
     * A null bean leaves the button as it was. On one's own profile, the button shows the edit
     * label, and a tap on page one opens the activity's background action menu. For other users, a
     * following state gets a grey style on a translucent background, and a not-following state
     * gets the add-friend icon on white.
     */
    private void refreshAttentionView(UserBean userBean, boolean isMe) {
        if (userBean!=null) {
            mIsAttentionView.setVisibility(View.VISIBLE);
            if(isMe) {
                mIsAttentionView.setText(PetStringUtil.getString(R.string.pet_text_448),
                        R.color.sel_title,
                        R.drawable.corners_f4f4f4_8_background);
                mHeaderViewLeft.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
                    @Override
                    public void onClickNotFast(View v) {
                        if(activityRef != null){
                            activityRef.get().showUserInfoBackgroundActionMenu();
                        }
                    }
                });
            } else {
                // The label is chosen in the order friend, special, then plain attention. If none
                // of the three matches, only the background and text colour change and the
                // previous label stays.
                if (userBean.isAttentionOrFriend()) {
                    if(userBean.isFriend()){
                        mIsAttentionView.setTextGrey(R.drawable.share_friend_avatar, PetStringUtil.getString(R.string.pet_text_301));
                    }else if(userBean.isSpecial()){
                        mIsAttentionView.setTextGrey(PetStringUtil.getString(R.string.special_care));
                    }else if(userBean.isAttention()){
                        mIsAttentionView.setTextGrey(PetStringUtil.getString(R.string.pet_text_346));
                    }
                    mIsAttentionView.setBackgroundResource(R.drawable.corners_b4ffffff_8_background);
                    mIsAttentionView.setTextColor(getResources().getColor(R.color.c666666));
                } else {
                    mIsAttentionView.setTextVi(R.drawable.share_addfriend_avatar, PetStringUtil.getString(R.string.pet_text_300));
                    mIsAttentionView.setBackgroundResource(R.drawable.corners_ffffff_8_background);
                    mIsAttentionView.setTextColor(getResources().getColor(R.color.vi));
                }
            }
        }
    }

    /**
     * Acts only on a change of state. Showing works only from GONE and starts a fade-in from the
     * right; hiding works only from VISIBLE and here only starts the fade-out animation. Repeated
     * calls with the same value do nothing.
     */
    public void setSpecialViewVisiblity(boolean isNeedShow){
        if(mSpecialTextView != null){
            if(isNeedShow && mSpecialTextView.getVisibility() == View.GONE) {
                mSpecialTextView.setVisibility(View.VISIBLE);
                SharesUtil.showFadeRightInAnim(mSpecialTextView);

            } else if(!isNeedShow && mSpecialTextView.getVisibility() == View.VISIBLE) {
                SharesUtil.showFadeLeftOutAnim(mSpecialTextView);
            }
        }
    }

    /**
     * True only while the label is exactly VISIBLE; a missing view counts as hidden.
     */
    public boolean getSpecialViewVisibility(){
        return mSpecialTextView != null && mSpecialTextView.getVisibility() == View.VISIBLE;
    }
    /**
     * Sets the signature's bottom margin to fill the space down to the authentication line, but
     * only when this header is no taller than 32/45 of the screen width. For example, on a 1080 px
     * wide screen the limit is 768 px. With parentHeight 768, signHeight 100, authHeight 40 and
     * authBottomMargin at 108 px, signBottom is 434, authTop is 620 and the margin becomes 186.
     */
    private void handleText() {
        // Runs 500 ms later on the UI thread and reads the measured heights from the latest layout
        // pass, after the new signature and authentication text were set.
        mHeaderViewRight.postDelayed(new Runnable() {
            @Override
            public void run() {
                int parentHeight = getMeasuredHeight();
                int headHeight = ScreenUtils.getScreenWidth(getContext()) * 32 / 45;
                if(parentHeight <= headHeight) {
                    int signHeight = mSignTextView.getMeasuredHeight();
                    int authHeight = mAuthTextView.getMeasuredHeight();
                    int authBottomMargin = ScreenUtils.dp2px(getContext(), 36);
                    // signBottom is where the signature's bottom edge would sit if it were centred
                    // vertically in this header. authTop is the top of the authentication line
                    // above its bottom margin.
                    int signBottom = (int)(parentHeight*0.5f + signHeight*0.5);
                    int authTop = parentHeight - authBottomMargin - authHeight;
                    int signBottomMargin;
                    // If the centred signature would overlap the authentication line, the margin
                    // falls back to authBottomMargin.
                    if(signBottom > authTop) {
                        signBottomMargin = authBottomMargin;
                    } else {
                        signBottomMargin = authTop - signBottom;
                    }
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mSignTextView.getLayoutParams();
                    int signLeftMargin = ScreenUtils.dp2px(getContext(), 50);
                    // Left and right margins of 50 dp are reset along with the computed bottom
                    // margin, and the top margin is set to 0.
                    params.setMargins(signLeftMargin, 0, signLeftMargin, signBottomMargin);
                    mSignTextView.setLayoutParams(params);
                }
            }
        }, 500);
    }

    private OnClickInfoHeadListener mOnClickInfoHeadListener;

    public void setOnClickInfoHeadListener(OnClickInfoHeadListener onClickInfoHeadListener) {
        mOnClickInfoHeadListener = onClickInfoHeadListener;
    }

    /**
     * Lets the host handle the special-attention tap, which passes the user captured by the latest
     * refreshAccountBaseInfo call; that user may be null.
     */
    public interface OnClickInfoHeadListener {

        void onClickSpecialAttention(UserBean user);
    }
 }
