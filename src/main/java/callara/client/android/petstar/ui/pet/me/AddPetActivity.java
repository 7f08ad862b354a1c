/*
 * Collects a new pet's photo, name, gender, breed, birthday and optional home-coming day, then
 * uploads the photo and registers the pet with the server. Launch helpers put one boolean extra in
 * the intent, and that extra later decides the title-bar layout, statistics events and where the
 * user goes after a successful add. All form state lives in the m-prefixed fields: click handlers
 * and picker callbacks fill it, onSaveInstanceState and onCreate carry it across recreation, and
 * addPet validates it. Submission runs in two chained steps, a file upload and then the add-pet
 * request, and only the second request is kept in mLastController so onRelease can cancel it.
 */
package callara.client.android.petstar.ui.pet.me;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UploadController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.store.local.sharepre.utils.SystemPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.hardware.beibei.HardwareMainActivity;
import callara.client.android.petstar.ui.hardware.bowl.BowlMainActivity;
import callara.client.android.petstar.ui.pet.PetBreedChoiceOneActivity;
import callara.client.android.petstar.ui.publicview.ChoiceDayWindow;
import callara.client.android.petstar.ui.services.adopt.AdoptPetPerfectInfoActivity;
import callara.client.android.petstar.ui.services.mate.MatePublishActivity;
import callara.client.android.petstar.ui.users.RecommendUserActivity;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.EditTextUtil;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.ValidationUtils;
import callara.client.android.utils.java.UriUtils;

/**
 * 添加宠物
 */
public class AddPetActivity extends PetstarActivity {
    /**
     * Extra key under which the success result carries the newly added PetBean; the completeTask
     * flow sets a result without it.
     */
    public static final String RESULT_NAME = "result";

    /**
     * Request code for the breed picker, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_CHOICE_BREED = 12289;

    private SimpleDraweeView mProfileImageView;
    private EditText mPetNameEditText;
    private TextView mChoiceBreedTextView;
    private TextView mChoiceBirthDayTextView;
    private TextView mChoiceHomeDayTextView;
    private ImageView mGirlView;
    private ImageView mBoyView;
    private Button mCancelButton;
    private Button mDoneButton;
    private TitleBar mTitleBar;

    /**
     * Path of the picked avatar taken from the image Uri; addPet refuses to submit while it is
     * empty.
     */
    private String mPhotoFilePath;
    /**
     * 1 means boy and 2 means girl, as set by setGenderOnClick; it defaults to 1, so the boy icon
     * starts highlighted.
     */
    private int mGender = 1;
    /**
     * Null until a breed comes back from the breed picker; addPet requires it.
     */
    private PetBreedBean mPetBreedBean;
    /**
     * Birthday parts, where 0 means not chosen; the birthday picker writes all three at once.
     */
    private int mCurrentBirthdayYear;
    private int mCurrentBirthdayMonth;
    private int mCurrentBirthdayDay;
    /**
     * Home-coming day parts, where 0 means not chosen; this date is optional and is only sent when
     * all three parts are positive.
     */
    private int mCurrentHomedayYear;
    private int mCurrentHomedayMonth;
    private int mCurrentHomedayDay;

    /**
     * Holds only the add-pet request, not the upload, so a newer submit or onRelease can cancel
     * it.
     */
    private Controller mLastController;

    /**
     * Plain launch with no mode extra, so success only sets a result and finishes; a null caller
     * is ignored, as in every launcher here.
     */
    public static void launch(Activity from) {
        if (from != null) {
            from.startActivity(new Intent(from, AddPetActivity.class));
        }
    }

    /**
     * Same as launch, but the caller gets the RESULT_NAME pet back in onActivityResult.
     */
    public static void launchForResult(Activity from, int requestCode) {
        if (from != null) {
            from.startActivityForResult(new Intent(from, AddPetActivity.class), requestCode);
        }
    }

    /**
     * Uses the fragment's activity as the intent context, while the result goes to the fragment
     * itself.
     */
    public static void launchForResult(Fragment from, int requestCode) {
        if (from != null) {
            from.startActivityForResult(new Intent(from.getActivity(), AddPetActivity.class), requestCode);
        }
    }

