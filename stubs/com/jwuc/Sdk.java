// Stand-in for the channel SDK (sign-in, payment, exit): not the real SDK; written from the calls
// in QuickProxy. init answers through Platform's InitNotifier, showPrivace and exit show plain
// dialogs, and the lifecycle calls are only logged.
package com.jwuc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.raldenor.txsdk.utils.MyLogger;

public class Sdk {

    private static final Sdk instance = new Sdk();

    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    private Sdk() {
    }

    public static Sdk getInstance() {
        return instance;
    }

    /**
     * The answer is posted to the UI thread, so it always arrives after this call returns.
     */
    public void init(Activity activity, final String productCode, final String productKey) {
        MyLogger.i("channel sdk init, productCode=" + productCode);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(productCode) || TextUtils.isEmpty(productKey)) {
                    Platform.getInstance().getInitNotifier().onFailed("", "初始化失败：productCode或productKey为空");
                } else {
                    Platform.getInstance().getInitNotifier().onSuccess();
                }
            }
        });
    }

    public void showPrivace(Activity activity, final BaseCallBack callBack) {
        new AlertDialog.Builder(activity)
                .setTitle("用户协议与隐私政策")
                .setMessage("请您阅读并同意《用户协议》和《隐私政策》后开始游戏。")
                .setCancelable(false)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.onSuccess();
                    }
                })
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.onFailed();
                    }
                })
                .show();
    }

    /**
     * Confirm → ExitNotifier.onSuccess(); cancel only closes the dialog.
     */
    public void exit(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("退出游戏")
                .setMessage("确定要退出游戏吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Platform.getInstance().getExitNotifier().onSuccess();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public void onCreate(Activity activity) {
        MyLogger.i("channel sdk onCreate");
    }

    public void onStart(Activity activity) {
        MyLogger.i("channel sdk onStart");
    }

    public void onRestart(Activity activity) {
        MyLogger.i("channel sdk onRestart");
    }

    public void onPause(Activity activity) {
        MyLogger.i("channel sdk onPause");
    }

    public void onResume(Activity activity) {
        MyLogger.i("channel sdk onResume");
    }

    public void onStop(Activity activity) {
        MyLogger.i("channel sdk onStop");
    }

    public void onDestroy(Activity activity) {
        MyLogger.i("channel sdk onDestroy");
    }

    public void onNewIntent(Intent intent) {
        MyLogger.i("channel sdk onNewIntent");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        MyLogger.i("channel sdk onActivityResult " + requestCode + " " + resultCode);
    }
}
