/*
 * Wraps the socket request body that describes the received coins, passed on by reference, so
 * listeners read its fields directly.
 */
package callara.client.android.library.events;

import callara.client.android.library.socket.bean.ReceiveCoinRequestBody;

/**
 * Coins were received through the chat socket.
 */
public class ReceiveCoinEvent {
    public final ReceiveCoinRequestBody receiveCoinRequestBody;

    public ReceiveCoinEvent(ReceiveCoinRequestBody receiveCoinRequestBody) {
        this.receiveCoinRequestBody = receiveCoinRequestBody;
    }
}
