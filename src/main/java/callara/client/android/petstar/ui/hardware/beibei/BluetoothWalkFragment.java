/*
 * Shows one chosen pet's Bluetooth link state and keeps a scan running for the tracker addresses
 * of every listed pet that qualifies. The fragment arguments supply the pet list and the
 * preselected pet. choosePet redraws the header, works out the status text through setBluetoothUI,
 * and then restarts or stops the scan through beginBlueWalk. That same refresh runs again after
 * the enable-Bluetooth prompt returns, on adapter state broadcasts, after the settings switch
 * succeeds and on online-status events. onPostCreate registers both event buses and the state
 * receiver, and onRelease unregisters them.
 */
package callara.client.android.petstar.ui.hardware.beibei;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.HardwareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.hardware.DeviceBluetoothConnectedEvent;
import callara.client.android.library.events.hardware.DeviceBluetoothDisConnectEvent;
import callara.client.android.library.events.hardware.DeviceOnlineStatusEvent;
import callara.client.android.library.store.local.sharepre.utils.HardwarePreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.hardware.beibei.manager.HardwareManager;
import callara.client.android.petstar.ui.hardware.beibei.view.BlueToothWaveView;
import callara.client.android.petstar.ui.publicview.BlueWalkSettingPopWindow;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.BluetoothUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;
import yourpet.client.android.corelibrary.ImageDisplayer;

public class BluetoothWalkFragment extends PetstarFragment {
    /**
     * Request code for the enable-Bluetooth prompt; onActivityResult matches only this code and
     * then refreshes the chosen pet whatever the result code was.
     */
    public static final int BLUE_TOOTH_ENABLE_REQUEST = 1010;
    private LayoutInflater mInflater;
    private View mFragmentView;
    private SimpleDraweeView mPetIconStatusSd;
    private TextView mPetNameTv;
    private TextView mBluetoothConnectStautsTv;
    private BlueToothWaveView mBluetoothWaveView;
    private View mSettingLayout;
    private TextView mSettingTv;
    private View mSettingIcon;
    private View mOfflineView;
    /**
     * Pets from the "pets" argument; the list is final and refilled in place, and
     * DeviceOnlineStatusEvent updates the online status of its entries so that getBlueWalkMacs
     * filters on current values.
     */
    private final List<PetBean> mAllPetList = new ArrayList<>();
    private BlueWalkSettingPopWindow mBlueWalkSettingPopWindow;
    /**
     * Created once per fragment instance; registered on the activity in onPostCreate and
     * unregistered in onRelease.
     */
    private BlueReceive mBlueReceive = new BlueReceive();
    /**
     * Pet currently on screen, first taken from the "choose_pet" argument and then replaced by
     * each choosePet call; the popup callbacks, event handlers and receiver all read it.
     */
    private PetBean mChoosePet;
    public static BluetoothWalkFragment newInstance() {
        return new BluetoothWalkFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater = inflater;
        // Inflated with no parent and not attached; the framework attaches the returned view
        // itself.
        mFragmentView = mInflater.inflate(R.layout.fragment_bluetooth_walk, null, false);
        return mFragmentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initBundle must run first because it fills mChoosePet, and initView must run before
        // choosePet because choosePet writes into the views it looks up.
        initBundle();
        initView();
        // Without a "choose_pet" argument the header stays blank and no scan is started from here.
        if (mChoosePet != null) choosePet(mChoosePet);
    }

    private void initBundle() {
        // Clearing first stops a recreated view from adding the same argument pets a second time.
        mAllPetList.clear();
        Bundle bundle = getArguments();
        if (bundle != null) {
            List<PetBean> petBeanList = (List<PetBean>) bundle.getSerializable("pets");
            if (petBeanList != null) {
                mAllPetList.addAll(petBeanList);
            }
            mChoosePet = (PetBean) bundle.getSerializable("choose_pet");
        }
    }

