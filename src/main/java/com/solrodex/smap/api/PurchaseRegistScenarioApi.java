/*
 * Posts a purchase's product id, signature and JSON to the server on a new thread. It then reports
 * on the main thread whether the answer's result field was true.
 */
package com.solrodex.smap.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Registers a paid purchase with the server.
 */
public class PurchaseRegistScenarioApi {

    public interface OnPurchaseScenarioFinishedListener {
        /** On the main thread: whether the server registered the purchase. */
        void onPurchaseScenarioFinished(boolean result, String productId);
    }

    private final Context context;

    public PurchaseRegistScenarioApi(Context context) {
        this.context = context;
    }

    public void request(final OnPurchaseScenarioFinishedListener listener, final String productId,
            final String signature, final String purchaseJson) {
        new Thread(() -> {
            boolean registered;
            try {
                // optBoolean gives false when the answer has no result field, which counts as not
                // registered.
                registered = new JSONObject(ServerApi.post(context, "purchase", "productId", productId,
                        "signature", signature, "purchaseData", purchaseJson)).optBoolean("result");
            } catch (Exception e) {
                // Any failure, whether an HTTP error, a network error or a body that is not JSON,
                // ends as false instead of being thrown.
                registered = false;
            }
            final boolean result = registered;
            // Posting through the main looper lets the listener touch views directly.
            new Handler(Looper.getMainLooper()).post(() -> listener.onPurchaseScenarioFinished(result, productId));
        }).start();
    }
}
