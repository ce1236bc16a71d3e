package com.solrodex.smap;

import android.app.ProgressDialog;

import com.solrodex.sgp.SgpBilling;
import com.solrodex.sgp.SgpUtility;

/**
 * A screen that buys through the store's billing. A paid purchase reaches onIabSuccess.
 */
public class BaseBillingActivity extends BaseActivity {

    private ProgressDialog progressDialog;

    public void purchaseItem(String productId) {
        // The dialog stays up after a successful purchase, so an onIabSuccess override has to call
        // dismissProgress.
        progressDialog = ProgressDialog.show(this, null, resourceHelper.getString("wait_message"));
        String[] purchase = SgpBilling.purchase(productId);
        if (purchase != null) {
            // The first element is the purchase JSON, the second the signature.
            onIabSuccess(purchase[0], purchase[1]);
        } else {
            showPurchaseError();
            dismissProgress();
        }
    }

    /** A paid purchase: its JSON (with productId) and signature. */
    public void onIabSuccess(String purchaseJson, String signature) {
    }

    public void showPurchaseError() {
        SgpUtility.showAlert(this, resourceHelper.getString("dialog_msg_purchase_error"));
    }

    public void dismissProgress() {
        // The null check makes a second dismiss do nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
