// Stand-in for SwiftPass's PayHandler (the SwiftPass/WeChat pay SDK, not served by any registry). Billing
// stand-in: every payment answers unpaid (payError with ERROR_NOT_PAID) through the registered callback,
// posted on the main thread as the real service's result would arrive. Only a test's own call to
// setPaidForTest(true) makes pay() answer paySuccess; the app never calls it. isPaid is the service's order
// query that the merchant's server (the stand-in server) asks: only an order paid that way is paid.
package com.switfpass.pay.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PayHandler {
    /** Error code reported for a payment that was not made. */
    public static final int ERROR_NOT_PAID = -1;

    private static final PayHandler INSTANCE = new PayHandler();
    private static final Set<String> sPaidTokens = Collections.synchronizedSet(new HashSet<String>());

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private PayHandlerCallback mCallback;
    private boolean mPaidForTest;

    public interface PayHandlerCallback {
        void paySuccess(long orderId);

        void payError(long orderId, int error_code);
    }

    private PayHandler() {
    }

    public static PayHandler getInstance() {
        return INSTANCE;
    }

    public void setPayHandlerCallback(PayHandlerCallback callback) {
        mCallback = callback;
    }

    /** For tests only: lets the next payments answer paid. */
    public void setPaidForTest(boolean paid) {
        mPaidForTest = paid;
    }

    /** The pay key is handed back in the callback as the order id. */
    public void pay(Activity activity, final long payKey, String tokenId, int tradeType, int payType, String appId) {
        final boolean paid = mPaidForTest;
        if (paid && tokenId != null) {
            sPaidTokens.add(tokenId);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback == null) {
                    return;
                }
                if (paid) {
                    mCallback.paySuccess(payKey);
                } else {
                    mCallback.payError(payKey, ERROR_NOT_PAID);
                }
            }
        });
    }

    /** The pay service's answer to the merchant's order query: whether the order of this token was paid. */
    public static boolean isPaid(String tokenId) {
        return sPaidTokens.contains(tokenId);
    }
}
