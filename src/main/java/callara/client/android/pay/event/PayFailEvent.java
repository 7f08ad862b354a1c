/*
 * Immutable event that carries the key of a failed payment.
 */
package callara.client.android.pay.event;

/**
 * The payment payKey failed.
 */
public class PayFailEvent {
    public final long payKey;

    public PayFailEvent(long payKey) {
        this.payKey = payKey;
    }
}
