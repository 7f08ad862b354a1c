/*
 * Shows one pet's profile and lets the user change each field or delete the pet. The fields are
 * icon, name, gender, breed, birthday, arrival day, food, weight, creation date and a
 * sterilization mark. Data comes either as a detail bean in the intent or as a pet id that is
 * fetched through PetController when the screen checks its data, and both paths end in initAll,
 * which fills the views from the shared mPetDetailBean. Most edits go to PetController with no
 * listener, and EventBus handlers on the main thread later replace parts of mPetDetailBean and
 * refresh the views. Picked dates and weight are also written straight into their text views and
 * into the date fields that bound the next pickers, and a screen opened for setting weight reports
 * RESULT_OK on back press once a weight is known.
 */
package callara.client.android.petstar.ui.pet.me;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.PetFoodBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.UploadController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AccountPetFoodChangeEvent;
import callara.client.android.library.events.AccountPetInfoChangeEvent;
import callara.client.android.library.events.AccountPetWeightChangeEvent;
import callara.client.android.library.http.bean.GetPetDetailBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.media.photo.ShowImagesActivity;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.hardware.beibei.PetHealthActivity;
import callara.client.android.petstar.ui.pet.PetBreedChoiceOneActivity;
import callara.client.android.petstar.ui.pet.PetFoodListActivity;
import callara.client.android.petstar.ui.publicview.ChoiceDayWindow;
import callara.client.android.petstar.ui.publicview.ChoiceWeightWindow;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;
import yourpet.client.android.corelibrary.ImageDisplayer;

public class EditPetInfoActivity extends PetstarActivity {

    /**
     * Intent extra keys: PET_DETAIL carries a serialized GetPetDetailBean and PET_ID a long pet
     * id; onCreate reads both.
     */
    private static final String PET_DETAIL = "petdetail";
    private static final String PET_ID = "petid";
    private static final int REQUEST_CODE_PHOTO = 0x6000;
    /**
     * Request codes handed to the breed and food choosers; onActivityResult matches them to tell
     * the two results apart.
     */
    private static final int REQUEST_CODE_CHOICE_BREED = 0x6001;
    private static final int REQUEST_CODE_CHOICE_FOOD = 0x6002;

    private TitleBar mTitleBar;
    private SimpleDraweeView mPetIcon;
    private TextView mNameTextView;
    private TextView mGenderTextView;
    private TextView mBreedTextView;
    private TextView mBirthdayTextView;
    private TextView mArriveDayTextView;
    private TextView mFoodTextView;
    private TextView mWeightTextView;
    private TextView mCreateTimeTextView;

    private View mIconLayout;
    private View mNameLayout;
    private View mGenderLayout;
    private View mBreedLayout;
    private View mBirthdayLayout;
    private View mFoodLayout;
    private View mArriveDayLayout;
    private View mWeightLayout;
    private View mCreateTimeLayout;
    private View mDeletePetButton;
    private View mSterilizationIcon;

    /**
     * Id of the pet being edited, taken from the PET_ID extra and replaced by the bean's pet id
     * when a detail bean was passed; the fetch and the delete call use it.
     */
    private long mPetId;
    /**
     * Model behind every view on screen; null until passed in or fetched, and the click handlers
     * dereference it without checks, so they rely on it being loaded.
     */
    private GetPetDetailBean mPetDetailBean;
    /**
     * Controller of the running icon upload; it is cancelled when its progress dialog is dismissed
     * and when the screen is released.
     */
    private Controller mLastController;
    /**
     * Controller of the running detail fetch; it stays non-null while the fetch is pending, and
     * the progress dialog's dismiss listener checks exactly that before cancelling and closing.
     */
    private Controller mLastGetPetDetailController;
    /**
     * True when launched through launchForSetWeight, which sets the "setWeight" intent action.
     */
    private boolean mSetWeightAction;

    /**
     * Icon value last handed to the image view, kept so refreshPetInfo can skip reloading an
     * unchanged image.
     */
    private String mLastLoadIcon;

