/*
 * Carries the connected device's address string, set once by the constructor.
 */
package callara.client.android.library.events.hardware;

/**
 * A Bluetooth device connected.
 */
public class DeviceBluetoothConnectedEvent {
    public final String address;

    public DeviceBluetoothConnectedEvent(String address) {
        this.address = address;
    }
}
