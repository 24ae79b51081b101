/*
 * Shows dialogs over RaldenorSDK's current activity. ShowTip and HideTip post to the UI thread and
 * share the static tipDialog, so any thread may call them. Confirm builds and shows an AlertDialog
 * at once, so it must be called on the UI thread.
 */
package com.raldenor.txsdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.raldenor.txsdk.RaldenorSDK;

/**
 * A single non-cancelable tip (ShowTip replaces the text of the one shown) and two-button
 * confirm dialogs.
 */
public class DialogHelper {

    /**
     * The one tip dialog, or null when none is shown; it is only touched on the UI thread.
     */
    private static ProgressDialog tipDialog;

    public static void ShowTip(final String msg) {
        final Activity activity = RaldenorSDK.ins().getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reusing a dialog that is already showing keeps repeated tips from stacking
                // several dialogs.
                if (tipDialog != null && tipDialog.isShowing()) {
                    tipDialog.setMessage(msg);
                    return;
                }
                tipDialog = new ProgressDialog(activity);
                tipDialog.setCancelable(false);
                tipDialog.setCanceledOnTouchOutside(false);
                tipDialog.setMessage(msg);
                tipDialog.show();
            }
        });
    }

    public static void HideTip() {
        RaldenorSDK.ins().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tipDialog != null) {
                    tipDialog.dismiss();
                    // Cleared so that the next ShowTip creates a fresh dialog.
                    tipDialog = null;
                }
            }
        });
    }

    public static void Confirm(Context context, String title, String msg,
                               String okText, DialogInterface.OnClickListener okListener,
                               String cancelText, DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(okText, okListener)
                .setNegativeButton(cancelText, cancelListener);
        AlertDialog dialog = builder.create();
        // Together with setCancelable(false), this leaves the two buttons as the only way to close
        // the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
