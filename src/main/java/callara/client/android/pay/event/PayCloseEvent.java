package callara.client.android.pay.event;

/**
 * The pay screen must close.
 */
public class PayCloseEvent {
}
