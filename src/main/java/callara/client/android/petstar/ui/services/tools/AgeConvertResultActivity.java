/*
 * Shows the human age the server returned for a dog or cat and lets the user share it. A launch
 * method puts the pet type, birth-month label, an optional weight label and the AgeConvertBean
 * into the Intent. onCreate reads these, closes the screen if the bean or type is missing, picks
 * the dog or cat layout, and wires the share view. refreshData then builds a highlighted sentence
 * and the share text. share fills one reused builder, builds the panel on the first tap and shows
 * it, and onRelease frees the panel.
 */
package callara.client.android.petstar.ui.services.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.AgeConvertBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;

public class AgeConvertResultActivity extends PetstarActivity {

    private TitleBar mTitleBar;
    private TextView mMonthsTextView;

    private ThirdSharePannel mThirdSharePannel;
    private ThirdSharePannel.Builder mThirdShareBuilder;

    /**
     * Display label from the previous screen, not a number; null when launched through the cat
     * variant.
     */
    private String mWeight;//狗狗重量
    private String mPetBirthMonth;// 出生月份
    private int mPetType;// 动物类型
    /**
     * Age result from the server; humanAge is read as a count of months.
     */
    private AgeConvertBean mAgeConvertBean;
    /**
     * Set by refreshData and read by share; it stays null if the type is neither dog nor cat.
     */
    private String mShareContent;

