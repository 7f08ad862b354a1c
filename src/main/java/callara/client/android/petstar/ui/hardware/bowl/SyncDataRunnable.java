/*
 * Syncs stored records from one or more bowl devices over Bluetooth LE, one device at a time.
 * next() picks the first device in mNeedConnectHardwares that is neither synced nor timed out. It
 * then reuses a device cached in the static mScanedDevices map or starts an LE scan, and
 * scanDevice connects. The GATT callback finds the target characteristic and runs a command
 * exchange: set time, read the record count, fetch each record by index, then delete the records.
 * Each step arms a timeout through checkTimeOut, only the most recently armed CheckRunnable may
 * act, and finishing or failing a device calls next() again until none remain.
 */
package callara.client.android.petstar.ui.hardware.bowl;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.BowlController;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.utils.BluetoothUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.code.HexString;
import callara.client.android.utils.executor.MainThreadExecutor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 同步小碗数据的runnable
 *
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class SyncDataRunnable {
    
    /**
     * Shared by every instance and keyed by device name. An entry is added on the first sighting
     * of a name and is not removed anywhere here, so a later sync can connect to a known bowl
     * without scanning again.
     */
    private static final Map<String,BluetoothDevice> mScanedDevices = new HashMap<>();
    
    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Connection opened by scanDevice; closeGatt disconnects and closes it before each new device
     * is tried and on stop.
     */
    private BluetoothGatt mBluetoothGatt;
    
    /**
     * isSyncing keeps start() from beginning a second run and is cleared on completion or
     * Bluetooth failure. isStop is set only by stopAndRelease, and callbacks, timeouts and posted
     * listener tasks check it so late events after a stop do nothing.
     */
    private boolean isSyncing;
    private boolean isStop;
    /**
     * Devices to sync, keyed by name, so two entries with the same name keep only the last one.
     * Each entry's synced and timeout flags decide whether next() will still pick it.
     */
    private Map<String, BowlHardware> mNeedConnectHardwares = new HashMap<>();
    /**
     * Device that the pending timeout and all GATT replies belong to. It is set only by
     * checkTimeOut and cleared by next(), a fired timeout or a terminal event; callbacks from any
     * other device name are ignored.
     */
    private BowlHardware mCurrentBowlHardware;
    /**
     * Start time in milliseconds of the most recently armed timeout; a CheckRunnable holding a
     * different key has been superseded and does nothing.
     */
    private long mCurrentCheckTimeOutKey;
    
    private SyncDataListener mSyncDataListener;
	
    /**
     * Optional on-screen log; appendLog mirrors every log line into it.
     */
    private TextView mLogTextView;
	
    /**
     * A null hardware leaves the map empty, so start() goes straight to onCompleteAll with a count
     * of 0.
     */
    public SyncDataRunnable(Context context, BluetoothAdapter bluetoothAdapter, BowlHardware hardware) {
		mContext = context;
		mBluetoothAdapter = bluetoothAdapter;
		if(hardware != null) {
		    mNeedConnectHardwares.put(hardware.getName(), hardware);
		}
	}
	
	/**
	 * Entries are keyed by name, so duplicates collapse into one; a null or empty list behaves
	 * like an empty run.
	 */
	public SyncDataRunnable(Context context, BluetoothAdapter bluetoothAdapter, List<BowlHardware> hardwares) {
		mContext = context;
		mBluetoothAdapter = bluetoothAdapter;
		if(hardwares != null && !hardwares.isEmpty()) {
            for(BowlHardware hardware : hardwares) {
                mNeedConnectHardwares.put(hardware.getName(), hardware);
            }
		}
	}
	
	/**
	 * Does nothing while a run is active. Clearing isStop lets a stopped instance start again, but
	 * stopAndRelease has emptied the device map by then, so such a run finds nothing to sync.
	 */
	public void start() {
	    if(!isSyncing) {
	        isSyncing = true;
	        isStop = false;
	        
	        mCurrentBowlHardware = null;
	        mCurrentCheckTimeOutKey = 0;
	        
	        callOnStartAll();
	        next();
	    }
	}
	
	/**
	 * Acts only while isSyncing is true; once onCompleteAll or onBluetoothException has cleared
	 * it, the call returns without touching the scan or GATT. Setting isStop first turns any
	 * timeout or GATT callback still in flight into a no-op.
	 */
	public void stopAndRelease() {
	    if(isSyncing) {
	        isSyncing = false;
	        isStop = true;
	        
	        mCurrentBowlHardware = null;
	        mCurrentCheckTimeOutKey = 0;
	        
	        // Dropping the listener before teardown means no event from this stop reaches the
	        // caller.
	        mSyncDataListener = null;
	        
	        mBluetoothAdapter.stopLeScan(mLeScanCallback);
	        closeGatt();
	        mNeedConnectHardwares.clear();
	    }
	}
	
	/**
	 * False once stopped, and false after a run has finished or hit a Bluetooth error.
	 */
	public boolean isSyncing() {
	    return isSyncing && !isStop;
	}
	
	public void setSyncDataListener(SyncDataListener listener) {
        mSyncDataListener = listener;
    }
    
    public void setLogTextView(TextView logTextView) {
        mLogTextView = logTextView;
    }

    /**
     * Advances to the next device. A failed Bluetooth check ends the whole run through
     * callOnBluetoothException rather than failing a single device.
     */
    private void next() {
        if(!isStop) {
            if(!BluetoothUtils.isBluetoothOn(mContext)
                    || !BluetoothUtils.isBluetoothLeSupported(mContext)) {
                appendLog("蓝牙不可用或不支持BLE--->");
                callOnBluetoothException(new ClientException(PetStringUtil.getString(R.string.pet_text_2128)));
            }else {
                // Tears down the scan and connection left from the previous device so its
                // callbacks no longer reach the new exchange.
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                closeGatt();
                
                mCurrentBowlHardware = null;
                mCurrentCheckTimeOutKey = 0;
                
                // Picks the first qualifying entry in HashMap iteration order, which need not
                // match the order the devices were given in.
                BowlHardware needConnBowlHardware = null;
                Set<String> hardwareNames = mNeedConnectHardwares.keySet();
                for (String hardwareName : hardwareNames) {
                    BowlHardware hardware = mNeedConnectHardwares.get(hardwareName);
                    if(hardware != null && !hardware.isTimeout() && !hardware.isSynced()) {
                        needConnBowlHardware = hardware;
                        appendLog("有未同步的设备--->"+hardware.getName());
                        break;
                    }
                }
                if(needConnBowlHardware != null) {
                    appendLog("开始扫描未同步的设备--->"+needConnBowlHardware.getName());
                    
                    callOnStart(needConnBowlHardware);
                    
                    // A bowl seen earlier by any instance is connected directly from the cache;
                    // otherwise the LE scan runs until onLeScan reports a device with a matching
                    // name.
                    if(mScanedDevices.containsKey(needConnBowlHardware.getName())) {
                        BluetoothDevice bluetoothDevice = mScanedDevices.get(needConnBowlHardware.getName());
                        // checkTimeOut must come before scanDevice or the scan, because it sets
                        // mCurrentBowlHardware, which scanDevice compares with the found name. If
                        // 15 s pass without a connection, the device is marked timed out and
                        // synced and the run moves on.
                        checkTimeOut(needConnBowlHardware, System.currentTimeMillis(), 15000);
                        scanDevice(bluetoothDevice);
                    }else {
                        checkTimeOut(needConnBowlHardware, System.currentTimeMillis(), 15000);
                        mBluetoothAdapter.startLeScan(mLeScanCallback);
                    }
                }else {
                    appendLog("没有未同步的设备,同步结束--->");
                    // Reports the total number of devices in the map, whether they synced or timed
                    // out.
                    callOnCompleteAll(mNeedConnectHardwares.size());
                }
            }
        }
    }

    
    /**
     * Disconnect and close are tried separately so a throw from one does not skip the other. The
     * field keeps its reference, so a later call repeats both on the same object and the empty
     * catches absorb what they throw.
     */
    private void closeGatt() {
        if (mBluetoothGatt != null) {
            try {
                mBluetoothGatt.disconnect();
            } catch (Exception e) {
            }
            try {
                mBluetoothGatt.close();
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Converts the hex command to bytes and writes it without waiting for a write response. The
     * bowl's answer arrives as a notification in onCharacteristicChanged, so notification is
     * enabled again before each write. Does nothing if the connection or characteristic is
     * missing.
     */
    private void writeGatt(BluetoothGattCharacteristic bluetoothGattCharacteristic, String command) {
        if (mBluetoothGatt != null && bluetoothGattCharacteristic != null) {
            mBluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic, true);
            bluetoothGattCharacteristic.setValue(HexString.hexToBuffer(command));
            
            bluetoothGattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            if (mBluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic)) {
                appendLog("数据写入成功");
            }else {
                appendLog("数据写入失败");
            }
        }
    }
    
    /**
     * Skips results without an address or name, so scanDevice always has a name to use as the
     * cache key and for matching.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
            if (bluetoothDevice != null && !TextUtils.isEmpty(bluetoothDevice.getAddress()) && !TextUtils.isEmpty(bluetoothDevice.getName())) {
                scanDevice(bluetoothDevice);
            }
        }
    };
    
    /**
     * One callback object is passed to every connectGatt call, so its fields persist across
     * devices for the life of this instance.
     */
    private BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {
        // Builds outgoing commands and parses replies; readData checks each reply's serial number
        // against this builder's current counter.
        private SyncDataCommand mSyncDataCommand = new SyncDataCommand();

        // Target characteristic found in onServicesDiscovered; reset on each new connection so a
        // previous device's handle is not written.
        private BluetoothGattCharacteristic mBluetoothGattCharacteristic;

        // Number of records reported by the count reply; 0 until that reply arrives.
        private int mRecordCount;
        // Index of the record being requested. It is a byte, so comparisons with replies go
        // through & 0xFF to stay unsigned above 127.
        private byte mCurrentRecordIndex;
        // Last notification payload, kept so readData can drop an exact repeat.
        private byte[] mLastCharacteristicData = null;

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            appendLog("onConnectionStateChange--->   status=" + status + "    newState=" + newState);
            String deviceName = gatt.getDevice().getName();
            if(deviceName != null) {
                BowlHardware hardware = mNeedConnectHardwares.get(deviceName);
                // Only a successful connect to the current target, before its timeout and while
                // the run is not stopped, moves on. Disconnects and failed connects are ignored
                // here and end when the armed timeout fires.
                if(hardware != null && !hardware.isTimeout() && !isStop && mCurrentBowlHardware != null && deviceName.equals(mCurrentBowlHardware.getName()) && status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    appendLog("连接成功,开始扫描服务--->"+deviceName);
                    mBluetoothGattCharacteristic = null;
                    // Re-arms a fresh 15 s window for service discovery, superseding the
                    // connection timeout.
                    checkTimeOut(hardware, System.currentTimeMillis(), 15000);
                    gatt.discoverServices();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            appendLog("onServicesDiscovered--->    status=" + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                String deviceName = gatt.getDevice().getName();
                if(deviceName != null && mCurrentBowlHardware != null && deviceName.equals(mCurrentBowlHardware.getName())) {
                    final BowlHardware hardware = mNeedConnectHardwares.get(deviceName);
                    if(hardware != null && !hardware.isTimeout() && !isStop) {
                        List<BluetoothGattService> bluetoothGattServices = gatt.getServices();
                        if (bluetoothGattServices != null) {
                            for (BluetoothGattService bluetoothGattService : bluetoothGattServices) {
                                // UUIDs are compared as upper-case strings so the match does not
                                // depend on letter case.
                                if (bluetoothGattService.getUuid().toString().toUpperCase().equals(BowlHardware.SERVICE_UUID.toString().toUpperCase())) {
                                    appendLog("找到指定服务--->");
                                    List<BluetoothGattCharacteristic> bluetoothGattCharacteristics = bluetoothGattService.getCharacteristics();
                                    for (BluetoothGattCharacteristic bluetoothGattCharacteristic : bluetoothGattCharacteristics) {
                                        if (bluetoothGattCharacteristic.getUuid().toString().toUpperCase().equals(BowlHardware.CHARACTERISTIC_UUID.toString().toUpperCase())) {
                                            appendLog("找到指定特征--->");
                                            mBluetoothGattCharacteristic = bluetoothGattCharacteristic;
                                            break;
                                        }
                                        appendLog("发现特征--->" + bluetoothGattCharacteristic.getUuid().toString());
                                    }
                                    // Stops at the first matching service whether or not it held
                                    // the characteristic.
                                    break;
                                }
                                appendLog("发现服务--->" + bluetoothGattService.getUuid().toString());
                            }
                        }
                        
                        // Without the characteristic nothing is sent, and the 15 s timeout armed
                        // at connection fails the device.
                        if (mBluetoothGattCharacteristic != null) {
                            mBluetoothGatt.setCharacteristicNotification(mBluetoothGattCharacteristic, true);
                            // Writing the notification value to the descriptor asks the bowl to
                            // send notifications; setCharacteristicNotification on its own only
                            // enables delivery on the phone.
                            BluetoothGattDescriptor bluetoothGattDescriptor = mBluetoothGattCharacteristic.getDescriptor(BowlHardware.DESCRIPTOR_UUID);
                            if (bluetoothGattDescriptor != null) {
                                byte[] value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
                                bluetoothGattDescriptor.setValue(value);
                                mBluetoothGatt.writeDescriptor(bluetoothGattDescriptor);
                            }
                            // The set-time command follows after a 500 ms delay, and only if the
                            // device has not timed out and the run has not stopped in the
                            // meantime.
                            MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(!hardware.isTimeout() && !isStop) {
                                        // Arms a 1.5 s timeout with a fallback. If no set-time
                                        // reply comes, the fallback requests the record count
                                        // directly and arms a plain 1.5 s timeout, so a second
                                        // silence fails the device. A set-time reply re-arms the
                                        // timer first, which leaves this fallback without effect.
                                        checkTimeOut(hardware, System.currentTimeMillis(), new Runnable() {
                                            @Override
                                            public void run() {
                                                mRecordCount = 0;

                                                checkTimeOut(hardware, System.currentTimeMillis(), 1500);
                                                String cmd = mSyncDataCommand.getGetRecordCountCommand();

                                                appendLog("发送获取数据数量的命令--->" + cmd);
                                                writeGatt(mBluetoothGattCharacteristic, cmd);
                                            }
                                        }, 1500);

                                        String cmd = mSyncDataCommand.getSetTimeCommand();

                                        appendLog("发送设置时间的命令--->" + cmd);
                                        writeGatt(mBluetoothGattCharacteristic, cmd);
                                    }
                                }
                            }, 500);
                        }
                    }
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications are accepted only from the current target while it is neither timed
            // out nor stopped.
            String deviceName = gatt.getDevice().getName();
            if(deviceName != null && mCurrentBowlHardware != null && deviceName.equals(mCurrentBowlHardware.getName())) {
                BowlHardware hardware = mNeedConnectHardwares.get(deviceName);
                if(hardware != null && !hardware.isTimeout() && !isStop) {
                    byte[] data = characteristic.getValue();
                    appendLog("onCharacteristicChanged--->" + HexString.bufferToHex(data));
                    
                    readData(hardware, data);
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Logging only; the exchange does not read characteristics.
            super.onCharacteristicRead(gatt, characteristic, status);
            appendLog("onCharacteristicRead--->"+status + "   Properties"+characteristic.getProperties()+"   Permissions"+characteristic.getPermissions());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Logging only. With no-response writes, progress is driven by notifications, not by
            // this callback.
            super.onCharacteristicWrite(gatt, characteristic, status);
            appendLog("onCharacteristicWrite--->"+status + "   Properties"+characteristic.getProperties()+"   Permissions"+characteristic.getPermissions());
        }

        // Each accepted reply sends the next command and re-arms a 1.5 s timeout, so the timer
        // always belongs to the latest request. Replies that parse to null or fail the serial or
        // version check are ignored, as are those with other message codes, and the current
        // timeout keeps running.
        private void readData(final BowlHardware hardware, byte[] data) {
            // An identical repeat of the previous payload is dropped before parsing.
            if (mLastCharacteristicData == null || !Arrays.equals(mLastCharacteristicData, data)) {
                mLastCharacteristicData = data;
                String result = mSyncDataCommand.parserResult(mLastCharacteristicData);
                if (result != null) {
                    appendLog("收到数据答复--->" + result);
                    /*
                     * 校验收到的命令的有效性
                     */
                    //校验命令序列
                    int serialNum = mSyncDataCommand.getSerialNum(result);
                    // The bowl answers with the serial number of the last command sent less one
                    // (the builder's current value less one). Replies to older commands are
                    // ignored, and their pending timeout stays in force.
                    if(mSyncDataCommand.getCurrentSeriaNum() - 1 != serialNum) {
                        appendLog("serialNum校验失败--->   "+(mSyncDataCommand.getCurrentSeriaNum() - 1) +" --- " + serialNum);
                        return;
                    }
                    appendLog("serialNum校验成功--->"+result);
                    
                    //校验版本号
                    String version = mSyncDataCommand.getVersion(result);
                    // A reply whose version differs from the builder's current version is dropped
                    // as well.
                    if(!mSyncDataCommand.getCurrentVersion().equals(version)) {
                        appendLog("version校验失败--->   "+mSyncDataCommand.getCurrentVersion()+" --- "+version);
                        return;
                    }
                    
                    appendLog("version校验成功--->"+result);
                    
                    //开始解析命令
                    int mainMsg = mSyncDataCommand.getMainMsg(result);
                    appendLog("mainMsg--->"+mainMsg);
                    int subMsg = mSyncDataCommand.getSubMsg(result);
                    appendLog("subMsg--->"+subMsg);
                    // Only main message 0x02 is handled, and subMsg names the request being
                    // answered: 0x01 set time, 0x03 record count, 0x02 one record, 0x04 delete.
                    if (mainMsg == 0x02) {
                        // 收到设置时间,获取数量,获取数据,删除记录的答复
                        String commandContent = mSyncDataCommand.getData(result);
                        if(subMsg == 0x01) {
                            appendLog("收到设置时间答复--->");
                            // 返回电池信息，同时获取记录的数量
                            int power = HexString.hexToBuffer(commandContent.substring(0, 2))[0];
                            callOnGetPower(hardware, power);
                            mRecordCount = 0;
                            
                            // 获取数据数量
                            checkTimeOut(hardware, System.currentTimeMillis(), 1500);
                            String cmd = mSyncDataCommand.getGetRecordCountCommand();
                            
                            appendLog("发送获取数据数量的命令--->"+cmd);
                            writeGatt(mBluetoothGattCharacteristic, cmd);
                        }else if(subMsg == 0x03) {
                            // The count is read as an unsigned byte, so values above 0x7F stay
                            // positive.
                            mRecordCount = HexString.hexToBuffer(commandContent.substring(0, 2))[0] & 0xFF;
                            appendLog("收到数量命令答复--->"+mRecordCount);
                            
                            // A count of 0 ends this device at once; nothing is fetched or
                            // deleted.
                            if(mRecordCount <= 0) {
                                appendLog("数据为空,同步完毕--->");
                                
                                hardware.setSynced(true);
                                callOnSuccess(hardware, 0);
                                
                                next();
                            }else {
                            	// 获取数据
                            	mCurrentRecordIndex = 0;
                            	
                            	// Records are requested one at a time, starting at index 0.
                            	checkTimeOut(hardware, System.currentTimeMillis(), 1500);
                            	String cmd = mSyncDataCommand.getGetRecordCommand(mCurrentRecordIndex);
                            	
                            	appendLog("发送获取重量命令--->"+cmd);
                            	writeGatt(mBluetoothGattCharacteristic, cmd);
                            }
                        }else if(subMsg == 0x02) {
                            // The first data byte echoes the requested index. A reply for any
                            // other index is ignored and the pending timeout keeps running.
                            int recordIndex = HexString.hexToBuffer(commandContent.substring(0, 2))[0] & 0xFF;
                            if((mCurrentRecordIndex & 0xFF) == recordIndex) {
                                appendLog("收到重量命令答复--->"+(mCurrentRecordIndex+1) + "/" +mRecordCount);
                                appendLog("保存重量记录--->"+commandContent);
                                BowlController.getInstance().saveRecordToFile(AccountManager.getInstance().getLoginAccount(),
                                        hardware.getName(), version, commandContent, null);
                                
                                // Progress is 1-based: with 3 records, replies for indexes 0, 1
                                // and 2 report 1/3, 2/3 and 3/3.
                                callOnProgress(hardware, recordIndex + 1, mRecordCount);
                                
                                // After the last index, for example 2 when the count is 3, the
                                // bowl is told to delete its records instead of being asked for
                                // another one.
                                if(recordIndex == mRecordCount - 1) {
                                    // 删除记录
                                    checkTimeOut(hardware, System.currentTimeMillis(), 1500);
                                    String cmd = mSyncDataCommand.getDeleteRecordCommand();
                                    
                                    appendLog("发送删除记录命令--->"+(cmd));
                                    writeGatt(mBluetoothGattCharacteristic, cmd);
                                }else {
                                    // As a byte this counter goes negative past 127, but the
                                    // unsigned comparison above still matches the bowl's index.
                                    mCurrentRecordIndex++;
                                    
                                    checkTimeOut(hardware, System.currentTimeMillis(), 1500);
                                    String cmd = mSyncDataCommand.getGetRecordCommand(mCurrentRecordIndex);
                                    
                                    appendLog("发送获取重量命令--->"+(cmd));
                                    writeGatt(mBluetoothGattCharacteristic, cmd);
                                }
                            }
                        }else if(subMsg == 0x04) {
                            //删除记录
                            appendLog("收到删除命令答复--->");
                            // The delete reply completes the device, and the count reported is the
                            // one from the count reply.
                            hardware.setSynced(true);
                            callOnSuccess(hardware, mRecordCount);
                            
                            next();
                        }
                    }
                }
            }
        }
    };
    
    /**
     * Delayed timeout check armed by checkTimeOut. It acts only if the run is not stopped and both
     * the target device and the key are still the ones it was armed with, so any later
     * checkTimeOut cancels it without a trace.
     */
    private class CheckRunnable implements Runnable {

        private BowlHardware hardware;
        private long timeOutKey;
        private Runnable runnable;

        public CheckRunnable(BowlHardware hardware, long timeOutKey, Runnable runnable) {
            this.hardware = hardware;
            this.timeOutKey = timeOutKey;
            this.runnable = runnable;
        }

        public void run() {
            if(!isStop && mCurrentBowlHardware != null && mCurrentBowlHardware.getName().equals(hardware.getName()) && timeOutKey == mCurrentCheckTimeOutKey) {
                appendLog("设备--->"+hardware.getName() + "   发生超时--->"+timeOutKey);
                
                // Cleared before acting, so a fallback runnable has to re-arm through checkTimeOut
                // to make the device current again.
                mCurrentBowlHardware = null;
                mCurrentCheckTimeOutKey = 0;
                
                // A fallback gets one more attempt. Without one, the device is marked timed out
                // and synced so next() skips it, and onFail reports the timeout.
                if (runnable != null) {
                    runnable.run();
                } else {
                    hardware.setTimeout(true);
                    hardware.setSynced(true);
                    callOnFail(hardware, true);
                    
                    next();
                }
            }
        }
    }
    
    /**
     * Always writes to the debug log. The on-screen copy is appended through MainThreadExecutor,
     * and the view is checked again there because setLogTextView may have cleared it in between.
     */
    private void appendLog(final String logText) {
        LogUtils.d("SyncDataRunnable", logText);
        if(mLogTextView != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                
                @Override
                public void run() {
                    if(mLogTextView != null) {
                        mLogTextView.append(logText);
                        mLogTextView.append("\n\n");
                    }
                }
            });
        }
    }
	
    /**
     * Like every callOn method, this checks isStop and the listener before posting and again when
     * the task runs, so a stopAndRelease in between suppresses the event.
     */
    private void callOnStartAll() {
        if (!isStop && mSyncDataListener != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    if (!isStop && mSyncDataListener != null) {
                        mSyncDataListener.onStartAll();
                    }
                }
            });
        }
    }
    
    /**
     * Sent once per device, before its scan or cached connect begins.
     */
    private void callOnStart(final BowlHardware hardware) {
        if (!isStop && mSyncDataListener != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    if (!isStop && mSyncDataListener != null) {
                        mSyncDataListener.onStart(hardware);
                    }
                }
            });
        }
    }
    
    /**
     * Power comes from the set-time reply in readData.
     */
    private void callOnGetPower(final BowlHardware hardware, final int power) {
        if (!isStop && mSyncDataListener != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    if (!isStop && mSyncDataListener != null) {
                        mSyncDataListener.onGetPower(hardware, power);
                    }
                }
            });
        }
    }
    
    /**
     * progress is 1-based, and recordCount is the count the bowl reported.
     */
    private void callOnProgress(final BowlHardware hardware, final int progress, final int recordCount) {
        if (!isStop && mSyncDataListener != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    if (!isStop && mSyncDataListener != null) {
                        mSyncDataListener.onProgress(hardware, progress, recordCount);
                    }
                }
            });
        }
    }
    
    /**
     * recordCount is 0 when the bowl had no records.
     */
    private void callOnSuccess(final BowlHardware hardware, final int recordCount) {
        if (!isStop && mSyncDataListener != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    if (!isStop && mSyncDataListener != null) {
                        mSyncDataListener.onSuccess(hardware, recordCount);
                    }
                }
            });
        }
    }
    
    /**
     * Only the timeout path in CheckRunnable calls this, so isTimeOut is always true.
     */
    private void callOnFail(final BowlHardware hardware, final boolean isTimeOut) {
        if (!isStop && mSyncDataListener != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    if (!isStop && mSyncDataListener != null) {
                        mSyncDataListener.onFail(hardware, isTimeOut);
                    }
                }
            });
        }
    }
    
    /**
     * Ends the run: clears isSyncing so start() can run again, but leaves isStop false and the
     * listener set.
     */
    private void callOnCompleteAll(final int hardwareCount) {
        if (!isStop) {
            isSyncing = false;
            
            mCurrentBowlHardware = null;
            mCurrentCheckTimeOutKey = 0;
            
            if (mSyncDataListener != null) {
                MainThreadExecutor.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        if (!isStop && mSyncDataListener != null) {
                            mSyncDataListener.onCompleteAll(hardwareCount);
                        }
                    }
                });
            }
        }
    }

    /**
     * Also ends the whole run, with the same state reset as callOnCompleteAll; devices not yet
     * synced are left as they are.
     */
    private void callOnBluetoothException(final ClientException e) {
        if (!isStop) {
            isSyncing = false;
            
            mCurrentBowlHardware = null;
            mCurrentCheckTimeOutKey = 0;
            
            if (mSyncDataListener != null) {
                MainThreadExecutor.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        if (!isStop && mSyncDataListener != null) {
                            mSyncDataListener.onBluetoothException(e);
                        }
                    }
                });
            }
        }
    }
    
    /**
     * Arms a timeout for hardware and makes it the current target, replacing the previous key.
     * Delays below 1000 ms are raised to 1000, so 1500 stays 1500 but 500 would become 1000. If a
     * runnable is given, it runs on timeout instead of failing the device.
     */
    private void checkTimeOut(BowlHardware hardware, long timeOutKey, Runnable runnable, int timeout) {
        mCurrentBowlHardware = hardware;
        mCurrentCheckTimeOutKey = timeOutKey;
        MainThreadExecutor.getInstance().executeDelayed(new CheckRunnable(hardware, timeOutKey, runnable), Math.max(timeout, 1000));
    }

    /**
     * Same, with no fallback: on timeout the device fails.
     */
    private void checkTimeOut(BowlHardware hardware, long timeOutKey, int timeout) {
        mCurrentBowlHardware = hardware;
        mCurrentCheckTimeOutKey = timeOutKey;
        MainThreadExecutor.getInstance().executeDelayed(new CheckRunnable(hardware, timeOutKey, null), Math.max(timeout, 1000));
    }
    
    /**
     * Reached from onLeScan and from next() when a cached device exists.
     */
    private void scanDevice(BluetoothDevice bluetoothDevice) {
        String deviceName = bluetoothDevice.getName();
        // Only the first sighting of a name is stored; later sightings keep the older
        // BluetoothDevice.
        if (!mScanedDevices.containsKey(deviceName)) {
            appendLog("扫描到设备 name--->" + deviceName);
            mScanedDevices.put(deviceName, bluetoothDevice);
        }
        
        // A device that does not match the current target is only cached.
        if (mCurrentBowlHardware != null && deviceName.equals(mCurrentBowlHardware.getName())) {
            BowlHardware hardware = mNeedConnectHardwares.get(deviceName);
            if (hardware != null && !hardware.isTimeout() && !isStop) {
                appendLog("扫描到小碗设备,开始连接--->" + deviceName);
                // Stops scanning before connecting and replaces the scan timeout with a 15 s
                // connection timeout.
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                checkTimeOut(hardware, System.currentTimeMillis(), 15000);
                // With autoConnect false a direct connection is attempted; results arrive in
                // mBluetoothGattCallback.
                mBluetoothGatt = bluetoothDevice.connectGatt(mContext, false, mBluetoothGattCallback);
            }
        }
    }

	/**
	 * Events come through MainThreadExecutor in run order: onStartAll once, then per device
	 * onStart, onGetPower when a set-time reply arrives, and onProgress per record. Each device
	 * ends with onSuccess or onFail, and the run ends with onCompleteAll, or with
	 * onBluetoothException instead.
	 */
	public static interface SyncDataListener {
	    void onStartAll();
	    void onStart(BowlHardware hardware);
	    void onGetPower(BowlHardware hardware, int power);
	    void onProgress(BowlHardware hardware, int progress, int recordCount);
	    void onSuccess(BowlHardware hardware, int recordCount);
	    void onFail(BowlHardware hardware, boolean isTimeOut);
	    void onCompleteAll(int hardwareCount);
	    void onBluetoothException(ClientException e);
	}
	
	/**
	 * Empty implementations, so callers override only the events they need.
	 */
	public static class SimpleSyncDataListener implements SyncDataListener {
	    public void onStartAll() {};
	    public void onStart(BowlHardware hardware) {};
        public void onGetPower(BowlHardware hardware, int power) {}
        public void onProgress(BowlHardware hardware, int progress, int recordCount) {};
        public void onSuccess(BowlHardware hardware, int recordCount) {};
        public void onFail(BowlHardware hardware, boolean isTimeOut) {};
        public void onCompleteAll(int hardwareCount) {};

        public void onBluetoothException(ClientException e) {};
    }
}
