/*
 * Singleton that keeps low-energy links to the walked collars and follows the phone's location for
 * the fence walk. startScanBluetoothDevice stores the wanted MACs and starts a scan.
 * mLeScanCallback opens a GATT connection to each wanted device it sees, and mGattCallback tracks
 * connects and disconnects and posts the matching events on the common event bus. startWalk
 * registers mLocationListener, which passes each fix to the current OnWalkLocationListener. All
 * shared state is guarded by the instance monitor, because the callbacks arrive on other threads
 * than the callers.
 */
package callara.client.android.petstar.ui.hardware.beibei.manager;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import callara.client.android.utils.BluetoothUtils;
import callara.client.android.library.events.hardware.DeviceBluetoothConnectedEvent;
import callara.client.android.library.events.hardware.DeviceBluetoothDisConnectEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import yourpet.client.android.corelibrary.EventBusUtil;

/**
 * 贝贝(智能项圈)管理: the Bluetooth walk keeps a low-energy scan running for the collars of the
 * walked pets, connects to each one found and reports every connect and disconnect (a disconnect
 * means the pet left the phone's Bluetooth range); the electric-fence walk follows the phone's
 * location, which is the centre of the pets' fence, and hands each fix to its listener.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
@SuppressLint("MissingPermission")
public class HardwareManager {
    /**
     * Created lazily under the class lock by getInstance, so concurrent first calls still share
     * one instance.
     */
    private static HardwareManager sInstance;

    /**
     * Application context, kept so the scan callback can open GATT connections without holding on
     * to an Activity.
     */
    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    private boolean mBluetoothScanRunning;
    /** MACs (upper case) of the collars to keep connected. */
    private final Set<String> mScanMacs = new HashSet<>();
    /**
     * One GATT per wanted MAC, stored as soon as connectGatt is called, so repeated scan results
     * for a collar that is still connecting open no second connection.
     */
    private final Map<String, BluetoothGatt> mGatts = new HashMap<>();
    /**
     * MACs whose GATT has reported STATE_CONNECTED; always a subset of the keys of mGatts.
     */
    private final Set<String> mConnectedMacs = new HashSet<>();

    private LocationManager mLocationManager;
    private boolean mWalkRunning;
    private OnWalkLocationListener mWalkLocationListener;

    public static synchronized HardwareManager getInstance() {
        if (sInstance == null) {
            sInstance = new HardwareManager();
        }
        return sInstance;
    }

    private HardwareManager() {
    }

    /**
     * Starts (or restarts with a new set) the scan for the given collars. Connections to collars
     * no longer in the set are closed. Nothing starts while Bluetooth is off.
     */
    public synchronized void startScanBluetoothDevice(Context context, List<String> macs) {
        mContext = context.getApplicationContext();
        Set<String> wanted = new HashSet<>();
        for (String mac : macs) {
            // Upper-cased so the set matches the upper-cased device.getAddress() used everywhere
            // else; "aa:bb:…" and "AA:BB:…" count as one collar.
            wanted.add(mac.toUpperCase());
        }
        // Iterates over a copy because closeGatt removes entries from mGatts. Since closeGatt
        // drops the MAC from both mGatts and mConnectedMacs first, the later STATE_DISCONNECTED of
        // such a link posts no disconnect event.
        for (String mac : new ArrayList<>(mGatts.keySet())) {
            if (!wanted.contains(mac)) {
                closeGatt(mac);
            }
        }
        mScanMacs.clear();
        mScanMacs.addAll(wanted);
        mBluetoothAdapter = BluetoothUtils.getBluetoothAdapter(mContext);
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            mBluetoothScanRunning = false;
            return;
        }
        // Stopping first means a scan already running under the same callback is restarted rather
        // than started a second time.
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        mBluetoothAdapter.startLeScan(mLeScanCallback);
        mBluetoothScanRunning = true;
    }

    public synchronized void stopScanBluetoothDevice() {
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        mBluetoothScanRunning = false;
        mScanMacs.clear();
        for (String mac : new ArrayList<>(mGatts.keySet())) {
            closeGatt(mac);
        }
    }

    public synchronized boolean isBluetoothScanRunning() {
        return mBluetoothScanRunning;
    }

    public synchronized boolean isConnectedHardwareBluetooth(String mac) {
        return mac != null && mConnectedMacs.contains(mac.toUpperCase());
    }

    /**
     * Caller must hold the instance lock. The MAC leaves both collections before the disconnect,
     * which is what keeps mGattCallback from treating this as a lost collar.
     */
    private void closeGatt(String mac) {
        BluetoothGatt gatt = mGatts.remove(mac);
        mConnectedMacs.remove(mac);
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Scan results arrive on a Bluetooth thread, so the check-then-put on mGatts runs
            // under the same lock as the public methods. mBluetoothScanRunning drops results that
            // come in after a stop.
            synchronized (HardwareManager.this) {
                String mac = device == null ? null : device.getAddress().toUpperCase();
                // Each wanted collar gets one connection; it is dropped on disconnect, so the next
                // time the scan sees the collar it is connected again.
                if (mac != null && mBluetoothScanRunning && mScanMacs.contains(mac) && !mGatts.containsKey(mac)) {
                    // autoConnect is false, so this asks for a direct connection now rather than
                    // waiting for the device in the background.
                    mGatts.put(mac, device.connectGatt(mContext, false, mGattCallback));
                }
            }
        }
    };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String address = gatt.getDevice().getAddress();
            String mac = address.toUpperCase();
            Object event = null;
            synchronized (HardwareManager.this) {
                // A CONNECTED report counts only while this gatt is still the one stored for the
                // MAC, so a late report from a GATT already replaced or closed is ignored.
                if (newState == BluetoothProfile.STATE_CONNECTED && mGatts.get(mac) == gatt) {
                    mConnectedMacs.add(mac);
                    event = new DeviceBluetoothConnectedEvent(address);
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // Only a collar still being walked counts as lost; closing on purpose says nothing.
                    boolean wasConnected = mConnectedMacs.remove(mac);
                    // Removing and closing the GATT frees the slot so mLeScanCallback connects
                    // again on the next sighting. A GATT that is no longer stored was already
                    // closed by closeGatt.
                    if (mGatts.get(mac) == gatt) {
                        mGatts.remove(mac);
                        gatt.close();
                    }
                    if (wasConnected && mScanMacs.contains(mac)) {
                        event = new DeviceBluetoothDisConnectEvent(address);
                    }
                }
            }
            // Posted after leaving the lock, so event subscribers that call back into this manager
            // run without holding its monitor. The event carries the address as the device
            // reported it, not upper-cased.
            if (event != null) {
                EventBusUtil.getInstance().getCommonEventBus().post(event);
            }
        }
    };

    /**
     * Starts the electric-fence walk: the phone's location is followed and every fix goes to the
     * listener (which moves the fence centre). A running walk only changes its listener.
     */
    public synchronized void startWalk(Context context, OnWalkLocationListener listener) {
        // The listener is replaced before the running check, so a second call during a walk only
        // redirects the fixes.
        mWalkLocationListener = listener;
        if (mWalkRunning) {
            return;
        }
        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // With no location service the walk is not marked running, and isWalkRunning stays false.
        if (mLocationManager == null) {
            return;
        }
        mWalkRunning = true;
        // Each provider that exists is registered with the same listener, using a 10 000 ms
        // minimum interval and a 10 m minimum distance, with delivery on the main looper. Fixes
        // from GPS and from the network arrive interleaved.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (mLocationManager.getProvider(provider) != null) {
                mLocationManager.requestLocationUpdates(provider, 10000L, 10f, mLocationListener, Looper.getMainLooper());
            }
        }
    }

    public synchronized void stopWalk() {
        mWalkRunning = false;
        mWalkLocationListener = null;
        stopLocation();
    }

    public synchronized boolean isWalkRunning() {
        return mWalkRunning;
    }

    /** Stops following the phone's location. */
    public synchronized void stopLocation() {
        // mWalkRunning is left as it is; while it is true, startWalk returns early and does not
        // register the listener again.
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
            mLocationManager = null;
        }
    }

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            OnWalkLocationListener listener;
            // The listener is read under the lock and called outside it. A stopWalk racing with a
            // fix either drops the fix or lets it reach the listener read just before.
            synchronized (HardwareManager.this) {
                if (!mWalkRunning) {
                    return;
                }
                listener = mWalkLocationListener;
            }
            if (listener != null) {
                listener.onWalkLocation(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public interface OnWalkLocationListener {
        void onWalkLocation(Location location);
    }
}
