/*
 * Inflates mate_pet_info_view into itself and renders one mate listing: the pet's avatar, name,
 * age, sex and breed tag, the address and content, the publisher's avatar and name, the collect
 * state, and a status badge. Taps on collect, comment, share, the pet icon and the publisher icon
 * are passed to an optional OnViewClickListener, and they do nothing when no listener is set.
 * bindView fills every view from a GetMateDetailBean. The listing's status decides the badge image
 * and margins, and it calls setCommentLayoutVisible to pick whether the tools row is shown.
 */
package callara.client.android.petstar.ui.services.mate;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.MateDetailBean;
import callara.client.android.library.http.bean.GetMateDetailBean;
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

public class MatePetInfoView extends LinearLayout {

    private SimpleDraweeView mIcon;

    private TextView mName;

    private TextView mAge;

    private RoundLetterView mType;

    private TextView mAddress;
    private View mAddressLayout;

    private TextView mIntroduce;
    private View mIntroduceLayout;

    private TextView mContent;
    private View mContentLayout;

    private TextView mPublishname;
    private UserAvatarView mPublishIcon;

    private View mCollectLayout;
    private View mCommentLayout;
    private View mShareLayout;

    private TextView mCollectText;

    private View mToolsLayout;
    /**
     * mTimeView shows the creation time when the tools row is visible, and mTimeView2 shows it
     * when the row is hidden. setCommentLayoutVisible switches between them.
     */
    private TextView mTimeView2;
    private TextView mTimeView;
    private ImageView mStatusView;

    /**
     * This listener is optional. Each click handler checks it for null before forwarding the
     * click.
     */
    private OnViewClickListener mOnViewClickListener;

    public interface OnViewClickListener {
        void onClickPet();

        void onClickPublishUser();

        void onCollect();

        void onComment();

