/*
 * Shows a short toast over the SDK's current activity. The work goes through runOnUiThread, so
 * show can be called from any thread, but getActivity must return an activity.
 */
package com.raldenor.txsdk.utils;

import android.app.Activity;
import android.widget.Toast;

import com.raldenor.txsdk.RaldenorSDK;

/** 在UI线程上显示Toast */
public class ToastUtil {

    public static void show(final String msg) {
        final Activity activity = RaldenorSDK.ins().getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
