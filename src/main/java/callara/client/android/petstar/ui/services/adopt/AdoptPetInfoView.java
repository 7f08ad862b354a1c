/*
 * Shows the details of one adoption post: the pet's avatar, name, age, sex and breed tag, three
 * optional health labels, address, introduction and content sections, the publisher, and a
 * collect/comment/share toolbar. Each constructor calls initView, which inflates the layout,
 * caches the child views and sends taps on five of them to one OnViewClickListener. The host sets
 * that listener later. bindView fills every view from a GetAdoptDetailBean. It then uses the
 * post's status code to pick a badge and to call setCommentLayoutVisible, which decides whether
 * the toolbar or the second time label carries the creation time.
 */
package callara.client.android.petstar.ui.services.adopt;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AdoptDetailBean;
import callara.client.android.library.http.bean.GetAdoptDetailBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.RoundLetterView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public class AdoptPetInfoView extends LinearLayout {

    private View mToolsLayout;
    private TextView mCollectText;
    private TextView mTimeView;
    private TextView mTimeView2;
    private ImageView mStatusView;

    private SimpleDraweeView mIcon;
    private TextView mName;
    private TextView mAge;

    private RoundLetterView mType;
    private TextView mSterilization;
    private TextView mImmunity;
    private TextView mInDisinfestation;

    private LinearLayout mAddressLayout;
    private LinearLayout mIntroduceLayout;
    private LinearLayout mContentLayout;

    private TextView mAddress;
    private TextView mIntroduce;
    private TextView mContent;

    private TextView mPublishname;
    private UserAvatarView mPublishIcon;

    private LinearLayout mCollectLayout;
    private LinearLayout mCommentLayout;
    private LinearLayout mShareLayout;

    /**
     * May be null. Every click handler checks it first, so taps made before setOnViewClickListener
     * is called are simply dropped.
     */
    private OnViewClickListener mOnViewClickListener;

    public AdoptPetInfoView (Context context) {
        super(context);
        initView();
    }

    public AdoptPetInfoView (Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AdoptPetInfoView (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The layout is inflated with this view as its parent, so the findViewById calls below search
     * this view's own children.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.adopt_pet_info_view, this);
        mIcon = (SimpleDraweeView) findViewById(R.id.icon);
        mName = (TextView) findViewById(R.id.nickname);
        // Keeps a long pet name from pushing its sex icon off screen. For example, a 1080px-wide
        // screen at density 3 gives 1080 - 420 = 660px.
        mName.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 140));
        mAge = (TextView) findViewById(R.id.age);

        mType = (RoundLetterView) findViewById(R.id.type);
        mSterilization = (TextView) findViewById(R.id.sterilization);
        mImmunity = (TextView) findViewById(R.id.immunity);
        mInDisinfestation = (TextView) findViewById(R.id.inDisinfestation);

        mAddressLayout = (LinearLayout) findViewById(R.id.address_layout);
        mIntroduceLayout = (LinearLayout) findViewById(R.id.introduce_layout);
        mContentLayout = (LinearLayout) findViewById(R.id.content_layout);

        mAddress = (TextView) findViewById(R.id.address);
        mIntroduce = (TextView) findViewById(R.id.introduce);
        mContent = (TextView) findViewById(R.id.content);

        mPublishname = (TextView) findViewById(R.id.publishname);
        // Uses a wider reserve (205dp) than the pet name, leaving room for the avatar and whatever
        // sits beside the publisher name in the layout.
        mPublishname.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 205));
        mPublishIcon = (UserAvatarView) findViewById(R.id.publishIcon);

        mCollectLayout = (LinearLayout) findViewById(R.id.collect_text_layout);
        mCommentLayout = (LinearLayout) findViewById(R.id.comment_text_layout);
        mShareLayout = (LinearLayout) findViewById(R.id.share_text_layout);

        mToolsLayout = findViewById(R.id.tools_layout);
        mCollectText = (TextView) findViewById(R.id.collect);
        mTimeView = (TextView) findViewById(R.id.time);
        mTimeView2 = (TextView) findViewById(R.id.time2);
        mStatusView = (ImageView) findViewById(R.id.status);
        // The badge stays hidden until bindView picks one for a status that has a badge.
        mStatusView.setVisibility(View.GONE);
        // The collect, comment and share areas, the pet icon and the publisher avatar each forward
        // to exactly one listener method.
        mCollectLayout.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if (mOnViewClickListener != null) {
                    mOnViewClickListener.onCollect();
                }
            }
        });

        mCommentLayout.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if (mOnViewClickListener != null) {
                    mOnViewClickListener.onComment();
                }
            }
        });

        mShareLayout.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if (mOnViewClickListener != null) {
                    mOnViewClickListener.onShare();
                }
            }
        });

        mIcon.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if (mOnViewClickListener != null) {
                    mOnViewClickListener.onClickPet();
                }
            }
        });

        mPublishIcon.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if (mOnViewClickListener != null) {
                    mOnViewClickListener.onClickPublishUser();
                }
            }
        });
    }

    /**
     * Returns without change when bean or adoptInfo is null, so the view keeps whatever was bound
     * before. infoBean.pet and infoBean.user are read without checks, so both must be present.
     */
    public void bindView(GetAdoptDetailBean bean) {
        if (bean == null || bean.adoptInfo == null) {
            return;
        }
        AdoptDetailBean infoBean = bean.adoptInfo;
        // The label text and its left icon both depend on bean.isCollect(), so they always change
        // together.
        mCollectText.setText(bean.isCollect() ? PetStringUtil.getString(R.string.pet_text_262) : PetStringUtil.getString(R.string.pet_text_1350));
        ViewUtils.setLeftDrawable(mCollectText, bean.isCollect() ? R.drawable.adopt_collected : R.drawable.adopt_un_collect);

        String avatar = infoBean.pet.icon;
        // Only strings that begin with "http" are rewritten to the 160 WebP variant. Empty strings
        // and other values reach parseUri unchanged.
        if (!TextUtils.isEmpty(avatar) && avatar.indexOf("http") == 0) {
            avatar = ImageDisplayer.getWebP160PicUrl(avatar);
        }
        mIcon.setImageURI(UriUtils.parseUri(avatar));
        mName.setText(infoBean.pet.name);
        mAge.setText(TimeUtils.getPetAge(infoBean.pet.birthday));
        // Any pet for which isBoy() is false gets the girl icon.
        ViewUtils.setRightDrawable(mName, infoBean.pet.isBoy() ? R.drawable.space_pet_sex_boy : R.drawable.space_pet_sex_girl);

        // With no breed, the tag is left as it is, so on a reused view it still shows the previous
        // post's breed.
        if (infoBean.pet.breed != null) {
            mType.setTitleText(infoBean.pet.breed.name);
            // Background and title get the same parsed breed color, with R.color.vi passed to
            // Helper.parseColor as the default.
            mType.setBackgroundColor(Helper.parseColor(infoBean.pet.breed.color, BaseApplication.app.getResources().getColor(R.color.vi)));
            mType.setTitleColor(Helper.parseColor(infoBean.pet.breed.color, BaseApplication.app.getResources().getColor(R.color.vi)));
        }

        // Each health label is hidden when its getter returns null or an empty string, and is
        // shown with that text otherwise.
        if (TextUtils.isEmpty(infoBean.getSterilization())) {
            mSterilization.setVisibility(View.GONE);
        } else {
            mSterilization.setVisibility(View.VISIBLE);
            mSterilization.setText(infoBean.getSterilization());
        }

        if (TextUtils.isEmpty(infoBean.getImmunity())) {
            mImmunity.setVisibility(View.GONE);
        } else {
            mImmunity.setVisibility(View.VISIBLE);
            mImmunity.setText(infoBean.getImmunity());
        }

        if (TextUtils.isEmpty(infoBean.getInDisinfestation())) {
            mInDisinfestation.setVisibility(View.GONE);
        } else {
            mInDisinfestation.setVisibility(View.VISIBLE);
            mInDisinfestation.setText(infoBean.getInDisinfestation());
        }

        // Hides the whole section layout, not just the text view, so an empty field leaves no
        // blank row.
        if (TextUtils.isEmpty(infoBean.address)) {
            mAddressLayout.setVisibility(View.GONE);
        } else {
            mAddressLayout.setVisibility(View.VISIBLE);
            mAddress.setText(infoBean.address);
        }
        if (TextUtils.isEmpty(infoBean.introduce)) {
            mIntroduceLayout.setVisibility(View.GONE);
        } else {
            mIntroduceLayout.setVisibility(View.VISIBLE);
            mIntroduce.setText(infoBean.introduce);
        }
        if (TextUtils.isEmpty(infoBean.content)) {
            mContentLayout.setVisibility(View.GONE);
        } else {
            mContentLayout.setVisibility(View.VISIBLE);
            mContent.setText(infoBean.content);
        }

        // Same "http" prefix rule as the pet avatar, applied to the publisher's icon.
        String avatarUser = infoBean.user.icon;
        if (!TextUtils.isEmpty(avatarUser) && avatarUser.indexOf("http") == 0) {
            avatarUser = ImageDisplayer.getWebP160PicUrl(avatarUser);
        }
        mPublishname.setText(infoBean.user.getDisplayName());
        // The two auth flags go to the avatar view together with the image URI.
        mPublishIcon.setImageURI(UriUtils.parseUri(avatarUser), infoBean.user.isAuthFlag(), infoBean.user.isAuthFlagSpecial());

        // New params are built on each bind and aligned to the right. They are applied only in the
        // branches that show a badge.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int dp12 = ScreenUtils.dp2px(BaseApplication.app, 12);
        // Status 1 shows the in-review badge with only a top margin of half of dp12, and hides the
        // toolbar. Status 2 shows no badge and shows the toolbar. Status 3 shows the failed badge
        // and status 4 the deal badge, both inset by dp12 at the top and right. Status 3 hides the
        // toolbar and status 4 shows it. At density 3, dp12 is 36px, so status 1 gets an 18px top
        // margin.
        if (infoBean.status == 1) {
            params.setMargins(0, dp12 / 2, 0, 0);
            mStatusView.setLayoutParams(params);
            mStatusView.setBackgroundResource(R.drawable.adopt_in_review_icon);
            mStatusView.setVisibility(View.VISIBLE);
            setCommentLayoutVisible(infoBean, View.GONE);
        } else if (infoBean.status == 2) {
            mStatusView.setVisibility(View.GONE);
            setCommentLayoutVisible(infoBean, View.VISIBLE);
        } else if (infoBean.status == 3) {
            params.setMargins(0, dp12, dp12, 0);
            mStatusView.setLayoutParams(params);
            mStatusView.setBackgroundResource(R.drawable.adopt_in_review_fail);
            mStatusView.setVisibility(View.VISIBLE);
            setCommentLayoutVisible(infoBean, View.GONE);
        } else if (infoBean.status == 4) {
            params.setMargins(0, dp12, dp12, 0);
            mStatusView.setLayoutParams(params);
            mStatusView.setBackgroundResource(R.drawable.adopt_deal);
            mStatusView.setVisibility(View.VISIBLE);
            setCommentLayoutVisible(infoBean, View.VISIBLE);
        } else {
            mStatusView.setVisibility(View.GONE);
            setCommentLayoutVisible(infoBean, View.GONE);
        }
    }

    /**
     * Puts the formatted createTime into exactly one of the two time labels. With the toolbar
     * visible, time goes into mTimeView and mTimeView2 is hidden. Any other value hides the
     * toolbar and fills and shows mTimeView2. View.INVISIBLE therefore takes the second path too.
     */
    private void setCommentLayoutVisible(AdoptDetailBean infoBean, int visible) {
        mToolsLayout.setVisibility(visible);
        if (visible == View.VISIBLE) {
            mTimeView2.setVisibility(View.GONE);
            mTimeView.setText(TimeUtils.timeFormat(infoBean.createTime));
        } else {
            mTimeView2.setText(TimeUtils.timeFormat(infoBean.createTime));
            mTimeView2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces any earlier listener. Passing null stops taps from being forwarded.
     */
    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        mOnViewClickListener = onViewClickListener;
    }

    /**
     * Callbacks for the five tap targets wired in initView. Each one is reached only through the
     * library OnClickListener's onClickNotFast.
     */
    public interface OnViewClickListener {
        void onCollect();
        void onComment();
        void onShare();
        void onClickPet();
        void onClickPublishUser();
    }
}