    private void initView() {
        mPetIconStatusSd = (SimpleDraweeView) mFragmentView.findViewById(R.id.pet_icon_status_sd);
        mPetNameTv = (TextView) mFragmentView.findViewById(R.id.pet_name_tv);
        mBluetoothConnectStautsTv = (TextView) mFragmentView.findViewById(R.id.bluetooth_connect_status_tv);
        mBluetoothWaveView = (BlueToothWaveView) mFragmentView.findViewById(R.id.bluetooth_wave_view);
        mOfflineView = mFragmentView.findViewById(R.id.offline_view);
        mSettingIcon = mFragmentView.findViewById(R.id.setting_icon);
        mSettingTv = (TextView) mFragmentView.findViewById(R.id.setting_tv);
        mSettingLayout = mFragmentView.findViewById(R.id.setting_layout);
        mSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBluetoothSettingPop();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        PetstarApplication application = (PetstarApplication) PetstarApplication.app;
        // Opening this screen stops the application-wide fence beeping.
        application.stopBluetoothFenceBeepManager();
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        EventBusUtil.getInstance().getMessageEventBus().register(this);
        if (getActivity() != null)
            BluetoothUtils.askUserToEnableBluetoothForResult(getActivity(), BLUE_TOOTH_ENABLE_REQUEST);
        registerBlueReceive();
        // The popup opens by itself only until showBluetoothSettingPop has saved the shown flag as
        // true for this account.
        if (!HardwarePreferencesStore.getIsShowBlueSettingPop(getLoginAccount())) {
            showBluetoothSettingPop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    public void choosePet(PetBean pet) {
        mChoosePet = pet;
        // Stores this pet id per account as the last one chosen for Bluetooth walking.
        HardwarePreferencesStore.saveLastChoiceBlueWalkPet(getLoginAccount(), pet.id);
        String url = pet.icon;
        // Only URLs that begin with "http" are swapped for the WebP 160 variant; empty or local
        // values go to parseUri unchanged.
        if (!TextUtils.isEmpty(url) && url.indexOf("http") == 0) {
            url = ImageDisplayer.getWebP160PicUrl(url);
        }
        Uri uri = UriUtils.parseUri(url);
        mPetIconStatusSd.setImageURI(uri);
        mPetNameTv.setText(pet.name);
        ViewUtils.setRightDrawable(mPetNameTv, pet.isBoy() ? R.drawable.space_pet_sex_boy : R.drawable.space_pet_sex_girl);
        boolean isConnectDevice = false;
        // The connection is checked only while a scan is running and the pet has a MAC; in every
        // other case the not-connected text is shown.
        if (HardwareManager.getInstance().isBluetoothScanRunning() && pet.deviceInfo != null && !TextUtils.isEmpty(pet.deviceInfo.mac))
            isConnectDevice = HardwareManager.getInstance().isConnectedHardwareBluetooth(pet.deviceInfo.mac);
        setBluetoothUI(mChoosePet, isConnectDevice);
        // The scan list is rebuilt from every listed pet, not just this one, so choosing a pet
        // restarts scanning for all qualifying MACs.
        beginBlueWalk();
    }

    /**
     * The wave animation follows the adapter state. The enable flag is read for the given pet, but
     * the device online status is read from mChoosePet.
     */
    private void setBluetoothUI(PetBean pet, boolean isConnectDevice) {
        boolean isOn = false;
        if (BluetoothUtils.isBluetoothOn(getActivity())) {
            if (mBluetoothWaveView.isRunning() == false) {
                mBluetoothWaveView.start(true);
            }
            isOn = true;
        } else {
            if (mBluetoothWaveView.isRunning() == true) {
                mBluetoothWaveView.stop(false);
            }
            isOn = false;
        }
        // Example: Bluetooth on, walking enabled, status 1 and connected gives text 1012 with the
        // offline view hidden. If Bluetooth is off, text 1013 shows with the offline view,
        // whatever the other values are.
        if (isOn && HardwarePreferencesStore.getBlueWalkEnableByPetId(getLoginAccount(), pet.id)
                && mChoosePet.deviceInfo != null && mChoosePet.deviceInfo.onlineStatus == 1) {
            if (isConnectDevice) {
                mBluetoothConnectStautsTv.setText(PetStringUtil.getString(R.string.beibei_text_1012));
            } else {
                mBluetoothConnectStautsTv.setText(PetStringUtil.getString(R.string.beibei_text_1011));
            }
            mOfflineView.setVisibility(View.GONE);
        } else {
            mBluetoothConnectStautsTv.setText(PetStringUtil.getString(R.string.beibei_text_1013));
            mOfflineView.setVisibility(View.VISIBLE);
        }
    }

    //开始蓝牙散步
    private void beginBlueWalk() {
        // An empty list, from Bluetooth being off or no pet qualifying, stops any scan already
        // running.
        List<String> macs = getBlueWalkMacs();
        if (!macs.isEmpty()) {
            HardwareManager.getInstance().startScanBluetoothDevice(getContext(), macs);
        } else {
            HardwareManager.getInstance().stopScanBluetoothDevice();
        }
    }

    private List<String> getBlueWalkMacs() {
        List<String> choicePets = new ArrayList<>();
        for (PetBean pet : mAllPetList) {
            // A pet counts only if all four checks pass. Example: of three enabled pets, one with
            // status 0 and one with an empty MAC, only the third pet's MAC is returned.
            if (BluetoothUtils.isBluetoothOn(getActivity())
                    && HardwarePreferencesStore.getBlueWalkEnableByPetId(getLoginAccount(), pet.id)
                    && pet.deviceInfo != null && pet.deviceInfo.onlineStatus == 1
                    && !TextUtils.isEmpty(pet.deviceInfo.mac)) {
                choicePets.add(pet.deviceInfo.mac);
            }
        }
        return choicePets;
    }

    /**
     * true highlights the setting entry and disables the host title bar, while false restores
     * both; the casts require the host to be a HardwareWalkActivity.
     */
    private void setBluetoothSetting(boolean showPop) {
        if (showPop) {
            mSettingIcon.setBackgroundResource(R.drawable.walk_setting_press);
            mSettingTv.setTextColor(getResources().getColor(R.color.c5788ff));
            ((HardwareWalkActivity) getActivity()).disableTitleBar();
        } else {
            mSettingIcon.setBackgroundResource(R.drawable.selector_walk_setting);
            mSettingTv.setTextColor(getResources().getColor(R.color.c999999));
            ((HardwareWalkActivity) getActivity()).enableTitleBar();
        }
    }

    private void showBluetoothSettingPop() {
        // Any popup already showing is dismissed first; the popup object is reused, but its
        // callback is replaced on every show.
        dismissBluetoothSettingPop();
        setBluetoothSetting(true);
        if (mBlueWalkSettingPopWindow == null) {
            mBlueWalkSettingPopWindow = new BlueWalkSettingPopWindow(getActivity());
        }
        mBlueWalkSettingPopWindow.setCallback(new BlueWalkSettingPopWindow.BlueWalkSettingCallback() {
            @Override
            public void onBlueWalkCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A toggle that matches the stored flag for the chosen pet sends no request.
                if (HardwarePreferencesStore.getBlueWalkEnableByPetId(getLoginAccount(), mChoosePet.id) != isChecked) {
                    blueWalkChange(buttonView, isChecked);
                }
            }

            @Override
            public void switchToElectricFence(View v) {
                // Only the confirm button has a callback; cancel simply closes the dialog.
                getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.beibei_text_1004),
                        PetStringUtil.getString(R.string.sure), PetStringUtil.getString(R.string.cancel), new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                if (getActivity() != null) {
                                    dismissBluetoothSettingPop();
                                    // Scanning stops before the host switches mode, so it does not
                                    // carry on after this fragment is replaced.
                                    HardwareManager.getInstance().stopScanBluetoothDevice();
                                    ((HardwareWalkActivity) getActivity()).setCurrentMode(17);
                                    ((HardwareWalkActivity) getActivity()).switchToFragment();
                                }
                            }
                        }, null);
            }

