/*
 * Wraps the socket response body that holds the device's online status and passes it on by
 * reference, so listeners read the status from that body, not from fields of this event.
 */
package callara.client.android.library.events.hardware;

import callara.client.android.library.socket.bean.ReceiveHardwareOnlineStatusResponseBody;

/**
 * A device went on or off line.
 */
public class DeviceOnlineStatusEvent {
    public final ReceiveHardwareOnlineStatusResponseBody receiveHardwareOnlineStatusResponseBody;

    public DeviceOnlineStatusEvent(ReceiveHardwareOnlineStatusResponseBody receiveHardwareOnlineStatusResponseBody) {
        this.receiveHardwareOnlineStatusResponseBody = receiveHardwareOnlineStatusResponseBody;
    }
}
