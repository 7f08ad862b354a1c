/*
 * Collects a pet's sterilization, immunity and deworming status plus a free-text description, then
 * passes them on to AdoptPublishActivity. It runs in one of two modes taken from the intent:
 * publish, which starts from a PetBean, or update, which starts from an existing AdoptDetailBean.
 * onCreate picks the mode and the bean, inflates the layout, then builds the title bar, the
 * keyboard-aware scroll view and the form. Each status is a group of three text views used like
 * radio buttons, and the chosen code is kept in an int field. The title bar's right button calls
 * next(), which sends the three codes and the cleaned description onward.
 */
package callara.client.android.petstar.ui.services.adopt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.bean.AdoptDetailBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetNoticeBean;
import callara.client.android.library.http.bean.GetPetDetailBean;
import callara.client.android.library.statistics.ServicesStatistics;
import callara.client.android.library.store.local.cache.CacheResult;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.PetstarEditText;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

/**
 * 完善宠物信息
 */
public class AdoptPetPerfectInfoActivity extends PetstarActivity {

	/**
	 * Intent extra keys for the bean each launcher passes; the mode itself travels under the
	 * literal key "jumpType".
	 */
	public static final String PET_BEAN = "pet_bean";
	public static final String ADOPT_DETAIL_BEAN = "adopt_detail_bean";

	public static final int TYPE_PUBLISH = 1;
	public static final int TYPE_UPDATE = 2;

	/**
	 * Read once in onCreate and never changed; in publish mode only mPetBean is set, in update
	 * mode only mAdoptDetailBean.
	 */
	private int mJumpType;

	/**
	 * 完善信息页面数据
	 */
	private int mSterilization = 0;
	/**
	 * Like mSterilization, stays 0 (nothing chosen) until a value is preloaded or clicked, and
	 * next() forwards whatever is held, including 0.
	 */
	private int mImmune = 0;
	private int mWorms = 0;

	/**
	 * 宠物信息
	 */
	private PetBean mPetBean;
	//发布时，显示宠物信息数据
	private boolean isImmune = false;
	/**
	 * Filled from cached pet notices inside initImmune; initInsectRepellent reads isWorms, so
	 * initImmune must run first.
	 */
	private boolean isWorms = false;

	/**
	 * 救助信息
	 */
	private AdoptDetailBean mAdoptDetailBean;

	/**
	 * 标题
	 */
	private TitleBar mTitleBar;

	/**
	 * Each trio acts as one exclusive choice, expressed only through each view's selected state.
	 */
	private TextView mSterilizationY;
	private TextView mSterilizationN;
	private TextView mSterilizationUnknown;
	private TextView mImmuneY;
	private TextView mImmuneN;
	private TextView mImmuneUnknown;
	private TextView mWormsY;
	private TextView mWormsN;
	private TextView mWormsUnknown;
	private PetstarEditText mDescriptionEdit;

	/**
	 * Arguments constant
	 */
	private static final int STERILIZATION_Y = 2;//已绝育
	/**
	 * All three groups share the same codes: 2 yes, 1 no, 3 unknown.
	 */
	private static final int STERILIZATION_N = 1;//未绝育
	private static final int STERILIZATION_UNKNOWN = 3;//不知道

	private static final int IMMUNE_Y = 2;//已免疫
	private static final int IMMUNE_N = 1;//未免疫
	private static final int IMMUNE_UNKNOWN = 3;//不知道

	private static final int WORMS_Y = 2;//已驱虫
	private static final int WORMS_N = 1;//未驱虫
	private static final int WORMS_UNKNOWN = 3;//不知道

	/**
	 * A null activity is silently ignored; the bean must be Serializable because onCreate reads it
	 * back with getSerializableExtra.
	 */
	public static void launchToPublish(Activity activity, PetBean petBean) {
		if (activity != null) {
			Intent intent = new Intent(activity, AdoptPetPerfectInfoActivity.class);
			intent.putExtra(PET_BEAN, petBean);
			intent.putExtra("jumpType", TYPE_PUBLISH);
			activity.startActivity(intent);
		}
	}

