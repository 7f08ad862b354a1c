// Stand-in for SwiftPass's PayHandlerManager (the SwiftPass pay SDK, not served by any registry):
// a registry of pay handlers by pay-channel key.
package com.switfpass.pay.handle;

import android.util.SparseArray;

import com.switfpass.pay.lib.PayHandler;

public class PayHandlerManager {
    private static final SparseArray<PayHandler> sHandlers = new SparseArray<PayHandler>();

    public static void registerHandler(int key, PayHandler handler) {
        sHandlers.put(key, handler);
    }
}