            @Override
            public void onPopDismiss() {
                // Restores the setting entry style and re-enables the host title bar.
                setBluetoothSetting(false);
            }
        });
        // The popup opens with the stored enable flag for the chosen pet as its switch state.
        mBlueWalkSettingPopWindow.show(getRootView(), HardwarePreferencesStore.getBlueWalkEnableByPetId(getLoginAccount(), mChoosePet.id));
        // Marks the popup as seen for this account, which stops onPostCreate from opening it
        // again.
        HardwarePreferencesStore.saveIsShowBlueSettingPop(getLoginAccount(), true);
    }

    private void dismissBluetoothSettingPop() {
        if (mBlueWalkSettingPopWindow != null) {
            mBlueWalkSettingPopWindow.dismiss();
        }
    }

    /**
     * Sends a one-element id list for the chosen pet. On success choosePet runs again so the
     * status and scan reflect the change, and on error the switch flips back and the error detail
     * is toasted.
     */
    private void blueWalkChange(CompoundButton buttonView, boolean isChecked) {
        List<Long> ids = new ArrayList<Long>();
        ids.add(mChoosePet.id);
        if (isChecked) {
            HardwareController.getInstance().openBluetooth(getLoginAccount(), ids, new Listener<Boolean>() {
                @Override
                public void onStart(Controller controller) {
                    getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.dialog_waitting_3), false);
                }

                @Override
                public void onNext(Controller controller, Boolean result) {
                    getDialogModule().dismissDialog();
                    choosePet(mChoosePet);
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    getDialogModule().dismissDialog();
                    buttonView.setChecked(false);
                    ToastUtils.show(getActivity(), error.getDetail());
                }
            });
        } else {
            HardwareController.getInstance().closeBluetooth(getLoginAccount(), ids, new Listener<Boolean>() {
                @Override
                public void onStart(Controller controller) {
                    getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.dialog_waitting_3), false);
                }

                @Override
                public void onNext(Controller controller, Boolean result) {
                    getDialogModule().dismissDialog();
                    choosePet(mChoosePet);
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    getDialogModule().dismissDialog();
                    buttonView.setChecked(true);
                    ToastUtils.show(getActivity(), error.getDetail());
                }
            });
        }

    }

    @Override
    public void onDestroyView() {
        // Dismissed before teardown so the popup is not left showing over a destroyed view.
        dismissBluetoothSettingPop();
        super.onDestroyView();
    }

    public boolean onBackPressed() {
        // Back is consumed only while the popup is showing; otherwise it is left to the host.
        if (mBlueWalkSettingPopWindow != null && mBlueWalkSettingPopWindow.isShow()) {
            dismissBluetoothSettingPop();
            return true;
        }
        return false;
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Mirrors the registrations made in onPostCreate.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        EventBusUtil.getInstance().getMessageEventBus().unregister(this);
        unRegisrerBlueReceive();
    }

    /**
     * A disconnect for the chosen pet's MAC sets the not-connected state directly, without asking
     * HardwareManager again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeviceBluetoothDisConnectEvent event) {
        // Events for other devices, or when the chosen pet has no deviceInfo, are ignored.
        if (event != null && mChoosePet.deviceInfo != null && TextUtils.equals(mChoosePet.deviceInfo.mac, event.address)) {
            setBluetoothUI(mChoosePet, false);
        }
    }

    /**
     * A connect for the chosen pet's MAC sets the connected state directly; events for other MACs
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeviceBluetoothConnectedEvent event) {
        if (event != null && mChoosePet.deviceInfo != null && TextUtils.equals(mChoosePet.deviceInfo.mac, event.address)) {
            setBluetoothUI(mChoosePet, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeviceOnlineStatusEvent event) {
        LogUtils.e("wrh", "DeviceOnlineStatusEvent");
        // Stores the new status on the first matching pet, then stops. Status 1 on the chosen pet
        // runs a full choosePet, and status 1 on another pet only rescans to add its MAC. Any
        // other status on the chosen pet only redraws its status, and on another pet it just
        // updates the stored value.
        if (event != null && mAllPetList.size() > 0) {
            for (PetBean pet : mAllPetList) {
                if (event.receiveHardwareOnlineStatusResponseBody.petId == pet.id && pet.deviceInfo != null) {
                    pet.deviceInfo.onlineStatus = event.receiveHardwareOnlineStatusResponseBody.onlineStatus;
                    if (pet.deviceInfo.onlineStatus == 1) {
                        if (mChoosePet.id == pet.id) {
                            choosePet(pet);
                        } else {
                            beginBlueWalk();
                        }
                    } else {
                        if (mChoosePet.id == pet.id) {
                            boolean isConnectDevice = false;
                            if (HardwareManager.getInstance().isBluetoothScanRunning() && !TextUtils.isEmpty(pet.deviceInfo.mac))
                                isConnectDevice = HardwareManager.getInstance().isConnectedHardwareBluetooth(pet.deviceInfo.mac);
                            setBluetoothUI(pet, isConnectDevice);
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BLUE_TOOTH_ENABLE_REQUEST) {
            // Any result code refreshes, because choosePet reads the adapter state itself.
            choosePet(mChoosePet);
        }
    }

    private void registerBlueReceive() {
        IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered on the activity, so unregistering must also go through getActivity.
        getActivity().registerReceiver(mBlueReceive, intentFilter);
    }

    private void unRegisrerBlueReceive() {
        if (mBlueReceive != null && getActivity() != null) {
            // unregisterReceiver throws if the receiver is not registered; that exception is
            // swallowed here.
            try {
                getActivity().unregisterReceiver(mBlueReceive);
            } catch (Exception e) {
            }
        }
    }

    private class BlueReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every adapter state change, including intermediate ones, refreshes the chosen pet.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                choosePet(mChoosePet);
            }
        }
    }

}
