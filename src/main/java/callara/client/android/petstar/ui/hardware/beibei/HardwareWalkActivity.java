/*
 * Runs a pet walk screen in one of two modes, an electric-fence map fragment or a Bluetooth walk
 * fragment, picked from an intent extra that falls back to fence mode for any unknown value. Pets
 * come from the intent or, when none are passed, from a HardwareController request in onCheckData
 * that keeps only pets with a device whose onlineStatus is not 3. Once pets are known,
 * switchToFragment picks the pet last saved for the current mode, shows its icon and attaches that
 * mode's fragment. A drop-down grid lets the user change pets, and each choice is forwarded to the
 * active fragment. The title bar either closes the walk after a confirmation, stopping walk and
 * scan, or sends it to the background, where BeiBeiHardwareService is started if a walk or scan is
 * still running.
 */
package callara.client.android.petstar.ui.hardware.beibei;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetListBean;
import callara.client.android.library.controller.HardwareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.HardwareStatistics;
import callara.client.android.library.store.local.sharepre.utils.HardwarePreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.service.BeiBeiHardwareService;
import callara.client.android.petstar.ui.hardware.beibei.manager.HardwareManager;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.BluetoothUtils;
import callara.client.android.utils.DeviceUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import yourpet.client.android.corelibrary.ImageDisplayer;

/**
 * The title bar, the pet picker and whichever fragment is attached all work from mAllPetList,
 * mChoosePet and currentMode. Switching to fence mode removes any Bluetooth fragment, while
 * switching to Bluetooth mode only shows its own container and leaves any fence fragment attached.
 */
@TargetApi(18)
public class HardwareWalkActivity extends PetstarActivity {

    /**
     * 宠物列表
     */
    public static final String PETS = "pets";
    /**
     * 跳转模式
     */
    public static final String KEY_MODE = "mode";

    /**
     * 电子围栏
     */
    public static final int MODE_ELECTRIC_FENCE = 17;

    /**
     * 蓝牙牵伴
     */
    public static final int MODE_BLUE_WALK = 34;

    /**
     * 宠物选择器传入参数
     */
    public static final String CHOOSE_PET = "choose_pet";

    /**
     * Null until Bluetooth mode is shown, and reset to null when the fence fragment takes over, so
     * a later switch creates a new one.
     */
    private BluetoothWalkFragment mBluetoothWalkFragment;
    /**
     * Holds the Bluetooth fragment, separate from walk_content. It is visible in Bluetooth mode
     * and gone in fence mode.
     */
    private View mBluetoothWalkFragmentContent;
    /**
     * Drop-down that holds the pet grid. closeWalkActivity and backgroundWalkActivity check
     * whether it is GONE to decide whether the list is open.
     */
    private View mChoosePetLayout;

    /**
     * Shows the chosen pet's icon. Tapping it toggles the pet list only when more than one pet is
     * known.
     */
    private SimpleDraweeView mPetIconSd;
    private GridView mRecyclerView;
    private PetsRecyclerAdapter mPetsRecyclerAdapter;
    /**
     * Dimming layer shown together with the pet list; tapping it hides the list.
     */
    private View mBackgroundView;

