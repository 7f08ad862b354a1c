/*
 * Plays a smart bowl over Robolectric's Bluetooth shadows for the UI and sync tests. weighed
 * queues records in the reply layout the bowl sends. advertise hands the device to every running
 * LE scan. serve is meant to be called over and over from a test's polling loop: it first sets up
 * the service on each new GATT connection, then answers the command the app last wrote to the
 * characteristic. answer builds the reply and delivers it through the app's GATT callback, so it
 * relies on the connection and characteristic that serve stored.
 */
package callara.client.android.petstar.ui.hardware.bowl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import callara.client.android.utils.code.HexString;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * A smart bowl for the tests, made of Robolectric's Bluetooth shadows: it advertises under its id,
 * accepts a connection, offers its serial service and answers each command the app writes to it
 * (set the clock: its battery; the count of its weighing records; one record; delete them all).
 */
public class BowlDevice {
    private final BluetoothAdapter mAdapter;
    private final BluetoothDevice mDevice;
    private final int mBattery;
    /**
     * Each entry is one record as 16 hex digits, ready to be sent as a reply's data; the delete
     * command empties the list.
     */
    private final List<String> mRecords = new ArrayList<>();
    /**
     * Connections already given a service, so each GATT the app opens is set up only once however
     * often serve runs.
     */
    private final List<BluetoothGatt> mServed = new ArrayList<>();
    /**
     * The latest connection and its characteristic; replies always go to these.
     */
    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic mCharacteristic;

    public BowlDevice(BluetoothAdapter adapter, String id, String mac, int battery) {
        mAdapter = adapter;
        mDevice = adapter.getRemoteDevice(mac);
        shadowOf(mDevice).setName(id);
        mBattery = battery;
    }

    /** A weighing record the bowl keeps until it is synced: index, date, time and grams. */
    public BowlDevice weighed(int year, int month, int day, int hour, int minute, int grams) {
        // Index, year less 2000, month, day, hour and minute take two hex digits each and grams
        // take four, 16 in all: the first weighed(2026, 3, 5, 8, 0, 30) becomes 001A03050800001E.
        // The index is the list's size at the time, so it restarts at 00 after a delete.
        mRecords.add(String.format("%02X%02X%02X%02X%02X%02X%04X", mRecords.size(), year - 2000, month, day, hour, minute, grams));
        return this;
    }

    public String id() {
        return mDevice.getName();
    }

    public int records() {
        return mRecords.size();
    }

    /** Shows the bowl to every scan running. */
    public void advertise() {
        // Iterates over a copy, so a callback that stops or starts a scan while handling the
        // result doesn't change the list being walked.
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(mAdapter).getLeScanCallbacks())) {
            scan.onLeScan(mDevice, -50, new byte[0]);
        }
    }

    /** Does what the bowl has to do now: takes a new connection, answers a command written to it. */
    public void serve() {
        List<BluetoothGatt> gatts = shadowOf(mDevice).getBluetoothGatts();
        for (BluetoothGatt gatt : gatts) {
            if (!mServed.contains(gatt)) {
                mServed.add(gatt);
                mGatt = gatt;
                BluetoothGattService service = new BluetoothGattService(BowlHardware.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
                mCharacteristic = new BluetoothGattCharacteristic(BowlHardware.CHARACTERISTIC_UUID,
                        BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                        BluetoothGattCharacteristic.PERMISSION_WRITE);
                mCharacteristic.addDescriptor(new BluetoothGattDescriptor(BowlHardware.DESCRIPTOR_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
                service.addCharacteristic(mCharacteristic);
                shadowOf(gatt).addDiscoverableService(service);
                // Fires the app's connection callback; the service has to be discoverable before
                // this is reported.
                shadowOf(mDevice).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
            }
        }
        // Nothing to answer before the first connection or before the app writes anything.
        if (mCharacteristic == null || mCharacteristic.getValue() == null) {
            return;
        }
        String command = HexString.bufferToHex(mCharacteristic.getValue()).toUpperCase();
        // The bowl's own replies begin with BA5B, so a reply left on the characteristic from the
        // last call is not answered again and serve can be polled freely.
        if (!command.startsWith("AB5A")) {
            return;
        }
        // Hex digits 12-14 hold the sub message; for a record read, digits 14-16 hold the record
        // index.
        String sub = command.substring(12, 14);
        String data;
        if (sub.equals("01")) {
            data = String.format("%02X", mBattery) + "00000000000000";
        } else if (sub.equals("03")) {
            data = String.format("%02X", mRecords.size()) + "00000000000000";
        } else if (sub.equals("02")) {
            // The index is read as hex: a command with 81 there asks for record 129.
            data = mRecords.get(Integer.parseInt(command.substring(14, 16), 16));
        } else {
            // Any other sub message, the delete among them, empties the list and answers with
            // zeros.
            mRecords.clear();
            data = "0000000000000000";
        }
        answer(command, data);
    }

    /** The bowl's reply to a command: its serial number less one, the same main and sub message, the data. */
    private void answer(String command, String data) {
        // Adding 255 modulo 256 subtracts one within a byte: serial 05 is answered as 04, and 00
        // wraps to FF.
        int serial = (Integer.parseInt(command.substring(6, 8), 16) + 255) % 256;
        // The reply is BA5B10, the serial, 01, the command's main and sub message (digits 10-14),
        // 16 digits of data, then 00.
        String reply = "BA5B10" + String.format("%02X", serial) + "01" + command.substring(10, 14) + data + "00";
        mCharacteristic.setValue(HexString.hexToBuffer(reply));
        // Delivers the reply as a notification through the callback the app registered on this
        // connection.
        shadowOf(mGatt).getGattCallback().onCharacteristicChanged(mGatt, mCharacteristic);
    }
}