        void onShare();
    }

    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        this.mOnViewClickListener = onViewClickListener;
    }

    public MatePetInfoView(Context context) {
        super(context);
        initView();
    }

    public MatePetInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MatePetInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * All three constructors call this method. Inflating with this as the root attaches the
     * layout's children to the view, so the findViewById calls below resolve against them.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.mate_pet_info_view, this);
        mIcon = (SimpleDraweeView) findViewById(R.id.icon);
        mName = (TextView) findViewById(R.id.nickname);
        // Caps the name width at the screen width minus 140dp. For example, on a 1080px screen
        // where 140dp is 420px, the name is capped at 660px.
        mName.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 140f));
        mAge = (TextView) findViewById(R.id.age);
        mType = (RoundLetterView) findViewById(R.id.type);
        mAddressLayout = findViewById(R.id.address_layout);
        mIntroduceLayout = findViewById(R.id.introduce_layout);
        mContentLayout = findViewById(R.id.content_layout);
        mAddress = (TextView) findViewById(R.id.address);
        mIntroduce = (TextView) findViewById(R.id.introduce);
        mContent = (TextView) findViewById(R.id.content);
        mPublishname = (TextView) findViewById(R.id.publishname);
        mPublishname.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 205f));
        mPublishIcon = (UserAvatarView) findViewById(R.id.publishIcon);
        mCollectLayout = findViewById(R.id.collect_text_layout);
        mCommentLayout = findViewById(R.id.comment_text_layout);
        mShareLayout = findViewById(R.id.share_text_layout);
        mToolsLayout = findViewById(R.id.tools_layout);
        mCollectText = (TextView) findViewById(R.id.collect);
        mTimeView = (TextView) findViewById(R.id.time);
        mTimeView2 = (TextView) findViewById(R.id.time2);
        mStatusView = (ImageView) findViewById(R.id.status);
        // The badge stays hidden until bindView finds a status that shows it.
        mStatusView.setVisibility(View.GONE);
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

    public void bindView(GetMateDetailBean bean) {
        // When bean or mateInfo is null, the view keeps its previous content. infoBean.pet and
        // infoBean.user are read without checks, so both must be non-null.
        if (bean != null && bean.mateInfo != null) {
            MateDetailBean infoBean = bean.mateInfo;
            mCollectText.setText(bean.isCollect() ? PetStringUtil.getString(R.string.pet_text_262) : PetStringUtil.getString(R.string.pet_text_1350));
            ViewUtils.setLeftDrawable(mCollectText, bean.isCollect() ? R.drawable.adopt_collected : R.drawable.adopt_un_collect);
            String avatar = infoBean.pet.icon;
            // Only strings that begin with "http" are rewritten through getWebP160PicUrl. Empty or
            // other values go to parseUri unchanged.
            if (!TextUtils.isEmpty(avatar) && avatar.indexOf("http") == 0) {
                avatar = ImageDisplayer.getWebP160PicUrl(avatar);
            }
            mIcon.setImageURI(UriUtils.parseUri(avatar));
            mName.setText(infoBean.pet.name);
            mAge.setText(TimeUtils.getPetAge(infoBean.pet.birthday));
            ViewUtils.setRightDrawable(mName, infoBean.pet.isBoy() ? R.drawable.space_pet_sex_boy : R.drawable.space_pet_sex_girl);
            // If there is no breed, the tag keeps whatever text and colour it had before.
            // Otherwise the background and the title get the same parsed breed colour, with
            // R.color.vi supplied as the default.
            if (infoBean.pet.breed != null) {
                mType.setTitleText(infoBean.pet.breed.name);
                mType.setBackgroundColor(Helper.parseColor(infoBean.pet.breed.color, BaseApplication.app.getResources().getColor(R.color.vi)));
                mType.setTitleColor(Helper.parseColor(infoBean.pet.breed.color, BaseApplication.app.getResources().getColor(R.color.vi)));
            }
            if (TextUtils.isEmpty(infoBean.address)) {
                mAddressLayout.setVisibility(View.GONE);
            } else {
                mAddressLayout.setVisibility(View.VISIBLE);
                mAddress.setText(infoBean.address);
            }
            // The introduce row is hidden on every bind. mIntroduce is never filled.
            mIntroduceLayout.setVisibility(View.GONE);
            if (TextUtils.isEmpty(infoBean.content)) {
                mContentLayout.setVisibility(View.GONE);
            } else {
                mContentLayout.setVisibility(View.VISIBLE);
                mContent.setText(infoBean.content);
            }
            String avatarUser = infoBean.user.icon;
            if (!TextUtils.isEmpty(avatarUser) && avatarUser.indexOf("http") == 0) {
                avatarUser = ImageDisplayer.getWebP160PicUrl(avatarUser);
            }
            mPublishname.setText(infoBean.user.getDisplayName());
            mPublishIcon.setImageURI(UriUtils.parseUri(avatarUser), infoBean.user.isAuthFlag(), infoBean.user.isAuthFlagSpecial());
            // New params are built on every bind and aligned to the parent's right edge. Only
            // statuses 1 and 3 apply them. Status 1 gets a top margin of half of 12dp, which is
            // 6dp. Status 3 gets a 12dp top margin and a 12dp right margin.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            int dp12 = ScreenUtils.dp2px(BaseApplication.app, 12f);
            if (infoBean.status == 1) {//正在审核
                params.setMargins(0, dp12/2, 0, 0);
                mStatusView.setLayoutParams(params);
                mStatusView.setBackgroundResource(R.drawable.adopt_in_review_icon);
                mStatusView.setVisibility(View.VISIBLE);
                setCommentLayoutVisible(infoBean, View.GONE);
            } else if (infoBean.status == 2) {
                mStatusView.setVisibility(View.GONE);
                setCommentLayoutVisible(infoBean, View.VISIBLE);
            } else if (infoBean.status == 3) {//审核失败
                params.setMargins(0, dp12, dp12, 0);
                mStatusView.setLayoutParams(params);
                mStatusView.setBackgroundResource(R.drawable.adopt_in_review_fail);
                mStatusView.setVisibility(View.VISIBLE);
                setCommentLayoutVisible(infoBean, View.GONE);
            } else {
                mStatusView.setVisibility(View.GONE);
                setCommentLayoutVisible(infoBean, View.GONE);
            }
        }
    }

    /**
     * Sets the tools row to the given visibility and puts the formatted createTime into the
     * matching time view. When visible, mTimeView2 is hidden and mTimeView gets the time.
     * Otherwise mTimeView2 gets the time and is shown. mTimeView's own visibility is never changed
     * here.
     */
    private void setCommentLayoutVisible(MateDetailBean infoBean, int visible) {
        mToolsLayout.setVisibility(visible);
        if (visible == View.VISIBLE) {
            mTimeView2.setVisibility(View.GONE);
            mTimeView.setText(TimeUtils.timeFormat(infoBean.createTime));
        } else {
            mTimeView2.setText(TimeUtils.timeFormat(infoBean.createTime));
            mTimeView2.setVisibility(View.VISIBLE);
        }
    }
}
