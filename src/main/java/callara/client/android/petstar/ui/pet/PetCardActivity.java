/*
 * Shows a card for one pet and its owner, filled from the GetPetDetailBean and UserBean passed in
 * the intent, and lets the user share it to third-party platforms. onCreate registers the share
 * module, reads both beans, then sets up the title bar, looks up views and fills them, in that
 * order, since initData writes to views that initView finds. The title bar's right button calls
 * share, which logs a statistics event, fills a ThirdSharePannel builder with per-platform links
 * made from the owner uid, the login code and the pet id, and shows the panel. The panel is built
 * on the first share, reused afterwards and released in onRelease.
 */
package callara.client.android.petstar.ui.pet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.FrescoUtils;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.http.bean.GetPetDetailBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.sharelib.ActionShareView;
import callara.client.android.uilibrary.drawable.GradientDrawable;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public class PetCardActivity extends PetstarActivity{
	private TitleBar mTitleBar;

	private UserAvatarView mUserIcon;
	private SimpleDraweeView mPetIcon;

	private TextView mNicknameTextView;
	private TextView mAgeTextView;
	private TextView mBreedTextView;
	private TextView mShareCountTextView;
	private TextView mLikeCountTextView;
	private TextView mUserNameTextView;

	private SimpleDraweeView mPetCard;

	private View mIconBgView;

	private GetPetDetailBean mPetDetailBean;
	private UserBean mUserBean;

	private ThirdSharePannel.Builder mThirdShareBuilder;
	private ThirdSharePannel mThirdSharePannel;
	private ActionShareView mActionShareView;

	/**
	 * Both beans travel as extras that onCreate reads back with getSerializableExtra.
	 */
	public static void launch(Activity context, GetPetDetailBean petDetailBean, UserBean userBean){
		Intent intent = new Intent(context, PetCardActivity.class);
		intent.putExtra("petDetailBean", petDetailBean);
		intent.putExtra("userBean", userBean);
		context.startActivity(intent);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerModule(ThirdShareModule.class);
		setContentView(R.layout.activity_pet_card);
		mPetDetailBean = (GetPetDetailBean)getIntent().getSerializableExtra("petDetailBean");
		mUserBean = (UserBean)getIntent().getSerializableExtra("userBean");
		initTitleBar();
		initView();
		initData();
	}

	private void initTitleBar() {
		mTitleBar = (TitleBar)findViewById(R.id.titleBar);
		mTitleBar.setLeftViewIsBack();

		mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
			@Override
			public void onClickNotFast(View v) {
				finish();
			}			
		});
		mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_981));
		mTitleBar.setRightViewTextColor(getResources().getColor(R.color.white));
		mTitleBar.setRightViewOnClickListener(new OnClickListener() {
			@Override
			public void onClickNotFast(View v) {
				share();
			}
		});

	}

	private void share() {
		// Without pet detail nothing is shared and no statistics event is recorded.
		if(mPetDetailBean == null || mPetDetailBean.pet == null){return;}
		StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MY_PET_CARD_SHARE));
		String title = mPetDetailBean.pet.name + PetStringUtil.getString(R.string.pet_text_666);
		String imageUrl = mPetDetailBean.pet.icon;
		String word = PetStringUtil.getString(R.string.third_share_pet_space_content);

		// The builder is created once and reused; each share sets every platform's parameters
		// again from the current beans.
		if(mThirdShareBuilder == null) {
			mThirdShareBuilder = new ThirdSharePannel.Builder(this);
		}
		// Every platform gets the same pet card link, built with its own share-from constant.
		mThirdShareBuilder.setWeiboParams(word, WebUrlConfig.getPetCardWebUrl(mUserBean.uid, getLoginAccount().getCode(), mPetDetailBean.pet.id, WebUrlConfig.SHARE_FROM_WEIBO), imageUrl);
		mThirdShareBuilder.setQQParams(title, word, imageUrl, WebUrlConfig.getPetCardWebUrl(mUserBean.uid, getLoginAccount().getCode(), mPetDetailBean.pet.id, WebUrlConfig.SHARE_FROM_QQ));
		mThirdShareBuilder.setQzoneParams(" ", word, imageUrl, WebUrlConfig.getPetCardWebUrl(mUserBean.uid, getLoginAccount().getCode(), mPetDetailBean.pet.id, WebUrlConfig.SHARE_FROM_QZONE));
		mThirdShareBuilder.setWechatParams(title, word, imageUrl, WebUrlConfig.getPetCardWebUrl(mUserBean.uid, getLoginAccount().getCode(), mPetDetailBean.pet.id, WebUrlConfig.SHARE_FROM_WECHAT), 4);
		mThirdShareBuilder.setWechatMomentsParams(word, " ", imageUrl, WebUrlConfig.getPetCardWebUrl(mUserBean.uid, getLoginAccount().getCode(), mPetDetailBean.pet.id, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);

		// The panel is built from the builder only on the first share; later shares show the same
		// instance.
		if(mThirdSharePannel == null) {
			mThirdSharePannel = mThirdShareBuilder.build();
		}
		mThirdSharePannel.show();
	}

	private void initView() {
		mNicknameTextView  = (TextView)findViewById(R.id.nickname);
		mAgeTextView  = (TextView)findViewById(R.id.age);
		mBreedTextView  = (TextView)findViewById(R.id.breed);
		mShareCountTextView  = (TextView)findViewById(R.id.share_num);
		mLikeCountTextView  = (TextView)findViewById(R.id.like_num);
		mUserNameTextView = (TextView)findViewById(R.id.user_name);

		mUserIcon = (UserAvatarView)findViewById(R.id.user_icon);
		mPetIcon = (SimpleDraweeView)findViewById(R.id.icon);
		mPetCard = (SimpleDraweeView)findViewById(R.id.pet_card);
		// The card background image is loaded from the app's assets.
		mPetCard.setImageURI(FrescoUtils.getUriFromAsset(getContext(), "pet_card.webp"));
		mIconBgView = findViewById(R.id.icon_bg);
	}

	private void initData() {
		// Without pet detail the views keep their layout defaults, and the owner fields are left
		// unset too.
		if(mPetDetailBean == null || mPetDetailBean.pet == null){return;}
		mNicknameTextView.setText(mPetDetailBean.pet.name);
		mAgeTextView.setText(TimeUtils.getPetAge(mPetDetailBean.pet.birthday));

		mBreedTextView.setText(mPetDetailBean.pet.breed.name);
		// The count is formatted into the string and then found by its decimal text. For example,
		// shareCount 12 gives num "12", start is the index of its first occurrence in text and end
		// is start + 2, so those two characters get the highlight color and an 18dp size.
		String text = String.format(getString(R.string.pet_text_1435), mPetDetailBean.shareCount);
		String num   = String.valueOf(mPetDetailBean.shareCount);
		int start = text.indexOf(num);
		int end   = start + num.length();
		SpannableString spannableString = new SpannableString(text);
		ForegroundColorSpan highLightSpan = new ForegroundColorSpan(getResources().getColor(R.color.fbd858));
		AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(18, true);
		// INCLUSIVE_EXCLUSIVE: text inserted at start would take the style, text inserted at end
		// would not.
		spannableString.setSpan(highLightSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(absoluteSizeSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		mShareCountTextView.setText(spannableString);

		// The like count gets the same first-occurrence highlighting as the share count.
		text = String.format(getString(R.string.pet_text_493), mPetDetailBean.likeNum);
		num   = String.valueOf(mPetDetailBean.likeNum);
		start  = text.indexOf(num);
		end   = start + num.length();
		spannableString = new SpannableString(text);
		highLightSpan = new ForegroundColorSpan(getResources().getColor(R.color.fbd858));
		absoluteSizeSpan = new AbsoluteSizeSpan(18, true);
		spannableString.setSpan(highLightSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(absoluteSizeSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		mLikeCountTextView.setText(spannableString);


		mUserNameTextView.setText(mUserBean.nickName);
		// The avatar uses the 160 WebP variant of the owner's icon and is given the owner's two
		// auth flags.
		mUserIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(mUserBean.icon)), mUserBean.isAuthFlag(), mUserBean.isAuthFlagSpecial());

		// Any pet for which isBoy is false gets the girl icon.
		if(mPetDetailBean.pet.isBoy()){
			ViewUtils.setRightDrawable(mNicknameTextView, R.drawable.space_pet_sex_boy);
		}else{
			ViewUtils.setRightDrawable(mNicknameTextView, R.drawable.space_pet_sex_girl);
		}
		ViewUtils.setRightDrawable(mUserNameTextView, mUserBean.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
		mPetIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(mPetDetailBean.pet.icon)));
		mIconBgView.setBackgroundDrawable(new GradientDrawable(getContext()));
	}


	@Override
	protected void onRelease() {
		// The panel exists only if share was opened at least once, so it is released only then.
		super.onRelease();
		if(mThirdSharePannel != null) {
			mThirdSharePannel.release();
		}
	}

}
