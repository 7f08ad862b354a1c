/*
 * Drives the HardwareManager singleton against Robolectric's Bluetooth and location shadows. One
 * test feeds LE scan results by hand and checks that only the listed collar gets a GATT
 * connection, including after it drops out of range. It also checks that connect and disconnect
 * are posted on the common event bus. The other test checks that a walk passes phone fixes to its
 * listener until stopWalk. The singleton outlives each test, so tearDown stops both activities and
 * unregisters the event collector.
 */
package callara.client.android.petstar.ui.hardware.beibei.manager;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import callara.client.android.library.events.hardware.DeviceBluetoothConnectedEvent;
import callara.client.android.library.events.hardware.DeviceBluetoothDisConnectEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import yourpet.client.android.corelibrary.EventBusUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The collar's Bluetooth walk: a walked collar found by the scan is connected; losing it is announced. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HardwareManagerTest {
    /**
     * Upper case here while the scan list is given in lower case, so the manager must match
     * addresses without regard to case.
     */
    private static final String MAC = "C0:00:12:34:56:78";

    public static class Events {
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void on(DeviceBluetoothConnectedEvent event) {
            events.add(event);
        }

        @Subscribe
        public void on(DeviceBluetoothDisConnectEvent event) {
            events.add(event);
        }
    }

    private final Events mEvents = new Events();

    /**
     * Without stopping the scan and walk, the singleton would carry callbacks and state into the
     * next test.
     */
    @After
    public void tearDown() {
        HardwareManager.getInstance().stopWalk();
        HardwareManager.getInstance().stopScanBluetoothDevice();
        EventBusUtil.getInstance().getCommonEventBus().unregister(mEvents);
    }

    @Test
    public void lostCollarIsAnnouncedAndReconnectedOnTheNextScan() {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The adapter is switched on first so that the scan starts against an enabled adapter.
        adapter.enable();
        EventBusUtil.getInstance().getCommonEventBus().register(mEvents);
        HardwareManager manager = HardwareManager.getInstance();

        manager.startScanBluetoothDevice(context, Arrays.asList(MAC.toLowerCase()));
        assertTrue(manager.isBluetoothScanRunning());
        // Exactly one LE scan callback must be registered; the test calls it directly to stand in
        // for sightings.
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
        scan.onLeScan(adapter.getRemoteDevice("C0:00:00:00:00:01"), -60, new byte[0]); // not a walked collar
        BluetoothDevice collar = adapter.getRemoteDevice(MAC);
        scan.onLeScan(collar, -60, new byte[0]);
        scan.onLeScan(collar, -60, new byte[0]); // seen again while connecting: one connection only
        // The unlisted device and the repeat sighting add no connection: one GATT for the collar.
        assertEquals(1, shadowOf(collar).getBluetoothGatts().size());

        // Only a reported STATE_CONNECTED marks the collar connected and posts the first event.
        shadowOf(collar).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        assertTrue(manager.isConnectedHardwareBluetooth(MAC));
        assertTrue(mEvents.events.get(0) instanceof DeviceBluetoothConnectedEvent);

        // the pet walks out of range
        shadowOf(collar).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        assertFalse(manager.isConnectedHardwareBluetooth(MAC));
        // The disconnect event carries the address in the device's own upper-case form.
        assertEquals(MAC, ((DeviceBluetoothDisConnectEvent) mEvents.events.get(1)).address);

        // back in range: the running scan connects it again
        scan.onLeScan(collar, -60, new byte[0]);
        // A fresh GATT is opened for the reconnection rather than the dropped one being reused,
        // hence a count of 2.
        assertEquals(2, shadowOf(collar).getBluetoothGatts().size());

        // stopping the walk closes the connection without announcing a loss
        manager.stopScanBluetoothDevice();
        assertFalse(manager.isBluetoothScanRunning());
        // Still two events: a deliberate stop posts no disconnect.
        assertEquals(2, mEvents.events.size());
    }

    @Test
    public void fenceWalkFollowsThePhoneUntilStopped() {
        Context context = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled before startWalk so the walk has a provider to listen on.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        final List<Location> fixes = new ArrayList<>();
        HardwareManager manager = HardwareManager.getInstance();
        manager.startWalk(context, new HardwareManager.OnWalkLocationListener() {
            @Override
            public void onWalkLocation(Location location) {
                fixes.add(location);
            }
        });
        assertTrue(manager.isWalkRunning());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        shadowOf(lm).simulateLocation(here);
        // Location callbacks are delivered through the main looper, so it is idled before counting
        // fixes.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, fixes.size());
        assertEquals(31.2304, fixes.get(0).getLatitude(), 1e-6);

        manager.stopWalk();
        assertFalse(manager.isWalkRunning());
        // After stopWalk the same fix is simulated again; the count staying at 1 shows the
        // listener was removed.
        shadowOf(lm).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, fixes.size());
    }
}