    /**
     * Null until refreshInitData runs. New fragments receive it as the CHOOSE_PET argument.
     */
    private PetBean mChoosePet;
    /** 所有宠物列表 */
    private final List<PetBean> mAllPetList = new ArrayList<>();
    /** 当前模式 */
    private int currentMode;
    /**
     * Created at most once, on the first switch to fence mode, and never cleared here.
     */
    private ElectricFenceAMapFragment mElectricFenceAMapFragment;

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, because Android requires a
     * new task to start an activity from such a context. The list must be Serializable at runtime,
     * as ArrayList is, or the cast throws.
     */
    public static void launch(Context context, List<PetBean> pets) {
        if (context != null) {
            Intent intent = new Intent(context, HardwareWalkActivity.class);
            intent.putExtra(PETS, (Serializable) pets);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Passes no pets, so onCheckData fetches them, and no mode, so fence mode is used.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, HardwareWalkActivity.class);
            activity.startActivity(intent);
        }
    }

    public static void launch(Activity activity, List<PetBean> pets) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, HardwareWalkActivity.class)
                    .putExtra(PETS, (Serializable) pets));
        }
    }

    /**
     * Passes a mode but no pets. onCreate turns any value other than the two mode constants into
     * MODE_ELECTRIC_FENCE.
     */
    public static void launch(Activity activity, int module) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, HardwareWalkActivity.class)
                    .putExtra(KEY_MODE, module)
            );
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops any running background service on entry. goToBackground starts it again when
        // leaving while a walk or scan is running.
        stopService(new Intent(this, BeiBeiHardwareService.class));
        mAllPetList.clear();
        // Unchecked cast. A missing extra gives null and leaves the list empty, which later
        // triggers the fetch in onCheckData.
        List<PetBean> petList = (List<PetBean>) getIntent().getSerializableExtra(PETS);
        if (petList != null && !petList.isEmpty()) {
            mAllPetList.addAll(petList);
        }
        // A missing extra falls back to fence mode, and so does a value such as 5 that matches
        // neither constant.
        currentMode = getIntent().getIntExtra(KEY_MODE, MODE_ELECTRIC_FENCE);
        if (currentMode != MODE_BLUE_WALK && currentMode != MODE_ELECTRIC_FENCE) {
            currentMode = MODE_ELECTRIC_FENCE;
        }
        // The layout must be set before initTitleBar and initView look up their views.
        // initTitleBar reads mAllPetList to decide whether the icon is tappable, so the list is
        // filled first.
        setContentView(R.layout.activity_walks_pet);
        initTitleBar();
        initView();
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // Attaches a fragment here only when pets came through the intent. Otherwise the fetch
        // callback in onCheckData calls switchToFragment once pets arrive.
        if (!mAllPetList.isEmpty()) {
            switchToFragment();
        }
    }

    /**
     * Picks the pet before creating the fragment so the fragment gets mChoosePet in its arguments.
     * The choosePet call inside refreshInitData skips the fragment call while the fragment is
     * still null.
     */
    public void switchToFragment() {
        refreshInitData();

        if (currentMode == MODE_ELECTRIC_FENCE) {
            // 电子围栏
            switchToElectricFenceFragment();
        } else {
            // 蓝牙牵伴
            switchToBlueWalkFragment();
        }
    }

    /**
     * Changes only the field; no fragment is swapped until switchToFragment runs.
     */
    public void setCurrentMode(int mode) {
        currentMode = mode;
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // Fetches only when no pets were passed in. Any earlier request is cancelled first, so at
        // most one is tracked.
        if (mAllPetList.isEmpty()) {
            cancelController(mLastGetDevicePetList);
            mLastGetDevicePetList = HardwareController.getInstance().getDevicePetList(
                    getLoginAccount(), new Listener<PetListBean>() {
                        @Override
                        public void onStart(Controller controller) {
                            // Dismissing the progress dialog while the request is still pending,
                            // with the field non-null, cancels it and closes the screen. onNext
                            // and onError clear the field before dismissing, so a normal finish
                            // leaves the activity open.
                            getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_937),
                                    new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            if (mLastGetDevicePetList != null) {
                                                cancelController(mLastGetDevicePetList);
                                                getActivity().finish();
                                            }
                                        }
                                    });
                        }

                        @Override
                        public void onNext(Controller controller, PetListBean result) {
                            mLastGetDevicePetList = null;
                            getDialogModule().dismissDialog();
                            // Relies on result.pets being non-null whenever the result is
                            // non-null.
                            if (result != null && !result.pets.isEmpty()) {
                                // 只保留有设备且设备状态不为 3 的宠物
                                List<PetBean> pets = new ArrayList<>();
                                for (PetBean petBean : result.pets) {
                                    // For example, a pet with onlineStatus 1, one with status 3
                                    // and one with no deviceInfo leave only the first pet.
                                    if (petBean.deviceInfo != null && petBean.deviceInfo.onlineStatus != 3) {
                                        pets.add(petBean);
                                    }
                                }

                                // If every pet is filtered out, the list stays empty and
                                // switchToFragment attaches nothing.
                                mAllPetList.addAll(pets);
                                // Recomputes the grid size now that the count is known, because
                                // initView ran it while the list was still empty.
                                setPetListLayoutParam();
                                switchToFragment();
                            } else {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1289), 1);
                                getActivity().finish();
                            }
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            mLastGetDevicePetList = null;
                            getDialogModule().dismissDialog();
                            ToastUtils.show(getContext(), error.getDetail());
                            // Closes the screen only when there are no pets to show.
                            if (mAllPetList.isEmpty()) {
                                getActivity().finish();
                            }
                        }
                    });
        }
    }


    /**
     * Sizes the grid at 72dp per pet, capped at the screen width, with at most four columns. For
     * example, 6 pets need 432dp, which is capped to the screen width, and that width is split
     * into 4 equal columns. With no pets the column width is set to 0 instead of dividing by zero.
     */
    private void setPetListLayoutParam() {
        int gridLayoutWidth = Math.min(ScreenUtils.dp2px(getContext(), 72 * mAllPetList.size()), ScreenUtils.getScreenWidth(getContext()));
        ViewGroup.LayoutParams layoutParams = mRecyclerView.getLayoutParams();
        layoutParams.width = gridLayoutWidth;
        mRecyclerView.setLayoutParams(layoutParams);
        int columnNum = mAllPetList.size() > 4 ? 4 : mAllPetList.size();
        mRecyclerView.setColumnWidth(columnNum > 0 ? gridLayoutWidth / columnNum : 0);

        // The choice hint and the tap listener are set up only for two or more pets, since with
        // one pet there is nothing to choose.
        if (mAllPetList.size() <= 1) {
            findViewById(R.id.choice_pet_point).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.choice_pet_point).setVisibility(View.VISIBLE);
            mPetIconSd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switchPetsListShown();
                    HardwareStatistics.addStatisticEvent(31007002);
                }
            });
        }
    }

    /**
     * Must run after setContentView. setPetListLayoutParam needs mRecyclerView and runs here
     * before the adapter is attached.
     */
    private void initView() {
        mBluetoothWalkFragmentContent = findViewById(R.id.bluetooth_content);
        mChoosePetLayout = findViewById(R.id.pets_recycler_view_layout);
        mPetIconSd = (SimpleDraweeView) findViewById(R.id.pet_icon_sd);
        mBackgroundView = findViewById(R.id.background_layout);
        mBackgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePetsList();
            }
        });
        mRecyclerView = (GridView) findViewById(R.id.pets_recycler_view);
        setPetListLayoutParam();
        mRecyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's getItem returns PetBean, so this cast holds.
                PetBean petBean = (PetBean) parent.getAdapter().getItem(position);
                if (petBean != null) {
                    choosePet(petBean);
                }
            }
        });
        mPetsRecyclerAdapter = new PetsRecyclerAdapter();
        mRecyclerView.setAdapter(mPetsRecyclerAdapter);

    }

    /**
     * Each mode keeps its own saved pet id. If no pet matches, including when nothing was saved,
     * the first pet is used. mChoosePet is not cleared first, so on a later call an earlier
     * selection stays when the saved id matches no pet.
     */
    private void refreshInitData() {
        if (!mAllPetList.isEmpty()) {
            long lastPetChoice;

            if (currentMode == MODE_ELECTRIC_FENCE) {
                lastPetChoice = HardwarePreferencesStore.getLastChoiceWalkPet(getLoginAccount());
            } else {
                lastPetChoice = HardwarePreferencesStore.getLastChoiceBlueWalkPet(getLoginAccount());
            }
            for (PetBean petBean : mAllPetList) {
                if (petBean.id == lastPetChoice) {
                    mChoosePet = petBean;
                    break;
                }
            }
            if (mChoosePet == null) {
                mChoosePet = mAllPetList.get(0);
            }

            choosePet(mChoosePet);
        }
    }

    /**
     * Updates the header icon, closes the list and forwards the pet to the current mode's fragment
     * if that fragment exists yet.
     */
    private void choosePet(PetBean petBean) {
        mChoosePet = petBean;

        String iconUrl = petBean.icon;
        // Only values starting with "http", which includes https, are turned into the 160px WebP
        // URL. Other values, such as local paths, are used as they are.
        if (!TextUtils.isEmpty(iconUrl) && iconUrl.indexOf("http") == 0) {
            iconUrl = ImageDisplayer.getWebP160PicUrl(iconUrl);
        }
        mPetIconSd.setImageURI(UriUtils.parseUri(iconUrl));
        hidePetsList();

        if (currentMode == MODE_ELECTRIC_FENCE) {
            // 电子围栏选择宠物
            if(mElectricFenceAMapFragment != null) {
                mElectricFenceAMapFragment.choosePet(petBean);
            }
        } else {
            if(mBluetoothWalkFragment != null) {
                mBluetoothWalkFragment.choosePet(petBean);
            }
        }
    }

    /**
     * Shows a one-button notice when the chosen pet's device status is anything but 1. It needs
     * mChoosePet and its deviceInfo to be non-null.
     */
    private void showNotConnectDialog() {
        if (mChoosePet.deviceInfo.onlineStatus != 1) {
            getDialogModule().showOneButtonDialog(null, PetStringUtil.getString(R.string.beibei_text_1001), PetStringUtil.getString(R.string.beibei_text_1002),
                    new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        }
                    });
        }
    }

    /**
     * Remembers whether the list is shown, for the toggle; showPetsList and hidePetsList keep it
     * in step.
     */
    private boolean isPetsListShow = false;

    private void switchPetsListShown() {
        if (!isPetsListShow) {
            showPetsList();
        } else {
            hidePetsList();
        }
    }

    private void showPetsList() {
        isPetsListShow = true;
        // Slides the list down to a fixed offset, 421dp in full-screen mode and 396dp otherwise.
        // The list is made visible only when the animation starts.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mChoosePetLayout, "translationY", ScreenUtils.dp2px(getContext(), Helper.isFullScreen() ? 421.0F : 396.0F));
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mChoosePetLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
        mBackgroundView.setVisibility(View.VISIBLE);
        // Refreshes the rows so the highlight follows the current mChoosePet.
        mPetsRecyclerAdapter.notifyDataSetChanged();
    }

    private void hidePetsList() {
        isPetsListShow = false;

        mTitleBar.setTitleViewIsGone();

        // Slides the list up by 421dp. It becomes GONE only when the animation ends, so
        // closeWalkActivity called mid-animation still treats the list as open.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mChoosePetLayout, "translationY", -ScreenUtils.dp2px(getContext(), 421.0F));
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mChoosePetLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
        mBackgroundView.setVisibility(View.GONE);
    }

    /**
     * Pending pet-list request. It is set when the request is made and cleared in onNext and
     * onError, and the progress dialog's dismiss listener relies on that.
     */
    private Controller mLastGetDevicePetList;

    /**
     * Removes any Bluetooth fragment and hides its container, then adds the fence fragment into
     * walk_content only once; later calls keep the existing fragment. commitAllowingStateLoss lets
     * this run from the async fetch callback even after the activity's state has been saved.
     */
    private void switchToElectricFenceFragment() {
        if (mBluetoothWalkFragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(mBluetoothWalkFragment)
                    .commitAllowingStateLoss();
            mBluetoothWalkFragment = null;
        }
        mBluetoothWalkFragmentContent.setVisibility(View.GONE);

        if (mElectricFenceAMapFragment == null) {
            mElectricFenceAMapFragment = ElectricFenceAMapFragment.newInstance();
            Bundle bundle = new Bundle();
            // mChoosePet was set by refreshInitData in switchToFragment just before this runs.
            bundle.putSerializable(PETS, (Serializable) mAllPetList);
            bundle.putSerializable(CHOOSE_PET, mChoosePet);
            mElectricFenceAMapFragment.setArguments(bundle);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.walk_content, mElectricFenceAMapFragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Shows the Bluetooth container over the walk content and creates its fragment only once. Any
     * fence fragment stays attached.
     */
    private void switchToBlueWalkFragment() {
        mBluetoothWalkFragmentContent.setVisibility(View.VISIBLE);
        if (mBluetoothWalkFragment == null) {
            mBluetoothWalkFragment = BluetoothWalkFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putSerializable(PETS, (Serializable) mAllPetList);
            bundle.putSerializable(CHOOSE_PET, mChoosePet);
            mBluetoothWalkFragment.setArguments(bundle);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.bluetooth_content, mBluetoothWalkFragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        // The back press goes to the fragment of the current mode; the screen asks to close when
        // that fragment is missing or does not consume it.
        boolean handled = currentMode == MODE_ELECTRIC_FENCE
                ? mElectricFenceAMapFragment != null && mElectricFenceAMapFragment.onBackPressed()
                : mBluetoothWalkFragment != null && mBluetoothWalkFragment.onBackPressed();
        if (!handled) {
            closeWalkActivity();
        }
    }

    private TitleBar mTitleBar;

    /**
     * The left button asks to close the walk, the right one sends it to the background, and each
     * records a statistics event.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftView(PetStringUtil.getString(R.string.pet_text_492));
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_723));

        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                closeWalkActivity();
                HardwareStatistics.addStatisticEvent(31007005);
            }
        });

        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                backgroundWalkActivity();
                HardwareStatistics.addStatisticEvent(31007004);
            }
        });

        // Same icon wiring as setPetListLayoutParam. At this point it reflects only pets passed
        // through the intent.
        mPetIconSd = (SimpleDraweeView) findViewById(R.id.pet_icon_sd);
        if (mAllPetList.size() <= 1) {
            findViewById(R.id.choice_pet_point).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.choice_pet_point).setVisibility(View.VISIBLE);
            mPetIconSd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switchPetsListShown();
                    HardwareStatistics.addStatisticEvent(31007002);
                }
            });
        }
    }

    /**
     * Sets both title button texts to the c80ffffff colour, and enableTitleBar puts back ffffff.
     * Only the colour changes; the click listeners stay active.
     */
    public void disableTitleBar() {
        mTitleBar.setLeftViewTextColor(getResources().getColor(R.color.c80ffffff));
        mTitleBar.setRightViewTextColor(getResources().getColor(R.color.c80ffffff));
    }

    public void enableTitleBar() {
        mTitleBar.setLeftViewTextColor(getResources().getColor(R.color.ffffff));
        mTitleBar.setRightViewTextColor(getResources().getColor(R.color.ffffff));
    }


    /**
     * Does nothing while the pet list is open or still animating closed. Confirming stops the walk
     * and the Bluetooth scan, finishes the activity and stops the background service. The second
     * button has no callback.
     */
    private void closeWalkActivity() {
        if (mChoosePetLayout.getVisibility() == View.GONE) {
            String content;
            if (currentMode == MODE_ELECTRIC_FENCE) {
                content = PetStringUtil.getString(R.string.beibei_text_1000);
            } else {
                content = PetStringUtil.getString(R.string.beibei_text_1005);
            }

            getDialogModule().showTwoButtonDialog(content,
                    PetStringUtil.getString(R.string.pet_text_1141),
                    PetStringUtil.getString(R.string.pet_text_732),
                    new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            HardwareManager.getInstance().stopWalk();
                            HardwareManager.getInstance().stopScanBluetoothDevice();
                            getActivity().finish();
                            getActivity().stopService(new Intent(getActivity(), BeiBeiHardwareService.class));
                        }
                    }, null);
        }
    }

    private void backgroundWalkActivity() {
        // While the list is open, the first tap only closes it.
        if (mChoosePetLayout.getVisibility() != View.GONE) {
            hidePetsList();
            return;
        }

        // Fence mode needs GPS and Bluetooth mode needs Bluetooth before going to the background.
        // When it is off, the user is sent to turn it on and must tap again.
        if (currentMode == MODE_ELECTRIC_FENCE) {
            if (!DeviceUtils.isOpenGPS(getActivity())) {
                getDialogModule().showTwoButtonDialog(null,
                        PetStringUtil.getString(R.string.pet_text_502),
                        PetStringUtil.getString(R.string.pet_text_397),
                        PetStringUtil.getString(R.string.pet_text_802),
                        false, new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // If no activity can handle the GPS settings intent, the dialog is
                                // closed and a toast is shown instead.
                                Intent GPSIntent = IntentUtils.openGPS();
                                if (IntentUtils.isIntentAvailable(getContext(), GPSIntent)) {
                                    startActivity(GPSIntent);
                                } else {
                                    getDialogModule().dismissDialog();
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1254), 1);
                                }
                            }
                        }, null);
            } else {
                goToBackground();
            }
        } else {
            if (!BluetoothUtils.isBluetoothOn(getActivity())) {
                // The result of this request reaches the Bluetooth fragment through
                // onActivityResult below.
                BluetoothUtils.askUserToEnableBluetoothForResult(getActivity(), BluetoothWalkFragment.BLUE_TOOTH_ENABLE_REQUEST);
            } else {
                goToBackground();
            }
        }
    }

    private void goToBackground() {
        // When the second activity tracked by ActivitiesHelper is HardwareMainActivity, it is
        // finished along with this one.
        Activity hardwareActivity = ActivitiesHelper.getInstance().getSecondActivity();
        if (hardwareActivity instanceof HardwareMainActivity) {
            getActivity().finish();
            hardwareActivity.finish();
        } else {
            getActivity().finish();
        }
        // Starts the service that onCreate stopped, but only if a walk or scan is still running.
        if(HardwareManager.getInstance().isWalkRunning() || HardwareManager.getInstance().isBluetoothScanRunning()) {
            getActivity().startService(new Intent(getActivity(), BeiBeiHardwareService.class));
        }
    }

    /**
     * Results go only to the Bluetooth fragment, and in fence mode they are dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mBluetoothWalkFragment != null) {
            mBluetoothWalkFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reads mAllPetList and mChoosePet directly, so notifyDataSetChanged is needed after either
     * changes.
     */
    private class PetsRecyclerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mAllPetList.size();
        }

        @Override
        public PetBean getItem(int position) {
            return mAllPetList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable when the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PetViewHolder holder;
            // Holder pattern: a row's views are looked up once when it is inflated, then reused
            // through the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_public_share_pet_list_item, parent, false);
                holder = new PetViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (PetViewHolder) convertView.getTag();
            }

            PetBean petBean = mAllPetList.get(position);
            String iconUrl = petBean.icon;
            if (!TextUtils.isEmpty(iconUrl) && iconUrl.indexOf("http") == 0) {
                iconUrl = ImageDisplayer.getWebP160PicUrl(iconUrl);
            }

            ArrayList<Drawable> roundParamsOverlay = new ArrayList<>();
            // The pet whose id matches the chosen one gets an overlay drawable and the select
            // mark; the others get no overlay.
            if (mChoosePet != null && mChoosePet.id == petBean.id) {
                roundParamsOverlay.add(getResources().getDrawable(R.drawable.cc507daf));
                holder.selectView.setVisibility(View.VISIBLE);
            } else {
                holder.selectView.setVisibility(View.GONE);
            }

            // A new hierarchy is built on every bind, so a recycled row does not keep the previous
            // row's overlay.
            GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder.newInstance(getResources()).setOverlays(roundParamsOverlay).build();
            hierarchy.setRoundingParams(RoundingParams.asCircle());
            holder.icon.setHierarchy(hierarchy);

            holder.icon.setImageURI(UriUtils.parseUri(iconUrl));
            holder.name.setText(petBean.name);
            return convertView;
        }
    }

    private class PetViewHolder {
        public SimpleDraweeView icon;
        public TextView name;
        public ImageView selectView;

        public PetViewHolder(View view) {
            icon = (SimpleDraweeView) view.findViewById(R.id.icon);
            name = (TextView) view.findViewById(R.id.name);
            selectView = (ImageView) view.findViewById(R.id.pet_select);
        }
    }

}