	/**
	 * Update counterpart of launchToPublish; the whole detail bean is passed so next() can hand it
	 * to AdoptPublishActivity unchanged.
	 */
	public static void launchToUpdate(Activity activity, AdoptDetailBean adoptDetailBean) {
		if (activity != null) {
			Intent intent = new Intent(activity, AdoptPetPerfectInfoActivity.class);
			intent.putExtra(ADOPT_DETAIL_BEAN, adoptDetailBean);
			intent.putExtra("jumpType", TYPE_UPDATE);
			activity.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing mode extra falls back to publish, which then requires PET_BEAN.
		mJumpType = getIntent().getIntExtra("jumpType", TYPE_PUBLISH);
		if (mJumpType == TYPE_PUBLISH) {
			mPetBean = (PetBean) getIntent().getSerializableExtra(PET_BEAN);
			// Finishing and returning before setContentView matters because every init method
			// dereferences the bean for the chosen mode.
			if (mPetBean == null) {
				finish();
				return;
			}
		} else {
			mAdoptDetailBean = (AdoptDetailBean) getIntent().getSerializableExtra(ADOPT_DETAIL_BEAN);
			if (mAdoptDetailBean == null) {
				finish();
				return;
			}
		}

		// Must come before the init calls, which all look up views with findViewById.
		setContentView(R.layout.activity_adopt_pet_perfect_info);

		initTitleBar();
		initView();
		initData();
	}

	@Override
	protected void onPostCreate() {
		super.onPostCreate();
		ServicesStatistics.addStatisticEvent(14029);
	}

	private void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.titleBar);
		mTitleBar.setLeftViewIsBack();
		mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_833));
		mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1024));
		mTitleBar.setRightViewOnClickListener(new OnClickListener() {
			@Override
			public void onClickNotFast(View view) {
				next();
			}
		});
		mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
			@Override
			public void onClickNotFast(View view) {
				finish();
			}
		});
	}

	private void initView() {
		final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);
		// When the soft keyboard shows, the scroll view is shrunk to the room left between the
		// title bar and the keyboard, e.g. screen 1920, keyboard 800, title bar bottom 150 gives
		// 970; on hide it goes back to the full screen height.
		KeyBoardUtils.listenKeyBoard(KeyBoardUtils.getActivityRoot(this), new KeyBoardUtils.OnKeyBoardListener() {
			@Override
			public void onKeyBoardShow(int height) {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
				layoutParams.height = ScreenUtils.getScreenHeight(AdoptPetPerfectInfoActivity.this) - height - mTitleBar.getBottom();
				scrollView.setLayoutParams(layoutParams);
			}

			@Override
			public void onKeyBoardHide() {
				ScrollView scroll = (ScrollView) findViewById(R.id.scrollview);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scroll.getLayoutParams();
				layoutParams.height = ScreenUtils.getScreenHeight(AdoptPetPerfectInfoActivity.this);
				scroll.setLayoutParams(layoutParams);
			}
		});
	}

	private void initData() {
		if (mJumpType == TYPE_PUBLISH) {
			// In update mode the pet shown is the one embedded in the detail bean.
			initBasicInfo(mPetBean);
		} else {
			initBasicInfo(mAdoptDetailBean.pet);
		}
		initOtherInfo();
	}

	private void next() {
		// Trimmed here and passed through StringUtils.filterSpace before sending; an empty field
		// still goes through as a string.
		String description = mDescriptionEdit.getText().toString().trim();
		if (mJumpType == TYPE_PUBLISH) {
			if (mPetBean != null) {
				// Publish forwards only the pet id, whereas update forwards the whole detail bean
				// alongside the new codes.
				AdoptPublishActivity.launchToPublish(getActivity(), mPetBean.id, mSterilization, mImmune, mWorms, StringUtils.filterSpace(description));
			}
		} else {
			if (mAdoptDetailBean != null) {
				AdoptPublishActivity.launchToUpdate(getActivity(), mAdoptDetailBean, mSterilization, mImmune, mWorms, StringUtils.filterSpace(description));
			}
		}
	}

	private void initBasicInfo(PetBean petBean) {
		SimpleDraweeView icon = (SimpleDraweeView) findViewById(R.id.icon);
		TextView id_tv = (TextView) findViewById(R.id.name_tv);
		TextView breed_tv = (TextView) findViewById(R.id.breed_tv);
		TextView gender_tv = (TextView) findViewById(R.id.gender_tv);
		TextView age_tv = (TextView) findViewById(R.id.age_tv);

		String iconUrl = petBean.icon;
		// Only values starting with "http" are rewritten to the 160 WebP variant; other values,
		// such as local paths, are parsed unchanged.
		if (!TextUtils.isEmpty(iconUrl) && iconUrl.indexOf("http") == 0) {
			iconUrl = ImageDisplayer.getWebP160PicUrl(iconUrl);
		}
		icon.setImageURI(UriUtils.parseUri(iconUrl));
		id_tv.setText(petBean.name);
		// Assumes breed is non-null.
		breed_tv.setText(petBean.breed.name);
		// Gender 1 shows "GG"; every other value, including 0, shows "MM".
		gender_tv.setText(petBean.gender == 1 ? "GG" : "MM");
		age_tv.setText(TimeUtils.getPetAge(petBean.birthday));
	}

	private void initOtherInfo(){
		//绝育
		mSterilizationY = (TextView)findViewById(R.id.sterilization_y);//已绝育
		mSterilizationN = (TextView)findViewById(R.id.sterilization_n);//未绝育
		mSterilizationUnknown = (TextView)findViewById(R.id.sterilization_unknown);//不知道
		//免疫
		mImmuneY = (TextView)findViewById(R.id.immune_y);//已免疫
		mImmuneN = (TextView)findViewById(R.id.immune_n);//未免疫
		mImmuneUnknown = (TextView)findViewById(R.id.immune_unknown);//不知道
		//驱虫
		mWormsY = (TextView)findViewById(R.id.worms_y);//已驱虫
		mWormsN = (TextView)findViewById(R.id.worms_n);//未驱虫
		mWormsUnknown = (TextView)findViewById(R.id.worms_unknown);//不知道

		mDescriptionEdit = (PetstarEditText) findViewById(R.id.description_edit);
		// Only update mode pre-fills the description, and only when the stored text is non-empty.
		if (mJumpType == TYPE_UPDATE && mAdoptDetailBean != null && !TextUtils.isEmpty(mAdoptDetailBean.introduce)) {
			mDescriptionEdit.setText(mAdoptDetailBean.introduce);
		}

		// Order matters: initImmune sets isWorms, which initInsectRepellent reads.
		initSterilization();
		initImmune();
		initInsectRepellent();
	}

	private void initSterilization(){
		//绝育
		if (mJumpType == TYPE_PUBLISH) {
			// In publish mode only yes or no are carried over from the pet; any other value leaves
			// the code at 0 and no view selected.
			if (mPetBean.sterilization == STERILIZATION_Y) {
				mSterilization = STERILIZATION_Y;
				mSterilizationY.setSelected(true);
			} else if (mPetBean.sterilization == STERILIZATION_N) {
				mSterilization = STERILIZATION_N;
				mSterilizationN.setSelected(true);
			}
		} else {
			// The stored code is copied even when it is not 1, 2 or 3; then no view is selected
			// but that value is still sent by next().
			mSterilization = mAdoptDetailBean.sterilization;
			if (mAdoptDetailBean.sterilization == STERILIZATION_N) {
				mSterilizationN.setSelected(true);
			} else if (mAdoptDetailBean.sterilization == STERILIZATION_Y) {
				mSterilizationY.setSelected(true);
			} else if (mAdoptDetailBean.sterilization == STERILIZATION_UNKNOWN) {
				mSterilizationUnknown.setSelected(true);
			}
		}
		mSterilizationY.setOnClickListener(new OnClickListener() {
			@Override
			public void onClickNotFast(View view) {
				// Re-clicking the current choice does nothing; otherwise the clicked view is
				// selected and the other two cleared.
				if (mSterilization != STERILIZATION_Y) {
					mSterilization = STERILIZATION_Y;
					setViewSelChange(mSterilizationY, mSterilizationN, mSterilizationUnknown);
				}
			}
		});
		mSterilizationN.setOnClickListener(new OnClickListener() {
			@Override
			public void onClickNotFast(View view) {
				if (mSterilization != STERILIZATION_N) {
					mSterilization = STERILIZATION_N;
					setViewSelChange(mSterilizationN, mSterilizationUnknown, mSterilizationY);
				}
			}
		});
		mSterilizationUnknown.setOnClickListener(new OnClickListener() {
			@Override
			public void onClickNotFast(View view) {
				if (mSterilization != STERILIZATION_UNKNOWN) {
					mSterilization = STERILIZATION_UNKNOWN;
					setViewSelChange(mSterilizationUnknown, mSterilizationY, mSterilizationN);
				}
			}
		});
	}

	private void initImmune() {
		//免疫
		if (mJumpType == TYPE_PUBLISH) {
			// Reads only the locally cached pet detail for this pet id under the "PetDetail" key,
			// with no request made here; with no cache both flags stay false.
			CacheResult<GetPetDetailBean> cacheResult = getLoginAccount().getHttpCacheStoreManager().getCache(GetPetDetailBean.class, "PetDetail", mPetBean.id);
			if (cacheResult != null && cacheResult.result != null) {
				if (cacheResult.result.notices != null && !cacheResult.result.notices.isEmpty()) {
					// One pass over the notices sets both flags: any immune notice marks immunity,
					// any anti-worms notice marks deworming.
					for (PetNoticeBean noticeBean : cacheResult.result.notices) {
						if (noticeBean.type == PetNoticeBean.NOTICE_TYPE_IMMUNE) {
							isImmune = true;
						} else if (noticeBean.type == PetNoticeBean.NOTICE_TYPE_ANTI_WORMS) {
							isWorms = true;
						}
					}
				}
			}
			// Publish mode can only preselect yes; without a matching notice the group starts
			// empty with code 0.
			if (isImmune) {
				mImmune = IMMUNE_Y;
				mImmuneY.setSelected(true);
			}
		} else {
			// Same rule as sterilization: the code is copied as-is and a view is selected only for
			// 1, 2 or 3.
			mImmune = mAdoptDetailBean.immunity;
			if (mAdoptDetailBean.immunity == IMMUNE_N) {
				mImmuneN.setSelected(true);
			} else if (mAdoptDetailBean.immunity == IMMUNE_Y) {
				mImmuneY.setSelected(true);
			} else if (mAdoptDetailBean.immunity == IMMUNE_UNKNOWN) {
				mImmuneUnknown.setSelected(true);
			}
		}
		mImmuneY.setOnClickListener(new OnClickListener() {
			@Override
			public void onClickNotFast(View view) {
				if (mImmune != IMMUNE_Y) {
					mImmune = IMMUNE_Y;
					setViewSelChange(mImmuneY, mImmuneN, mImmuneUnknown);
				}
			}
		});
		mImmuneN.setOnClickListener(new OnClickListener() {
			@Override
			public void onClickNotFast(View view) {
				if (mImmune != IMMUNE_N) {
					mImmune = IMMUNE_N;
					setViewSelChange(mImmuneN, mImmuneUnknown, mImmuneY);
				}
			}
		});
		mImmuneUnknown.setOnClickListener(new OnClickListener() {
			@Override
			public void onClickNotFast(View view) {
				if (mImmune != IMMUNE_UNKNOWN) {
					mImmune = IMMUNE_UNKNOWN;
					setViewSelChange(mImmuneUnknown, mImmuneY, mImmuneN);
				}
			}
		});
	}

	private void initInsectRepellent() {
		//驱虫
		if (mJumpType == TYPE_PUBLISH) {
			// Depends on isWorms, which initImmune has already computed from the cached notices.
			if (isWorms) {
				mWorms = WORMS_Y;
				mWormsY.setSelected(true);
			}
		} else {
			// Same copy-as-is rule as the other two groups, read from inDisinfestation.
			mWorms = mAdoptDetailBean.inDisinfestation;
			if (mAdoptDetailBean.inDisinfestation == WORMS_N) {
				mWormsN.setSelected(true);
			} else if (mAdoptDetailBean.inDisinfestation == WORMS_Y) {
				mWormsY.setSelected(true);
			} else if (mAdoptDetailBean.inDisinfestation == WORMS_UNKNOWN) {
				mWormsUnknown.setSelected(true);
			}
		}
		mWormsY.setOnClickListener(new OnClickListener() {
			@Override
			public void onClickNotFast(View view) {
				if (mWorms != WORMS_Y) {
					mWorms = WORMS_Y;
					setViewSelChange(mWormsY, mWormsN, mWormsUnknown);
				}
			}
		});
		mWormsN.setOnClickListener(new OnClickListener() {
			@Override
			public void onClickNotFast(View view) {
				if (mWorms != WORMS_N) {
					mWorms = WORMS_N;
					setViewSelChange(mWormsN, mWormsUnknown, mWormsY);
				}
			}
		});
		mWormsUnknown.setOnClickListener(new OnClickListener() {
			@Override
			public void onClickNotFast(View view) {
				if (mWorms != WORMS_UNKNOWN) {
					mWorms = WORMS_UNKNOWN;
					setViewSelChange(mWormsUnknown, mWormsY, mWormsN);
				}
			}
		});
	}

	/**
	 * Takes the clicked view first; the other two may come in any order since both are simply
	 * deselected.
	 */
	private void setViewSelChange(TextView viewClick, TextView viewOther1, TextView viewOther2) {
		viewClick.setSelected(true);
		viewOther1.setSelected(false);
		viewOther2.setSelected(false);
	}

}