    /**
     * Cat variant: no weight extra is put, so mWeight stays null, and refreshData reads it only
     * for dogs.
     */
    public static void launch(Activity activity, int petType, String petBirthMonth, AgeConvertBean ageConvertBean) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, AgeConvertResultActivity.class)
                    .putExtra("petType", petType)
                    .putExtra("petBirthMonth", petBirthMonth)
                    .putExtra("result", ageConvertBean));
        }
    }

    public static void launch(Activity activity, int petType, String petBirthMonth, String weight, AgeConvertBean ageConvertBean) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, AgeConvertResultActivity.class)
                    .putExtra("petType", petType)
                    .putExtra("petBirthMonth", petBirthMonth)
                    .putExtra("weight", weight)
                    .putExtra("result", ageConvertBean));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bean arrives as a Serializable extra, and the type defaults to -1 so that a missing
        // extra fails the check below.
        mAgeConvertBean = (AgeConvertBean) getIntent().getSerializableExtra("result");
        mWeight = getIntent().getStringExtra("weight");
        mPetType = getIntent().getIntExtra("petType", -1);
        mPetBirthMonth = getIntent().getStringExtra("petBirthMonth");
        if (mAgeConvertBean == null || mPetType < 0) {
            finish();
            return;
        }
        // Registered before share() can run, since the share panel relies on this module.
        registerModule(ThirdShareModule.class);
        if (isDog()) {
            setContentView(R.layout.activity_age_convert_result_dog);
        } else if (isCat()) {
            setContentView(R.layout.activity_age_convert_result_cat);
        }
        initTitleBar();
        // Both layouts must contain views with the ids titleBar, months and share, because they
        // are looked up after either one is set.
        mMonthsTextView = (TextView) findViewById(R.id.months);
        getUIModule().setViewInertOnClickListener(R.id.share, new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                share();
            }
        });
        refreshData();
    }

    private boolean isDog() {
        return mPetType == AgeConvertActivity.PET_TYPE_DOG;
    }

    private boolean isCat() {
        return mPetType == AgeConvertActivity.PET_TYPE_CAT;
    }

    private void refreshData() {
        // Plain label first; for a dog or cat it is replaced below by the styled sentence.
        mMonthsTextView.setText(mPetBirthMonth);

        String ageFinal;
        // Months are split into whole years and a leftover; for example 30 gives year 2 and month
        // 6, and 12 gives year 1 and month 0.
        int humanAgeMonth = mAgeConvertBean.humanAge % 12;
        int humanAgeYear = mAgeConvertBean.humanAge / 12;
        // A leftover of exactly 6 uses a half-year string. Under one year any other leftover is
        // shown as months alone, and a zero leftover formats the year count, which is 0 when
        // humanAge is 0. From one year up, leftovers other than 0 and 6 show both years and
        // months.
        if (humanAgeYear == 0) {
            if (humanAgeMonth == 0) {
                ageFinal = String.format(PetStringUtil.getString(R.string.pet_text_812), humanAgeYear);
            } else if (humanAgeMonth == 6) {
                ageFinal = PetStringUtil.getString(R.string.pet_text_1472);
            } else {
                ageFinal = String.format(PetStringUtil.getString(R.string.pet_text_1473), humanAgeMonth);
            }
        } else {
            if (humanAgeMonth == 0) {
                ageFinal = String.format(PetStringUtil.getString(R.string.pet_text_812), humanAgeYear);
            } else if (humanAgeMonth == 6) {
                ageFinal = String.format(PetStringUtil.getString(R.string.pet_text_1272), humanAgeYear);
            } else {
                ageFinal = String.format(PetStringUtil.getString(R.string.pet_age_format), humanAgeYear, humanAgeMonth);
            }
        }

        // Each inserted value is found by its first occurrence in the formatted sentence and given
        // the c507daf colour and a 19 dp size; true makes AbsoluteSizeSpan treat the size as
        // density-independent. For the dog, weight, birth month and age are styled in that order,
        // each span covering exactly that value's length.
        SpannableStringBuilder builder;
        int firstPosition;
        if (mPetType == AgeConvertActivity.PET_TYPE_DOG) {
            String petInfo = String.format(getString(R.string.pet_text_1311), mWeight, mPetBirthMonth, ageFinal);
            builder = new SpannableStringBuilder(petInfo);

            firstPosition = petInfo.indexOf(mWeight);
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c507daf)), firstPosition, firstPosition + mWeight.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(19, true), firstPosition, firstPosition + mWeight.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            firstPosition = petInfo.indexOf(mPetBirthMonth);
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c507daf)), firstPosition, firstPosition + mPetBirthMonth.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(19, true), firstPosition, firstPosition + mPetBirthMonth.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            firstPosition = petInfo.indexOf(ageFinal);
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c507daf)), firstPosition, firstPosition + ageFinal.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(19, true), firstPosition, firstPosition + ageFinal.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            mMonthsTextView.setText(builder);
            // Share text is built from the age alone, using a separate string for dog and for cat.
            mShareContent = String.format(PetStringUtil.getString(R.string.pet_text_1444), ageFinal);
        } else if (mPetType == AgeConvertActivity.PET_TYPE_CAT) {
            String petInfo = String.format(getString(R.string.pet_text_1001), mPetBirthMonth, ageFinal);
            builder = new SpannableStringBuilder(petInfo);

            firstPosition = petInfo.indexOf(mPetBirthMonth);
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c507daf)), firstPosition, firstPosition + mPetBirthMonth.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(19, true), firstPosition, firstPosition + mPetBirthMonth.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            firstPosition = petInfo.indexOf(ageFinal);
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c507daf)), firstPosition, firstPosition + ageFinal.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(19, true), firstPosition, firstPosition + ageFinal.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            mMonthsTextView.setText(builder);
            mShareContent = String.format(PetStringUtil.getString(R.string.pet_text_1468), ageFinal);
        }
    }

    /**
     * Builder and panel are each created once and kept. The parameters are set again on every tap
     * from the current mShareContent, but the panel is built from the builder only on the first
     * tap and reused after that.
     */
    private void share() {
        String shareTitle = PetStringUtil.getString(R.string.third_share_from_pet_age_convert);
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        mThirdShareBuilder.setWeiboParams(mShareContent, WebUrlConfig.getSiteIndexUrl(WebUrlConfig.SHARE_FROM_WEIBO), ThirdShareModule.LOGO_IMAGE_PATH_WEIBO);
        mThirdShareBuilder.setQQParams(mShareContent, shareTitle, ThirdShareModule.LOGO_IMAGE_PATH, WebUrlConfig.getSiteIndexUrl(WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(" ", mShareContent, ThirdShareModule.LOGO_IMAGE_PATH, WebUrlConfig.getSiteIndexUrl(WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(mShareContent, shareTitle, ThirdShareModule.LOGO_IMAGE_PATH, WebUrlConfig.getSiteIndexUrl(WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams(mShareContent, " ", ThirdShareModule.LOGO_IMAGE_PATH, WebUrlConfig.getSiteIndexUrl(WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
        if (mThirdSharePannel == null) {
            mThirdSharePannel = mThirdShareBuilder.build();
        }
        mThirdSharePannel.show();
    }

    /**
     * Same title bar setup as the input screen: a back view that closes the activity and a hidden
     * right view.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_141));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
    }
}