    /**
     * Register mode: the title back arrow is replaced by the cancel button, back presses are
     * counted as skips, and success may open the recommended-users screen.
     */
    public static void launchToRegister(Activity from) {
        if (from != null) {
            from.startActivity(new Intent(from, AddPetActivity.class).putExtra("isRegister", true));
        }
    }

    /**
     * After a successful add, the next four modes each open a follow-up screen; addPet checks the
     * extras in the order isHardware, isAdopt, isMate, isBowl, so the first one set wins.
     */
    public static void launchToHardware(Activity from) {
        if (from != null) {
            from.startActivity(new Intent(from, AddPetActivity.class).putExtra("isHardware", true));
        }
    }

    public static void launchToPublicAdopt(Activity from) {
        if(from != null) {
            from.startActivity(new Intent(from, AddPetActivity.class).putExtra("isAdopt", true));
        }
    }

    public static void launchToPublicMate(Activity from) {
        if(from != null) {
            from.startActivity(new Intent(from, AddPetActivity.class).putExtra("isMate", true));
        }
    }

    public static void launchToBowl(Activity from) {
        if(from != null) {
            from.startActivity(new Intent(from, AddPetActivity.class).putExtra("isBowl", true));
        }
    }

    /**
     * Task mode takes priority over all other extras on success: it returns only a completeTask
     * flag and opens no follow-up screen.
     */
    public static void launchCompleteTask(Activity from, int requestCode) {
        if(from != null) {
            from.startActivityForResult(new Intent(from, AddPetActivity.class).putExtra("completeTask", true), requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_pet_info);
        // Restore the form after recreation; each default is the field's current value, so a
        // missing key leaves the initial value in place.
        if (savedInstanceState != null) {
            mPhotoFilePath = savedInstanceState.getString("mPhotoFilePath", mPhotoFilePath);
            mGender = savedInstanceState.getInt("mGender", mGender);
            // No default here, so a missing key leaves the breed null.
            mPetBreedBean = (PetBreedBean) savedInstanceState.getSerializable("mPetBreedBean");
            mCurrentBirthdayYear = savedInstanceState.getInt("mCurrentBirthdayYear", mCurrentBirthdayYear);
            mCurrentBirthdayMonth = savedInstanceState.getInt("mCurrentBirthdayMonth", mCurrentBirthdayMonth);
            mCurrentBirthdayDay = savedInstanceState.getInt("mCurrentBirthdayDay", mCurrentBirthdayDay);

            mCurrentHomedayYear = savedInstanceState.getInt("mCurrentHomedayYear", mCurrentHomedayYear);
            mCurrentHomedayMonth = savedInstanceState.getInt("mCurrentHomedayMonth", mCurrentHomedayMonth);
            mCurrentHomedayDay = savedInstanceState.getInt("mCurrentHomedayDay", mCurrentHomedayDay);
        }
        // Views must be bound before initTitleBar and setListener, because both use the buttons
        // and image view found here, and the date pickers anchor to the mTitleBar set in
        // initTitleBar.
        initView();
        initTitleBar();
        setListener();
        // Rebuilds the avatar preview from the restored path through the same code used for a
        // fresh pick.
        if (!TextUtils.isEmpty(mPhotoFilePath)) {
            Uri uri = UriUtils.parseUri(mPhotoFilePath);
            if (uri != null) {
                onPickerImage(uri);
            }
        }
        // Syncs the gender icons with the restored value; any value other than 1 or 2 leaves the
        // layout's own backgrounds.
        if (mGender == 1) {
            mBoyView.setBackgroundResource(R.drawable.icon_pet_boy_light);
            mGirlView.setBackgroundResource(R.drawable.icon_pet_sex_grey);
        } else if (mGender == 2){
            mBoyView.setBackgroundResource(R.drawable.icon_pet_sex_grey);
            mGirlView.setBackgroundResource(R.drawable.icon_pet_girl_light);
        }
        if (mPetBreedBean != null) {
            mChoiceBreedTextView.setText(mPetBreedBean.name);
        }
        // A positive year is the marker for a chosen date; the text has no zero padding, so month
        // 3 and day 7 show as "3" and "7".
        if (mCurrentBirthdayYear > 0) {
            mChoiceBirthDayTextView.setText(mCurrentBirthdayYear + "-" + mCurrentBirthdayMonth + "-" + mCurrentBirthdayDay);
        }
        if (mCurrentHomedayYear > 0) {
            mChoiceHomeDayTextView.setText(mCurrentHomedayYear + "-" + mCurrentHomedayMonth + "-" + mCurrentHomedayDay);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match the ones read in onCreate exactly, or the value silently falls back to
        // its default.
        outState.putString("mPhotoFilePath", mPhotoFilePath);
        outState.putInt("mGender", mGender);
        outState.putSerializable("mPetBreedBean", mPetBreedBean);
        outState.putInt("mCurrentBirthdayYear", mCurrentBirthdayYear);
        outState.putInt("mCurrentBirthdayMonth", mCurrentBirthdayMonth);
        outState.putInt("mCurrentBirthdayDay", mCurrentBirthdayDay);

        outState.putInt("mCurrentHomedayYear", mCurrentHomedayYear);
        outState.putInt("mCurrentHomedayMonth", mCurrentHomedayMonth);
        outState.putInt("mCurrentHomedayDay", mCurrentHomedayDay);
    }

    /**
     * Only binds views; mTitleBar is bound separately in initTitleBar.
     */
    private void initView() {
        mProfileImageView = ((SimpleDraweeView) findViewById(R.id.profile_image));
        mPetNameEditText = (EditText) findViewById(R.id.petname_edit);
        mChoiceBreedTextView = (TextView) findViewById(R.id.choice_breed);
        mChoiceBirthDayTextView = (TextView) findViewById(R.id.choice_birthday);
        mChoiceHomeDayTextView = (TextView) findViewById(R.id.choice_homeday);
        mCancelButton = (Button) findViewById(R.id.cancel_button);
        mDoneButton = (Button) findViewById(R.id.done_button);
        mGirlView = (ImageView) findViewById(R.id.girl_icon);
        mBoyView = (ImageView) findViewById(R.id.boy_icon);
    }

    /**
     * Uses the no-fast-click listener type, so rapid repeat taps do not open several pickers or
     * windows.
     */
    private void setListener() {
        getUIModule().setViewInertOnClickListener(R.id.girl_layout, new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                setGenderOnClick(false);
            }
        });
        getUIModule().setViewInertOnClickListener(R.id.boy_layout, new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                setGenderOnClick(true);
            }
        });
        // Index 0 of the other buttons opens the camera and index 1 opens the gallery; the chosen
        // image comes back through onPickerImage.
        mProfileImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                ActionSheet.createBuilder(getActivity(), getSupportFragmentManager())
                        .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802)).
                        setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_36), PetStringUtil.getString(R.string.pet_text_108))
                        .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        if (index == 0) {
                            getPickerModule().launchSystemCameraToAvatarForResult();
                        } else if (index == 1) {
                            getPickerModule().launchPickerToAvatarForResult();
                        }
                    }
                }).show();

            }
        });
        // The chosen breed returns in onActivityResult under REQUEST_CODE_CHOICE_BREED.
        getUIModule().setViewInertOnClickListener(R.id.breed_layout, new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                PetBreedChoiceOneActivity.launch(getActivity(), REQUEST_CODE_CHOICE_BREED);
            }
        });

        getUIModule().setViewInertOnClickListener(R.id.birthday_layout, new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                ChoiceDayWindow choiceDayWindow = new ChoiceDayWindow(AddPetActivity.this, PetStringUtil.getString(R.string.pet_text_873));
                // The birthday is capped by the current home-coming day, so the two dates stay
                // ordered; while the home day is unset, all three values passed are 0.
                choiceDayWindow.setMaxDate(mCurrentHomedayYear, mCurrentHomedayMonth, mCurrentHomedayDay, PetStringUtil.getString(R.string.pet_text_125));
                choiceDayWindow.setOnChoiceDayListener(new ChoiceDayWindow.OnChoiceDayListener() {
                    @Override
                    public void onChoice(ChoiceDayWindow window, int year, int month, int day) {
                        mCurrentBirthdayYear = year;
                        mCurrentBirthdayMonth = month;
                        mCurrentBirthdayDay = day;
                        mChoiceBirthDayTextView.setText(mCurrentBirthdayYear + "-" + mCurrentBirthdayMonth + "-" + mCurrentBirthdayDay);
                    }
                });
                // With no birthday chosen yet, the wheel opens on today; otherwise it opens on the
                // stored date.
                if(mCurrentBirthdayYear == 0 && mCurrentBirthdayMonth == 0 && mCurrentBirthdayDay == 0) {
                    long time = System.currentTimeMillis();
                    choiceDayWindow.show(mTitleBar, TimeUtils.getYear(time), TimeUtils.getMonth(time), TimeUtils.getDay(time));
                }else {
                    choiceDayWindow.show(mTitleBar, mCurrentBirthdayYear, mCurrentBirthdayMonth, mCurrentBirthdayDay);
                }
            }
        });

        getUIModule().setViewInertOnClickListener(R.id.homeday_layout, new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                ChoiceDayWindow choiceDayWindow = new ChoiceDayWindow(AddPetActivity.this, PetStringUtil.getString(R.string.pet_text_873));
                // Mirrors the birthday picker: the home-coming day's lower bound is the current
                // birthday.
                choiceDayWindow.setMinDate(mCurrentBirthdayYear, mCurrentBirthdayMonth, mCurrentBirthdayDay, PetStringUtil.getString(R.string.pet_text_76));
                choiceDayWindow.setOnChoiceDayListener(new ChoiceDayWindow.OnChoiceDayListener() {
                    @Override
                    public void onChoice(ChoiceDayWindow window, int year, int month, int day) {
                        mCurrentHomedayYear = year;
                        mCurrentHomedayMonth = month;
                        mCurrentHomedayDay = day;
                        // Only this picker changes the text's gravity when a date is chosen; the
                        // birthday text keeps its layout gravity.
                        mChoiceHomeDayTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        mChoiceHomeDayTextView.setText(mCurrentHomedayYear + "-" + mCurrentHomedayMonth + "-" + mCurrentHomedayDay);
                    }
                });

                // Opens on today while no home-coming day is set, otherwise on the stored date.
                if(mCurrentHomedayYear == 0 && mCurrentHomedayMonth == 0 && mCurrentHomedayDay == 0) {
                    long time = System.currentTimeMillis();
                    choiceDayWindow.show(mTitleBar, TimeUtils.getYear(time), TimeUtils.getMonth(time), TimeUtils.getDay(time));
                }else {
                    choiceDayWindow.show(mTitleBar, mCurrentHomedayYear, mCurrentHomedayMonth, mCurrentHomedayDay);
                }
            }
        });

        // Same limit of 32 that addPet checks with calculateLength, so typing and submission agree
        // on the maximum.
        EditTextUtil.autoLimitLength(mPetNameEditText, 32);
    }

    /**
     * Stores the soft keyboard height whenever it is shown with a positive height that differs
     * from the saved one, so the preference always holds the latest real height.
     */
    private void getKeyBordHeight() {
        KeyBoardUtils.listenKeyBoard(KeyBoardUtils.getActivityRoot(this),
                new KeyBoardUtils.OnKeyBoardListener() {
            @Override
            public void onKeyBoardShow(int keyBoardHeight) {
                if (SystemPreferencesStore.getInstance().getSoftKeyBoardHeight(getContext()) != keyBoardHeight) {
                    if (keyBoardHeight > 0) {
                        SystemPreferencesStore.getInstance().saveSoftKeyBoardHeight(getContext(), keyBoardHeight);
                    }
                }
            }

            @Override
            public void onKeyBoardHide() {

            }
        });
    }

    /**
     * Keeps mGender and the two icons in step; onCreate uses the same drawables when restoring.
     */
    private void setGenderOnClick(boolean isBoy){
        if(isBoy){
            mGender = 1;
            mBoyView.setBackgroundResource(R.drawable.icon_pet_boy_light);
            mGirlView.setBackgroundResource(R.drawable.icon_pet_sex_grey);
        }else{
            mGender = 2;
            mBoyView.setBackgroundResource(R.drawable.icon_pet_sex_grey);
            mGirlView.setBackgroundResource(R.drawable.icon_pet_girl_light);
        }
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // Runs after creation so the keyboard listener attaches to a root view that is already
        // laid out.
        getKeyBordHeight();
        // The open event is counted only in register mode.
        if(getIntent().getBooleanExtra("isRegister", false)) {
            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.OPEN_ADD_PET_ACTIVITY));
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Stops an in-flight add-pet request so its callback cannot run on a released activity.
        cancelController(mLastController);
        // Guarded because the view may never have been bound if the activity is released early.
        if (mPetNameEditText != null) {
            KeyBoardUtils.hideSoftInput(getActivity(), mPetNameEditText);
            KeyBoardUtils.clearKeyBoardListener(mPetNameEditText);
        }
    }

    /**
     * Called after initView, since it configures mCancelButton and mDoneButton.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_491));
        mTitleBar.setRightViewIsGone();
        // In register mode the cancel button replaces the title back arrow; in both branches
        // leaving logs the same skip event and finishes.
        if(getIntent().getBooleanExtra("isRegister", false)){
            mCancelButton.setVisibility(View.VISIBLE);
            mCancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.CLICK_ADD_PET_ACTIVITY_JUMP));
                    finish();
                }
            });
            mTitleBar.setLeftViewIsGone();
            mTitleBar.setLeftViewOnClickListener(null);
        }else{
            mCancelButton.setVisibility(View.GONE);
            mCancelButton.setOnClickListener(null);
            mTitleBar.setLeftViewIsBack();
            mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.CLICK_ADD_PET_ACTIVITY_JUMP));
                    finish();
                }
            });
        }

        // Each press calls addPet, which validates and submits; nothing disables the button while
        // a request is running.
        mDoneButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClickNotFast(View v) {
                addPet();
            }
        });
    }

    /**
     * Validates in a fixed order (photo, empty name, name length, breed, birthday) and shows the
     * first failure as a toast, returning false; it returns true as soon as the upload starts,
     * before any server reply.
     */
    private boolean addPet() {
        if (TextUtils.isEmpty(mPhotoFilePath)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_409));
            return false;
        }
        final String petName = mPetNameEditText.getText().toString().trim();
        // The length comes from EditTextUtil's own count rather than String.length, and is checked
        // against the same bound of 32 used while typing.
        int petNameLength = EditTextUtil.calculateLength(petName, true);
        if (ValidationUtils.isEmpty(petName)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1428));
            return false;
        } else if (petNameLength > 32 || petNameLength <= 0) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_410));
            return false;
        }
        if (mPetBreedBean == null) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_641));
            return false;
        }
        // A birthday is required in full; a zero in any part counts as missing.
        if (mCurrentBirthdayYear <= 0 || mCurrentBirthdayMonth <= 0 || mCurrentBirthdayDay <= 0) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1333));
            return false;
        }
        // The done-click event is counted before the network work starts, so it is recorded even
        // if the upload later fails.
        if(getIntent().getBooleanExtra("isRegister", false)) {
            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.CLICK_ADD_PET_ACTIVITY_DONE));
        }

        // Sent unpadded as year-month-day, matching what the form shows.
        final String brithDay =  mCurrentBirthdayYear + "-" + mCurrentBirthdayMonth + "-" + mCurrentBirthdayDay;
        // Stays null unless all three home-day parts are positive, so the server gets no
        // home-coming day instead of a partial one.
        String tempGoHomeTime = null;
        if(mCurrentHomedayYear > 0 && mCurrentHomedayMonth > 0 && mCurrentHomedayDay > 0) {
            tempGoHomeTime = mCurrentHomedayYear + "-" + mCurrentHomedayMonth + "-" + mCurrentHomedayDay;
        }
        // The progress dialog is dismissed in every error path and on add-pet success.
        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_800), false);
        final String goHomeTime = tempGoHomeTime;
        // Step one uploads the local photo; only its returned url is passed on to the add-pet
        // call.
        UploadController.getInstance().uploadFile(getLoginAccount(), 1, 0, mPhotoFilePath, new Listener<UploadFileResultBean>() {
            @Override
            public void onNext(Controller controller, UploadFileResultBean result) {
                // Stops the chain if the activity was destroyed while the upload ran.
                if (isDestroyedActivity()) {
                    return;
                }
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.ADDPET_SUCCESS));
                // Cancels any earlier add-pet request before storing the new one, so at most one
                // is tracked.
                cancelController(mLastController);
                mLastController = PetController.getInstance().addPet(getLoginAccount(), petName, result.url, mGender,
                        mPetBreedBean.id, brithDay, goHomeTime, new Listener<Boolean>() {
                    @Override
                    public void onNext(Controller controller, Boolean result) {
                        getDialogModule().dismissDialog();
                        // Task mode returns only a flag and skips the follow-up screens.
                        if(getIntent().getBooleanExtra("completeTask", false)) {
                            Intent intent = new Intent();
                            intent.putExtra("completeTask", true);
                            setResult(Activity.RESULT_OK, intent);
                        }else {
                            // The result pet is read from the login account's last pet, not from
                            // this response.
                            PetBean pet = getLoginAccount().getLastPet();
                            setResult(Activity.RESULT_OK, new Intent().putExtra(RESULT_NAME, pet));
                            // Only one follow-up opens, chosen by the first matching extra; in
                            // register mode the recommended-users screen also needs the
                            // application flag.
                            if(getIntent().getBooleanExtra("isRegister", false)) {
                                if (BaseApplication.REGISTER_OPEN_RECOMMEND_USER) {
                                    RecommendUserActivity.launch(getActivity());
                                }
                            } else if(getIntent().getBooleanExtra("isHardware", false)) {
                                HardwareMainActivity.launch(getActivity());
                            } else if(getIntent().getBooleanExtra("isAdopt", false)) {
                                AdoptPetPerfectInfoActivity.launchToPublish(getActivity(), pet);
                            } else if(getIntent().getBooleanExtra("isMate", false)) {
                                MatePublishActivity.launchToPublish(getActivity(), pet.id);
                            } else if(getIntent().getBooleanExtra("isBowl", false)) {
                                BowlMainActivity.launch(getActivity());
                            }
                        }
                        // Finishes in every success branch, after any follow-up screen has been
                        // started.
                        finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException exception) {
                        // A failed add-pet request shows the server's detail text and keeps the
                        // form open for another try.
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getContext(), exception.getDetail());
                    }
                });
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                // A failed upload shows a fixed message, and the add-pet call is never made.
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_150));
            }
        });
        // True only means the request chain started.
        return true;
    }

    @Override
    public void onPickerImage(Uri uri) {
        if (mProfileImageView != null) {
            if (uri != null) {
                // Stores the Uri's path, which onCreate later turns back into a Uri through
                // UriUtils after recreation.
                mPhotoFilePath = uri.getPath();
                // Decodes at a 64dp square and renders progressively, so a large photo is not
                // decoded at full size for the small avatar.
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                        .setResizeOptions(new ResizeOptions(ScreenUtils.dp2px(getContext(), 64.0F), ScreenUtils.dp2px(getContext(), 64.0F)))
                        .setProgressiveRenderingEnabled(true)
                        .build();
                // Passing the old controller lets Fresco reuse it instead of building a fresh one
                // for each pick.
                DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(imageRequest)
                        .setOldController(mProfileImageView.getController())
                        .build();
                mProfileImageView.setController(draweeController);
            } else {
                // A null Uri clears the preview but leaves mPhotoFilePath as it was.
                mProfileImageView.setImageURI(Uri.EMPTY);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Expects the breed picker to return a PetBreedBean under the extra "result"; other
        // request codes go only to the superclass.
        if (requestCode == REQUEST_CODE_CHOICE_BREED && resultCode == Activity.RESULT_OK) {
            mPetBreedBean = (PetBreedBean) data.getSerializableExtra("result");
            mChoiceBreedTextView.setText(mPetBreedBean.name);
        }
    }

    @Override
    public void onBackPressed() {
        // In register mode the system back key behaves like the cancel button and logs the same
        // skip event; otherwise it falls through to default back handling without logging.
        if(getIntent().getBooleanExtra("isRegister", false)) {
            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.CLICK_ADD_PET_ACTIVITY_JUMP));
            finish();
        }else {
            super.onBackPressed();
        }
    }
}
