/*
 * Scans for Bluetooth LE devices with the BluetoothAdapter startLeScan API and reports each device
 * whose name starts with "bowl", in any case, to a listener once per task. An atomic status
 * records stopped, scanning or destroyed. startLeScan does nothing while scanning or when the
 * adapter is missing or off. release stops the scan and clears both the listener and the manager,
 * after which startLeScan returns early because the manager is null.
 */
package callara.client.android.petstar.ui.hardware.bowl;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import callara.client.android.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class DeviceScanTask {

    protected BluetoothManager mBluetoothManager;
    private Context mContext;
    private DeviceDiscoverListener mDeviceDiscoverListener;
    /**
     * Devices are kept for the life of the task and are not cleared on stop, so restarting a scan
     * does not report the same device again.
     */
    private List<BluetoothDevice> mBowlDeviceList = new ArrayList<>();

    private final AtomicInteger bleWorkStatus = new AtomicInteger(0);
    public static int BLE_WORK_STATUS_STOP = 0;
    public static int BLE_WORK_STATUS_SCANING = 1;
    public static int BLE_WORK_STATUS_DESTORYED = 2;


    public DeviceScanTask(Context context, DeviceDiscoverListener listener) {
        mContext = context;
        mDeviceDiscoverListener = listener;
        mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
    }

    public void startLeScan() {
        // A second start while the status is scanning is ignored.
        if (mBluetoothManager == null || bleWorkStatus.get() == BLE_WORK_STATUS_SCANING) {
            return;
        }
        BluetoothAdapter mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (null == mBluetoothAdapter || !mBluetoothAdapter.isEnabled()) {
            return;
        }
        // Stopping first clears any scan already registered with this callback before a new one
        // begins.
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        mBluetoothAdapter.startLeScan(mLeScanCallback);
        // The status only changes once the scan has actually started. An absent or disabled
        // adapter returns earlier and leaves the status as it was.
        bleWorkStatus.set(BLE_WORK_STATUS_SCANING);
    }

    public void stopLeScan() {
        // The status becomes stopped even when no adapter is available to stop.
        bleWorkStatus.set(BLE_WORK_STATUS_STOP);
        if (mBluetoothManager == null) {
            return;
        }
        BluetoothAdapter mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (null == mBluetoothAdapter || !mBluetoothAdapter.isEnabled()) {
            return;
        }

        mBluetoothAdapter.stopLeScan(mLeScanCallback);
    }

    // Reports each newly seen device whose name starts with "bowl"
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
            if (bluetoothDevice != null && !TextUtils.isEmpty(bluetoothDevice.getName()) && bluetoothDevice.getName().toLowerCase().startsWith("bowl")) {
                LogUtils.e("startScan ", " address : " + bluetoothDevice.getAddress() + " name : " + bluetoothDevice.getName());
                // BluetoothDevice equality compares hardware addresses, so a device seen again
                // under the same address is not added or reported twice.
                if (!mBowlDeviceList.contains(bluetoothDevice)) {
                    LogUtils.e("startScan add device ");
                    mBowlDeviceList.add(bluetoothDevice);
                    if (mDeviceDiscoverListener != null) {
                        mDeviceDiscoverListener.newDeviceFind(bluetoothDevice);
                    }
                }
            }
        }
    };

    public void release() {
        stopLeScan();
        mDeviceDiscoverListener = null;
        mBluetoothManager = null;
        bleWorkStatus.set(BLE_WORK_STATUS_DESTORYED);
    }

    public int getBleWorkStatus() {
        return bleWorkStatus.get();
    }

    /**
     * Overwrites the status without any check. Setting it to scanning makes startLeScan return
     * early without starting a scan.
     */
    public void setBleWorkStatus(int workStatus) {
        bleWorkStatus.set(workStatus);
    }

    public interface DeviceDiscoverListener {
        void newDeviceFind(BluetoothDevice newBluetoothDevice);
    }
}
