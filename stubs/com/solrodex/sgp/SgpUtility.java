/*
 * Stand-in for the maker's platform library (com.solrodex.sgp), which no registry serves:
 * screen width and the plain message dialogs the screens call.
 */
package com.solrodex.sgp;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

public final class SgpUtility {

    public interface OnDialogFinishedListener {
        void onDialogFinished();
    }

    private SgpUtility() {
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenWidth(Context context) {
        return getDisplayWidth(context);
    }

    public static void showMessageDialog(Context context, String message) {
        createAlertDialog(context, null, message, null).show();
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showAlert(Context context, String message) {
        createAlertDialog(context, null, message, "Error").show();
    }

    /** An OK dialog; OK calls the listener when there is one. */
    public static AlertDialog createAlertDialog(Context context, final OnDialogFinishedListener listener,
            String message, String title) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton("OK", (dialog, which) -> {
                    if (listener != null) {
                        listener.onDialogFinished();
                    }
                }).create();
    }
}
