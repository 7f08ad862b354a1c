/*
 * Immutable event that carries the key of a successful payment.
 */
package callara.client.android.pay.event;

/**
 * The payment payKey succeeded.
 */
public class PaySuccessEvent {
    public final long payKey;

    public PaySuccessEvent(long payKey) {
        this.payKey = payKey;
    }
}
