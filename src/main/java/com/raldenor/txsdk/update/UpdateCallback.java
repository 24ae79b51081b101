/*
 * Turns the steps of an APK self-update into UI. checkUpdateCompleted asks with a non-cancelable
 * confirm whose buttons either start AutoUpdateAPK's download or end the update.
 * downloadProgressChanged writes the percentage into the base controller's progress and text.
 * downloadCompleted installs on success or shows a long tip with the error.
 */
package com.raldenor.txsdk.update;

import android.app.Activity;
import android.content.DialogInterface;

import com.raldenor.txsdk.R;
import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.controller.BaseController;
import com.raldenor.txsdk.utils.DialogHelper;
import com.raldenor.txsdk.utils.MyLogger;

/**
 * AutoUpdateAPK's answers to the user: asks before downloading a newer APK, shows the download
 * progress and installs the file once it is complete.
 */
public class UpdateCallback {

    public void checkUpdateCompleted(boolean hasUpdate, String updateInfo) {
        MyLogger.i("checkUpdateCompleted:" + hasUpdate + " " + updateInfo);
        Activity activity = RaldenorSDK.ins().getActivity();
        DialogHelper.Confirm(activity,
                activity.getString(R.string.change_wifi_tips_title),
                updateInfo,
                activity.getString(R.string.change_wifi_tips_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AutoUpdateAPK.getInstance().downloadAPK();
                    }
                },
                activity.getString(R.string.change_wifi_tips_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The dialog cannot be dismissed any other way, so declining is the only
                        // alternative to downloading; it ends the update through
                        // AutoUpdateAPK.onUpdateEnd.
                        AutoUpdateAPK.onUpdateEnd(AutoUpdateAPK.APK_UPDATE_OWNLOAD_FORCE_EXIT);
                    }
                });
    }

    public void downloadProgressChanged(int progress) {
        BaseController base = RaldenorSDK.ins().base;
        // progress is passed as its decimal text; for example 42 becomes 42, and the label ends in
        // 42%.
        base.setMyUpdateProgress(progress + "");
        base.setTxUpdateText("正在下载安装包：" + progress + "%");
    }

    public void downloadCompleted(boolean result, String errorMsg) {
        MyLogger.i("downloadCompleted:" + result + " " + errorMsg);
        if (result) {
            // Installation starts only after a successful download; on failure the user gets a tip
            // and nothing else happens here.
            AutoUpdateAPK.getInstance().updateAPK();
        } else {
            RaldenorSDK.ins().showTipsLong("安装包下载失败：" + errorMsg);
        }
    }

    public void downloadCanceled() {
        MyLogger.i("downloadCanceled");
        RaldenorSDK.ins().showTipsLong("安装包下载已中断");
    }
}
