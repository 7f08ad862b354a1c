/*
 * Tests SyncDataRunnable's sync against simulated bowls. The first test plays the bowl by hand: it
 * sets up the service on the connection the app opens, answers each command in turn and checks
 * which sub message the app sent next. That pins down the order: set time, count, each record,
 * delete. The other tests go through sync, which polls a BowlDevice while idling the main looper,
 * to check a bowl that never shows up, serials that run past one byte and more than 127 records.
 * Listener calls are recorded as strings and compared as a whole.
 */
package callara.client.android.petstar.ui.hardware.bowl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.SocialTestSupport;
import callara.client.android.utils.code.HexString;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bowl's sync over Bluetooth LE as the app's SyncDataRunnable runs it, against a bowl made of
 * Robolectric's Bluetooth shadows that answers each command: battery on set-time, two records,
 * then the delete.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTestSupport.App.class)
public class SyncDataRunnableTest {
    /**
     * Listener calls in the order they arrive; the last assert compares the whole list.
     */
    private final List<String> mEvents = new ArrayList<>();
    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic mCharacteristic;

    /** The bowl's answer to the command last written: same main/sub message, the given data. */
    private void answer(String data) {
        String command = HexString.bufferToHex(mCharacteristic.getValue()).toUpperCase();
        // The reply carries the sent serial less one: a command sent as 07 is answered as 06.
        int serial = Integer.parseInt(command.substring(6, 8), 16) - 1;
        String reply = "BA5B10" + String.format("%02X", serial) + "01" + command.substring(10, 14) + data + "00";
        mCharacteristic.setValue(HexString.hexToBuffer(reply));
        shadowOf(mGatt).getGattCallback().onCharacteristicChanged(mGatt, mCharacteristic);
        // Runs what the app posts to the main looper on the reply, so its next command is written
        // before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String sentSubMsg() {
        // Hex digits 12-14 of what the app last wrote: its sub message.
        return HexString.bufferToHex(mCharacteristic.getValue()).toUpperCase().substring(12, 14);
    }

    @Test
    public void bowlRecordsAreReadOneByOneThenDeleted() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        adapter.enable();
        BluetoothDevice bowl = adapter.getRemoteDevice("C0:00:00:00:0B:01");
        shadowOf(bowl).setName("bowl-7");

        SyncDataRunnable sync = new SyncDataRunnable(context, adapter, new BowlHardware("bowl-7"));
        sync.setSyncDataListener(new SyncDataRunnable.SimpleSyncDataListener() {
            @Override
            public void onGetPower(BowlHardware hardware, int power) {
                mEvents.add("power " + power);
            }

            @Override
            public void onProgress(BowlHardware hardware, int progress, int recordCount) {
                mEvents.add("record " + progress + "/" + recordCount);
            }

            @Override
            public void onSuccess(BowlHardware hardware, int recordCount) {
                mEvents.add("synced " + recordCount);
            }

            @Override
            public void onCompleteAll(int hardwareCount) {
                mEvents.add("done " + hardwareCount);
            }

            @Override
            public void onBluetoothException(ClientException e) {
                mEvents.add("bluetooth error");
            }
        });
        sync.start();
        // The app's scan is the adapter's only LE callback; handing it the bowl makes the app
        // connect, which creates the GATT read below.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(bowl, -50, new byte[0]);

        mGatt = shadowOf(bowl).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(BowlHardware.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        mCharacteristic = new BluetoothGattCharacteristic(BowlHardware.CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        mCharacteristic.addDescriptor(new BluetoothGattDescriptor(BowlHardware.DESCRIPTOR_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(mCharacteristic);
        shadowOf(mGatt).addDiscoverableService(service);
        // The service is made discoverable before the connection is reported.
        shadowOf(bowl).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the first command goes 500 ms after discovery

        assertEquals("01", sentSubMsg()); // set the bowl's clock
        answer("6400000000000000"); // battery 100 %
        assertEquals("03", sentSubMsg()); // how many records
        // First data byte 02: two records, so the app then asks for records 0 and 1.
        answer("0200000000000000");
        assertEquals("02", sentSubMsg());
        answer("001A03050800001E"); // record 0: 2026-03-05 08:00, 30 g
        assertEquals("02", sentSubMsg());
        answer("011A03051200002D"); // record 1
        assertEquals("04", sentSubMsg()); // all read: delete them on the bowl
        answer("0000000000000000");

        // Progress counts the records read, 1/2 then 2/2, before success and the completion of the
        // one bowl.
        assertEquals("[power 100, record 1/2, record 2/2, synced 2, done 1]", mEvents.toString());
    }

    /** Syncs one bowl with SyncDataRunnable until it reports the end; returns what it reported. */
    private static List<String> sync(Context context, BluetoothAdapter adapter, final BowlDevice bowl) throws Exception {
        final List<String> events = new ArrayList<>();
        SyncDataRunnable sync = new SyncDataRunnable(context, adapter, new BowlHardware(bowl.id()));
        sync.setSyncDataListener(new SyncDataRunnable.SimpleSyncDataListener() {
            @Override
            public void onSuccess(BowlHardware hardware, int recordCount) {
                events.add("synced " + recordCount);
            }

            @Override
            public void onFail(BowlHardware hardware, boolean isTimeOut) {
                events.add("failed");
            }

            @Override
            public void onCompleteAll(int hardwareCount) {
                events.add("done");
            }
        });
        sync.start();
        // At most 400 rounds of 100 ms main-looper time, 40 s in all. The loop stops as soon as
        // done arrives, so the result holds exactly what was reported up to the end.
        for (int i = 0; i < 400 && !events.contains("done"); i++) {
            bowl.advertise();
            // Picks up a new connection once, then answers at most one pending command per round.
            bowl.serve();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5); // a moment of real time too, for what the app waits on off the main thread
        }
        return events;
    }

    @Test
    public void aBowlOutOfReachTimesOutAndSerialNumbersGoOnPastOneByte() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        adapter.enable();
        // a bowl out of reach times out
        assertEquals("[failed, done]", sync(context, adapter, new BowlDevice(adapter, "bowl-far", "C0:00:00:00:0C:0F", 70) {
            @Override
            public void advertise() {
            }
        }).toString());
        // three syncs of 100 records each take more than 255 commands
        for (int n = 0; n < 3; n++) {
            BowlDevice bowl = new BowlDevice(adapter, "bowl-" + n, "C0:00:00:00:0C:0" + n, 70);
            for (int i = 0; i < 100; i++) {
                // Hour i / 60 and minute i % 60 give each record its own minute: i = 99 is 01:39.
                bowl.weighed(2026, 3, 5, i / 60, i % 60, 10);
            }
            assertEquals("[synced 100, done]", sync(context, adapter, bowl).toString());
        }
    }

    @Test
    public void aBowlWithMoreThan127RecordsHasThemAllRead() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        adapter.enable();
        BowlDevice bowl = new BowlDevice(adapter, "bowl-full", "C0:00:00:00:0D:01", 70);
        // Indexes reach 129, written 81 in hex; from 128 (80) on, the index byte has its top bit
        // set.
        for (int i = 0; i < 130; i++) {
            bowl.weighed(2026, 3, 5, i / 60, i % 60, 10);
        }
        assertEquals("[synced 130, done]", sync(context, adapter, bowl).toString());
        // The delete left the bowl with no records.
        assertEquals(0, bowl.records());
    }
}
