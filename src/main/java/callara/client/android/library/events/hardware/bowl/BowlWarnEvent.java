/*
 * Wraps the socket response body that holds the bowl's warning, passed on by reference; listeners
 * read the warning details from it.
 */
package callara.client.android.library.events.hardware.bowl;

import callara.client.android.library.socket.bean.ReceiveBowlWarnResponseBody;

/**
 * A bowl sent a warning.
 */
public class BowlWarnEvent {
    public final ReceiveBowlWarnResponseBody receiveBowlWarnResponseBody;

    public BowlWarnEvent(ReceiveBowlWarnResponseBody receiveBowlWarnResponseBody) {
        this.receiveBowlWarnResponseBody = receiveBowlWarnResponseBody;
    }
}