    /**
     * Creation date split into parts; it is the latest date allowed for both the birthday and the
     * arrival day.
     */
    private int mCreateYear;
    private int mCreateMonth;
    private int mCreateDay;

    /**
     * Birthday parts, holding today's date when the pet has none; they seed the birthday picker,
     * are the earliest allowed arrival day and are compared with the arrival day after each
     * birthday change.
     */
    private int mBirthYear;
    private int mBirthMonth;
    private int mBirthDay;

    /**
     * Weight the weight picker opens at; the initial 1 is overwritten by refreshPetInfo with the
     * bean's weight, which may be 0.
     */
    private int mCurrentWeight = 1;

    /**
     * Arrival day parts, holding today's date when the pet has none; they seed the arrival picker
     * and are compared with the birthday.
     */
    private int mGoHomeYear;
    private int mGoHomeMonth;
    private int mGoHomeDay;

    /**
     * Callbacks for the detail fetch started in loadPetDetailData.
     */
    private Listener<GetPetDetailBean> mGetPetDetailListener = new Listener<GetPetDetailBean>() {
        @Override
        public void onStart(Controller controller) {
            // If the user dismisses the progress dialog while this controller is still set, the
            // fetch is cancelled and the screen closes, since it has nothing to show without the
            // detail.
            mLastGetPetDetailController = controller;
            getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (mLastGetPetDetailController != null) {
                        cancelController(mLastGetPetDetailController);
                        finish();
                    }
                }
            });
        }

        @Override
        public void onNext(Controller controller, GetPetDetailBean result) {
            // The controller is cleared before the dialog is dismissed so the dismiss listener
            // above does not cancel the fetch and finish the screen after a successful load.
            mLastGetPetDetailController = null;
            getDialogModule().dismissDialog();
            mPetDetailBean = result;
            initAll();
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            // Unlike onNext, the controller field is left set here, so the dismiss listener still
            // sees a pending fetch when the dialog closes.
            ToastUtils.show(getApplicationContext(), error.getDetail());
            getDialogModule().dismissDialog();
        }
    };

    /**
     * Opens the editor with an already loaded detail, so onCheckData makes no fetch.
     */
    public static void launch(Activity from, GetPetDetailBean petDetailBean) {
        if (from != null) {
            from.startActivity(new Intent(from, EditPetInfoActivity.class).putExtra(PET_DETAIL, petDetailBean));
        }
    }

    /**
     * Opens the editor with only an id; the detail is fetched in onCheckData.
     */
    public static void launch(Activity from, long petId) {
        if (from != null) {
            from.startActivity(new Intent(from, EditPetInfoActivity.class).putExtra(PET_ID, petId));
        }
    }

    /**
     * Same as the id launch, but marked with the "setWeight" action and started for a result with
     * PetHealthActivity.REQUEST_PET_WEIGHT; onBackPressed sets RESULT_OK once a weight is known.
     */
    public static void launchForSetWeight(Activity from, long petId) {
        if (from != null) {
            Intent intent = new Intent(from, EditPetInfoActivity.class).putExtra(PET_ID, petId);
            intent.setAction("setWeight");
            from.startActivityForResult(intent, PetHealthActivity.REQUEST_PET_WEIGHT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default of 0 means no id and is rejected by the check below unless a bean was
        // passed.
        mPetId = getIntent().getLongExtra(PET_ID, 0);
        mPetDetailBean = (GetPetDetailBean) getIntent().getSerializableExtra(PET_DETAIL);
        mSetWeightAction = "setWeight".equals(getIntent().getAction());

        // A passed bean wins over any id extra, so both always name the same pet.
        if (mPetDetailBean != null && mPetDetailBean.pet != null) {
            mPetId = mPetDetailBean.pet.id;
        }

        // With neither a bean nor a positive id there is nothing to load, so the screen closes
        // before the layout is inflated.
        if (mPetDetailBean == null && mPetId <= 0) {
            //出错
            finish();
            return;
        }

        setContentView(R.layout.activity_edit_pet);

        initTitleBar();
        mPetIcon = (SimpleDraweeView) findViewById(R.id.icon);
        mNameTextView = (TextView) findViewById(R.id.name);
        // Caps the name at the screen width less 120dp; on a 360dp-wide screen the name may use at
        // most 240dp.
        mNameTextView.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 120));
        mGenderTextView = (TextView) findViewById(R.id.gender);
        mBreedTextView = (TextView) findViewById(R.id.breed);
        mBirthdayTextView = (TextView) findViewById(R.id.birthday);
        mArriveDayTextView = (TextView) findViewById(R.id.arrive);
        mFoodTextView = (TextView) findViewById(R.id.food);
        mWeightTextView = (TextView) findViewById(R.id.weight);
        mCreateTimeTextView = (TextView) findViewById(R.id.create_time_);

        mDeletePetButton = findViewById(R.id.delete_pet);

        mIconLayout = findViewById(R.id.icon_layout);
        mNameLayout = findViewById(R.id.name_layout);
        mGenderLayout = findViewById(R.id.gender_layout);
        mBreedLayout = findViewById(R.id.breed_layout);
        mBirthdayLayout = findViewById(R.id.birthday_layout);
        mFoodLayout = findViewById(R.id.food_layout);
        mArriveDayLayout = findViewById(R.id.arrive_layout);
        mWeightLayout = findViewById(R.id.weight_layout);
        mCreateTimeLayout = findViewById(R.id.create_time_layout);
        mSterilizationIcon = findViewById(R.id.sterilization_icon);

        // The listeners are attached now, but their handlers read mPetDetailBean, which stays null
        // until the fetch finishes when only an id was passed.
        initListener();
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();

        // Registered here and unregistered in onRelease; the @Subscribe handlers below run only
        // between these two calls.
        EventBusUtil.getInstance().getCommonEventBus().register(this);

        // Only a bean passed in the intent can be shown at this point; otherwise onCheckData
        // starts the fetch.
        if (mPetDetailBean != null) {
            initAll();
        }
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // Fetches only when no bean was passed; the listener's onNext then stores the result and
        // calls initAll.
        if (mPetDetailBean == null) {
            loadPetDetailData();
        }
    }

    /**
     * Fills the pet and food views from mPetDetailBean, which must be non-null here.
     */
    private void initAll() {
        refreshPetInfo(mPetDetailBean.pet);
        refreshPetFoodInfo(mPetDetailBean.food);
    }

    public void loadPetDetailData() {
        // Any earlier fetch still held in the field is cancelled before a new one is started with
        // the same listener.
        cancelController(mLastGetPetDetailController);
        PetController.getInstance().getPetDetail(getLoginAccount(), true, mPetId, mGetPetDetailListener);
    }

    @Override
    public void onRelease() {
        super.onRelease();

        // Matches the register call in onPostCreate; both controllers that may still be running
        // are cancelled here too.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);

        cancelController(mLastGetPetDetailController);
        cancelController(mLastController);
    }

    private void initListener() {
        mIconLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Action sheet with two choices: index 0 opens the camera and index 1 the image
                // picker; other indexes do nothing.
                ActionSheet.createBuilder(getActivity(), getSupportFragmentManager())
                        .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                        .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_36), PetStringUtil.getString(R.string.pet_text_108))
                        .setCancelableOnTouchOutside(true)
                        .setListener(new ActionSheet.ActionSheetListener() {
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

        mPetIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Tapping the image itself opens the current icon in the image viewer instead of
                // the change sheet.
                ShowImagesActivity.launch(getActivity(), mPetDetailBean.pet.icon);
            }
        });

        mNameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // The name screen receives the current pet bean to edit.
                EditPetNameActivity.launch(getActivity(), mPetDetailBean.pet);
            }
        });

        mGenderLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // The gender screen receives the current pet bean to edit.
                EditPetGenderActivity.launch(getActivity(), mPetDetailBean.pet);
            }
        });

        mBreedLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // A confirmation dialog comes first; only its callback opens the breed chooser,
                // whose pick comes back in onActivityResult.
                getDialogModule().showTwoButtonDialog(null,
                        PetStringUtil.getString(R.string.pet_text_214),
                        PetStringUtil.getString(R.string.pet_text_802), PetStringUtil.getString(R.string.pet_text_894), null, new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                PetBreedChoiceOneActivity.launch(getActivity(), REQUEST_CODE_CHOICE_BREED);
                            }
                        });
            }
        });

        mBirthdayLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                getDialogModule().showTwoButtonDialog(null,
                        PetStringUtil.getString(R.string.pet_text_1328),
                        PetStringUtil.getString(R.string.pet_text_802), PetStringUtil.getString(R.string.pet_text_894), null, new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // The picker opens at the current birthday and rejects dates after
                                // the creation date, with the second string as the message for
                                // that limit.
                                ChoiceDayWindow choiceDayWindow = new ChoiceDayWindow(EditPetInfoActivity.this, PetStringUtil.getString(R.string.pet_text_873));
                                choiceDayWindow.setMaxDate(mCreateYear, mCreateMonth, mCreateDay, PetStringUtil.getString(R.string.pet_text_1235));
                                choiceDayWindow.setOnChoiceDayListener(new ChoiceDayWindow.OnChoiceDayListener() {
                                    @Override
                                    public void onChoice(ChoiceDayWindow choiceDayWindow, int year, int month, int day) {
                                        // The picked date goes through updateBirthDay, which also
                                        // keeps the arrival day from falling before the birthday.
                                        updateBirthDay(year, month, day);
                                    }
                                });
                                choiceDayWindow.show(mTitleBar, mBirthYear, mBirthMonth, mBirthDay);
                            }
                        });
            }
        });

        mArriveDayLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // An arrival day that is already set needs a confirmation before it can be
                // changed; with none set (0) the picker opens directly.
                if (mPetDetailBean.pet.goHomeTime > 0) {
                    getDialogModule().showTwoButtonDialog(null,
                            PetStringUtil.getString(R.string.pet_text_1252),
                            PetStringUtil.getString(R.string.pet_text_802), PetStringUtil.getString(R.string.pet_text_894), null,
                            new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    showChoiceGoHomeTimeWindow();
                                }
                            });
                } else {
                    showChoiceGoHomeTimeWindow();
                }
            }
        });

        mWeightLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // The picker opens at mCurrentWeight; a pick updates the text at once and sends
                // both the bean's old weight and the new one with no listener, so the bean's own
                // weight changes only when AccountPetWeightChangeEvent arrives.
                ChoiceWeightWindow mChoiceWeightWindow = new ChoiceWeightWindow(EditPetInfoActivity.this);
                mChoiceWeightWindow.setChoiceWeightListener(new ChoiceWeightWindow.OnChoiceWeightListener() {
                    @Override
                    public void onChoiceWeight(ChoiceWeightWindow choiceWeightWindow, int Weight) {
                        mCurrentWeight = Weight;
                        mWeightTextView.setText(mCurrentWeight + "kg");
                        PetController.getInstance().updatePetWeight(getLoginAccount(), mPetDetailBean.pet.id, mPetDetailBean.weight, mCurrentWeight, null);
                    }
                });
                mChoiceWeightWindow.show(mTitleBar, mCurrentWeight);
            }
        });

        mFoodLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // The food list is limited to the breed's raceId, and the pick comes back in
                // onActivityResult under REQUEST_CODE_CHOICE_FOOD.
                PetFoodListActivity.launchForChoice(getActivity(), mPetDetailBean.pet.breed.raceId,
                        REQUEST_CODE_CHOICE_FOOD);
            }
        });

        mDeletePetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Deleting needs confirmation; the progress dialog is shown with false, so the
                // user waits for the result.
                getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.pet_text_46),
                        PetStringUtil.getString(R.string.pet_text_596),
                        PetStringUtil.getString(R.string.pet_text_48),
                        null,
                        new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                PetController.getInstance().delPet(getLoginAccount(), mPetId, new Listener<Boolean>() {

                                    @Override
                                    public void onStart(Controller controller) {
                                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_800), false);
                                    }

                                    @Override
                                    public void onNext(Controller controller, Boolean result) {
                                        getDialogModule().dismissDialog();
                                        // The second activity is fetched before finish(), so on
                                        // success this screen and that activity both close.
                                        Activity activity = ActivitiesHelper.getInstance().getSecondActivity();
                                        finish();
                                        if (activity != null) {
                                            activity.finish();
                                        }
                                    }

                                    @Override
                                    public void onError(Controller controller, ClientException error) {
                                        // On failure the screen stays open and shows the error's
                                        // detail text.
                                        getDialogModule().dismissDialog();
                                        ToastUtils.show(getContext(), error.getDetail());
                                    }
                                });
                            }
                        });
            }
        });
    }

    /**
     * Limits the arrival day to the range from the birthday to the creation date; with birthday
     * 2020-1-5 and creation 2021-6-1, only days in that span can be picked, starting at the
     * current arrival day.
     */
    public void showChoiceGoHomeTimeWindow() {
        ChoiceDayWindow choiceDayWindow = new ChoiceDayWindow(EditPetInfoActivity.this, PetStringUtil.getString(R.string.pet_text_873));
        choiceDayWindow.setMinDate(mBirthYear, mBirthMonth, mBirthDay, PetStringUtil.getString(R.string.pet_text_76));
        choiceDayWindow.setMaxDate(mCreateYear, mCreateMonth, mCreateDay, PetStringUtil.getString(R.string.pet_text_164));
        choiceDayWindow.setOnChoiceDayListener(new ChoiceDayWindow.OnChoiceDayListener() {
            @Override
            public void onChoice(ChoiceDayWindow choiceDayWindow, int year, int month, int day) {
                updateGoHomeTime(year, month, day);
            }
        });
        choiceDayWindow.show(mTitleBar, mGoHomeYear, mGoHomeMonth, mGoHomeDay);
    }

    /**
     * Stores the birthday and sends it as year-month-day without zero padding, for example
     * 2020-3-7, and the text view shows the same string.
     */
    private void updateBirthDay(int year, int month, int day) {
        mBirthYear = year;
        mBirthMonth = month;
        mBirthDay = day;
        PetController.getInstance().updatePetBirthday(getLoginAccount(), mPetDetailBean.pet.id, mBirthYear + "-" + mBirthMonth + "-" + mBirthDay, null);
        mBirthdayTextView.setText(mBirthYear + "-" + mBirthMonth + "-" + mBirthDay);
        // compareDate is true only when the new birthday is strictly later than the arrival day;
        // then the arrival day is moved to the birthday, saved too, and a toast is shown. Example:
        // birthday 2021-5-10 with arrival 2021-5-3 gives arrival 2021-5-10, while equal dates
        // leave it alone.
        if (compareDate(mBirthYear, mBirthMonth, mBirthDay, mGoHomeYear, mGoHomeMonth, mGoHomeDay)) {
            updateGoHomeTime(year, month, day);
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1222));
        }
    }

    /**
     * Saves and shows the arrival day in the same unpadded year-month-day form; the stored parts
     * seed the next arrival picker and the next comparison in updateBirthDay.
     */
    private void updateGoHomeTime(int year, int month, int day) {
        mGoHomeYear = year;
        mGoHomeMonth = month;
        mGoHomeDay = day;
        PetController.getInstance().updateGoHomeTime(getLoginAccount(), mPetDetailBean.pet.id, mGoHomeYear + "-" + mGoHomeMonth + "-" + mGoHomeDay, null);
        mArriveDayTextView.setText(mGoHomeYear + "-" + mGoHomeMonth + "-" + mGoHomeDay);
    }

    /**
     * Compares the dates field by field and returns true only when the first is strictly later.
     * Example: (2021,5,10) against (2021,5,3) matches year and month, then 10 > 3 gives true;
     * (2021,4,30) against (2021,5,1) gives false at the month, and equal dates give false.
     */
    private boolean compareDate(int year1, int month1, int day1, int year2, int month2, int day2) {
        if (year1 > year2) {
            return true;
        } else if (year1 == year2) {
            if (month1 > month2) {
                return true;
            } else if (month1 == month2) {
                if (day1 > day2) {
                    return true;
                }
            }
        }
        return false;
    }

    private void refreshPetInfo(PetBean pet) {
        boolean refreshIcon = true;
        // Skips the image reload only when the same non-empty icon was loaded before; an empty
        // value is always handed to the view.
        if (!TextUtils.isEmpty(mLastLoadIcon) && pet != null && mLastLoadIcon.equals(pet.icon)) {
            refreshIcon = false;
        }
        if (refreshIcon) {
            mLastLoadIcon = pet.icon;
            String avatar = pet.icon;
            // Only values starting with "http" are turned into the 160 WebP URL; anything else,
            // such as a local path, is parsed as it stands.
            if (!TextUtils.isEmpty(avatar) && avatar.indexOf("http") == 0) {
                avatar = ImageDisplayer.getWebP160PicUrl(avatar);
            }
            mPetIcon.setImageURI(UriUtils.parseUri(avatar));
        }

        mNameTextView.setText(pet.name);

        // Gender 1 shows "GG"; any other value, 0 included, shows "MM".
        if (pet.gender == 1) {
            mGenderTextView.setText("GG");
        } else {
            mGenderTextView.setText("MM");
        }

        // A null breed leaves whatever breed text was shown before.
        if (pet.breed != null) {
            mBreedTextView.setText(pet.breed.name);
        }

        long temp;
        // With no birthday (0) the parts take today's date so the pickers open there, but the text
        // view is left untouched.
        if (pet.birthday != 0) {
            temp = pet.birthday;
        } else {
            temp = System.currentTimeMillis();
        }

        mBirthYear = TimeUtils.getYear(temp);
        mBirthMonth = TimeUtils.getMonth(temp);
        mBirthDay = TimeUtils.getDay(temp);

        if (pet.birthday != 0) {
            mBirthdayTextView.setText(mBirthYear + "-" + mBirthMonth + "-" + mBirthDay);
        }

        // Same rule as the birthday: 0 gives today's date in the parts and leaves the text as it
        // was.
        if (pet.goHomeTime != 0) {
            temp = pet.goHomeTime;
        } else {
            temp = System.currentTimeMillis();
        }

        mGoHomeYear = TimeUtils.getYear(temp);
        mGoHomeMonth = TimeUtils.getMonth(temp);
        mGoHomeDay = TimeUtils.getDay(temp);

        if (pet.goHomeTime != 0) {
            mArriveDayTextView.setText(mGoHomeYear + "-" + mGoHomeMonth + "-" + mGoHomeDay);
        }

        // The creation date is always shown, and its parts bound both date pickers.
        temp = pet.createTime;
        mCreateYear = TimeUtils.getYear(temp);
        mCreateMonth = TimeUtils.getMonth(temp);
        mCreateDay = TimeUtils.getDay(temp);

        mCreateTimeTextView.setText(mCreateYear + "-" + mCreateMonth + "-" + mCreateDay);

        // The weight comes from the detail bean, not from the pet; 0 leaves the text unchanged and
        // makes the weight picker open at 0.
        mCurrentWeight = mPetDetailBean.weight;
        if (mCurrentWeight != 0) {
            mWeightTextView.setText(mCurrentWeight + "kg");
        }

        // The mark shows only when the breed supports sterilization and pet.sterilization is 2;
        // every other case hides it.
        boolean showSterilization = false;
        if (pet.breed != null && pet.breed.hasSterilization()) {
            if (pet.sterilization == 2) {
                showSterilization = true;
            }
        }
        mSterilizationIcon.setVisibility(showSterilization ? View.VISIBLE : View.GONE);
    }


    /**
     * A null food shows the placeholder string instead of a name.
     */
    private void refreshPetFoodInfo(PetFoodBean food) {
        if (food == null) {
            mFoodTextView.setText(PetStringUtil.getString(R.string.pet_text_1400));
        } else {
            mFoodTextView.setText(food.name);
        }
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_448));
        mTitleBar.setRightViewIsGone();
        // The back arrow goes through onBackPressed so a setWeight launch still returns its
        // result.
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                onBackPressed();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountPetInfoChangeEvent event) {
        if (mPetDetailBean == null) {
            return;
        }
        for (PetBean pet : getLoginAccount().getPets()) {
            if (pet.id == mPetDetailBean.pet.id) {
                mPetDetailBean.pet = pet;
                refreshPetInfo(mPetDetailBean.pet);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountPetFoodChangeEvent event) {
        // Events for other pets are ignored; a match replaces the food and redraws its text.
        if (mPetDetailBean != null && event.petId == mPetDetailBean.pet.id) {
            mPetDetailBean.food = event.food;
            refreshPetFoodInfo(mPetDetailBean.food);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountPetWeightChangeEvent event) {
        // Stores the new weight in the bean, where onBackPressed checks it for the setWeight
        // result.
        if (mPetDetailBean != null && event.petId == mPetDetailBean.pet.id) {
            mPetDetailBean.weight = event.weight;
            refreshPetFoodInfo(mPetDetailBean.food);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled chooser changes nothing; both branches send
        // the current food along with the new pick, and the saved values come back through the
        // events.
        if (requestCode == REQUEST_CODE_CHOICE_BREED && resultCode == RESULT_OK) {
            PetBreedBean breedBean = (PetBreedBean) data.getSerializableExtra("result");
            PetController.getInstance().updatePetBreed(getLoginAccount(), mPetDetailBean.pet.id, mPetDetailBean.food, breedBean, null);
        } else if (requestCode == REQUEST_CODE_CHOICE_FOOD && resultCode == RESULT_OK) {
            PetFoodBean foodBean = (PetFoodBean) data.getSerializableExtra("result");
            PetController.getInstance().updatePetFood(getLoginAccount(), mPetDetailBean.pet.id, mPetDetailBean.food, foodBean, null);
        }
    }

    @Override
    public void onPickerImage(final Uri photoUri) {
        if (photoUri != null) {
            // Uploads the file at the Uri's path; a null Uri does nothing.
            UploadController.getInstance().uploadFile(getLoginAccount(), 1, 0, photoUri.getPath(), new Listener<UploadFileResultBean>() {
                @Override
                public void onStart(Controller controller) {
                    mLastController = controller;
                    // Dismissing this progress dialog cancels the upload held in mLastController.
                    getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_1116), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            cancelController(mLastController);
                        }
                    });
                }

                @Override
                public void onNext(Controller controller, UploadFileResultBean result) {
                    // Cleared before the dialog is dismissed, so the dismiss listener no longer
                    // holds the finished upload's controller.
                    mLastController = null;
                    getDialogModule().dismissDialog();
                    // The pet's icon is then updated with both the local path and the uploaded
                    // URL.
                    PetController.getInstance().updatePetIcon(getLoginAccount(), mPetDetailBean.pet.id, photoUri.getPath(), result.url, null);
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    mLastController = null;
                    getDialogModule().dismissDialog();
                    // Any upload error shows one fixed message rather than the error's detail.
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_375));
                }
            });
		}
	}

    @Override
    public void onBackPressed() {
        // For a setWeight launch, RESULT_OK is set only when the bean's weight is non-zero;
        // otherwise the caller gets no result set here.
        if (mSetWeightAction && mPetDetailBean.weight != 0) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }
}
