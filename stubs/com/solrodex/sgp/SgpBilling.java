/*
 * Stand-in for the store's in-app billing. It answers unpaid; only a test's own call to
 * setPaidForTest makes it answer paid, with a purchase JSON and its signature.
 */
package com.solrodex.sgp;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public final class SgpBilling {

    private static boolean paid = false;

    private SgpBilling() {
    }

    public static void setPaidForTest(boolean answerPaid) {
        paid = answerPaid;
    }

    /** Returns {purchaseJson, signature}, or null when the purchase was not paid. */
    public static String[] purchase(String productId) {
        if (!paid) {
            return null;
        }
        try {
            String json = new JSONObject().put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis()).toString();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            return new String[] {json, Base64.encodeToString(digest, Base64.NO_WRAP)};
        } catch (JSONException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
