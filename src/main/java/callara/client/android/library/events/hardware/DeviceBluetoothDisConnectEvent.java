/*
 * Carries the disconnected device's address string; it has the same shape as the connected event.
 */
package callara.client.android.library.events.hardware;

/**
 * A Bluetooth device disconnected.
 */
public class DeviceBluetoothDisConnectEvent {
    public final String address;

    public DeviceBluetoothDisConnectEvent(String address) {
        this.address = address;
    }
}
