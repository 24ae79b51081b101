/*
 * Runs the update-check step of the SDK's step sequence. doing() marks the step as running (state
 * 1) and calls checkApkUpdate. If the AUTO_UPDATE_APK setting is not "1", the check goes straight
 * to stepOver. With the network open it hands control to AutoUpdateAPK and waits for its result
 * code. Without network it shows a tip, then either opens a settings dialog (when CHECK_NETWORK is
 * "1") or retries the whole check every 3000 ms. stepOver marks the step done (state 2) and posts
 * MSG_DO_STEP so the SDK moves on to its next step.
 */
package com.raldenor.txsdk.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.webkit.ValueCallback;

import com.raldenor.txsdk.InitConfig;
import com.raldenor.txsdk.R;
import com.raldenor.txsdk.RaldenorConfig;
import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.update.AutoUpdateAPK;
import com.raldenor.txsdk.utils.MyLogger;
import com.raldenor.txsdk.utils.RaldeNorCallBackListener;

//检查更新
public class UpdateController implements IStepHandler{

    /**
     * Request code passed to startActivityForResult when the wireless settings screen is opened
     * from the network dialog.
     */
    public static final int AR_CHECK_UPDATE = 1;
    /**
     * Step state read through getState: 0 before doing(), 1 while the check runs, 2 once stepOver
     * has run.
     */
    private int _state               = 0;

    @Override
    public int getState(){
        return  _state;
    }

    @Override
    public void setState(int val){
        _state  = val;
    }

    @Override
    public void doing() {
        setState(1);
        checkApkUpdate();
    }

    //本环节结束
    private void stepOver() {
        // Setting state 2 before posting MSG_DO_STEP means the step is already reported as
        // finished when the SDK handles that message.
        setState(2);

        MyLogger.i("-----------------完成检查更新检查----------------");
        MyLogger.i(" useLocalFile= "+RaldenorConfig.useLocalFile);
        MyLogger.i("                               ");
        RaldenorSDK.ins().sendEmptyMessage2SDK(RaldenorSDK.MSG_DO_STEP);
    }

    private void checkApkUpdate() {
        // Only the exact string "1" enables the check; any other value, including null, skips
        // straight to stepOver.
        Boolean isAutoUpdate = "1".equals(InitConfig.getSetting("AUTO_UPDATE_APK"));
        if (isAutoUpdate) {
            Context context = RaldenorSDK.ins().base.context;
            final Activity activity = RaldenorSDK.ins().getActivity();
            Boolean isOpenNetwork = RaldenorSDK.ins().isOpenNetwork(context);
            if (isOpenNetwork) {
                new AutoUpdateAPK(activity, new ValueCallback<Integer>(){
                    @Override
                    public void onReceiveValue(Integer errCode) {
                        // Only code 1 continues the sequence; any other code shows a tip and
                        // finishes the activity, so this step never reaches stepOver.
                        if(errCode == 1){ //更新成功
                            stepOver();
                        }else{
                            String string0 = activity.getString(R.string.apk_update_err_tips_0);
                            RaldenorSDK.ins().showTipsLong(string0);
                            activity.finish();
                        }
                    }
                });
            } else {
                String string = activity.getString(R.string.apk_update_err_tips_1);
                RaldenorSDK.ins().showTipsLong(string);

                // CHECK_NETWORK chooses between asking the user to open network settings and
                // silently polling until the network comes up.
                Boolean isCheckNetwork = "1".equals(InitConfig.getSetting("CHECK_NETWORK"));
                if (isCheckNetwork) {
                    settingNetwork(activity, AR_CHECK_UPDATE);
                } else {
                    // Each retry runs the full check again, so both settings and the network state
                    // are re-read every 3000 ms until a connection is found.
                    RaldenorSDK.ins().delayCall(new RaldeNorCallBackListener() {
                        @Override
                        public void onCallback(Object Obj) {
                            checkApkUpdate();
                        }
                    }, 3000);
                }
            }
        } else {
            stepOver();
        }
    }

    private void settingNetwork(final Context context, final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Activity activity = RaldenorSDK.ins().getActivity();

        String string3 = activity.getString(R.string.apk_update_err_tips_3);
        String string4 = activity.getString(R.string.apk_update_err_tips_4);

        builder.setTitle( string3 ).setMessage( string4 );

        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    String sdkVersion = android.os.Build.VERSION.SDK;
                    int intSdkVersion = Integer.valueOf(sdkVersion);
                    Intent intent = null;
                    // SDK levels above 10 use the standard wireless-settings action; lower levels
                    // target the settings app component directly by its class name.
                    if ( intSdkVersion > 10 ) { //3.0以上
                        intent = new Intent( android.provider.Settings.ACTION_WIRELESS_SETTINGS );
                    } else {
                        intent = new Intent();
                        ComponentName comp = new ComponentName("com.android.settings","com.android.settings.WirelessSettings");
                        intent.setComponent(comp);
                        intent.setAction("android.intent.action.VIEW");
                    }
                    ((Activity) context).startActivityForResult(intent,requestCode);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // NO finishes the activity, so the step ends without reaching stepOver.
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                ((Activity) context).finish();
            }
        });

        AlertDialog dialog = builder.create();
        // Touches outside the dialog don't dismiss it, so the user has to answer with YES or NO.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
