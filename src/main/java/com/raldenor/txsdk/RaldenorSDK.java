/*
 * A process-wide singleton that owns one instance of each flow controller and a main-looper
 * Handler, and controllers reach each other through ins(). MainActivity calls init once the
 * activity exists. After that the helpers here show toasts, schedule callbacks on the UI thread,
 * run the exit confirmation, play a video, map the region to a currency and upload zipped logs on
 * a worker thread. Steps advance when MSG_DO_STEP is posted, which makes the handler call
 * StepController.doStep on the main thread.
 */
package com.raldenor.txsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;
import android.widget.VideoView;

import com.raldenor.txsdk.controller.AgreementController;
import com.raldenor.txsdk.controller.BaseController;
import com.raldenor.txsdk.controller.OBBController;
import com.raldenor.txsdk.controller.PermissionController;
import com.raldenor.txsdk.controller.RaldenorLoginController;
import com.raldenor.txsdk.controller.RaldenorLoginManager;
import com.raldenor.txsdk.controller.ResourceController;
import com.raldenor.txsdk.controller.StepController;
import com.raldenor.txsdk.controller.ThirdSDKController;
import com.raldenor.txsdk.controller.UpdateController;
import com.raldenor.txsdk.controller.WebGameController;
import com.raldenor.txsdk.lang.LanContextWrapper;
import com.raldenor.txsdk.manager.LogFileManager;
import com.raldenor.txsdk.utils.MyLogger;
import com.raldenor.txsdk.utils.RaldeNorCallBackListener;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Currency;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 壳的入口：持有各个流程控制器与UI线程Handler。
 * 控制器在构造时全部创建，其他类在静态初始化中读取它们。
 */
public class RaldenorSDK {

    /** uiHandler消息：执行当前步骤 */
    public static final int MSG_DO_STEP = 1;

    /**
     * Created lazily by ins(); MainActivity's attachBaseContext is normally the first caller.
     */
    private static RaldenorSDK instance;

    /**
     * Synchronized so threads racing on first access all get the same instance.
     */
    public static synchronized RaldenorSDK ins() {
        if (instance == null) {
            instance = new RaldenorSDK();
        }
        return instance;
    }

    public BaseController base;
    public StepController step;
    public ThirdSDKController third;
    public AgreementController agreement;
    public PermissionController permission;
    public UpdateController update;
    public OBBController obb;
    public ResourceController res;
    public RaldenorLoginController loginController;
    public WebGameController gameController;

    public Handler uiHandler;

    public boolean isDebug = false;
    /** WebView可以创建 */
    public boolean isWebViewInit = false;
    /** 使用渠道SDK的退出界面 */
    public boolean useThirdExit = false;
    /** 当前语言：1简体 2繁体 3英文 4韩语 5越南语 (LanContextWrapper设置) */
    public int curLangTag = 1;
    public int versionCode;
    public String appId;
    /** 本次会话开始时间 (ms)，日志文件以它命名；SDK创建时记录，整个进程不变 */
    public long startTimestamp;

    /**
     * Every controller is built here, before any has a context or views; those arrive later
     * through init and MainActivity's binding. The Handler is bound to the main looper, so the
     * constructor may run on any thread and messages still run on the UI thread.
     */
    private RaldenorSDK() {
        startTimestamp = System.currentTimeMillis();

        base = new BaseController();
        step = new StepController();
        third = new ThirdSDKController();
        agreement = new AgreementController();
        permission = new PermissionController();
        update = new UpdateController();
        obb = new OBBController();
        res = new ResourceController();
        loginController = new RaldenorLoginController();
        gameController = new WebGameController();

        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Any other message code is dropped.
                if (msg.what == MSG_DO_STEP) {
                    step.doStep();
                }
            }
        };
    }

    /**
     * Replaces the context stored in attachBaseContext with the activity itself. DEBUG must be
     * exactly "1"; a missing key or "true" leaves debug off.
     */
    public void init(Activity activity) {
        base.main = activity;
        base.context = activity;

        isDebug = "1".equals(InitConfig.getSetting("DEBUG"));
        base.isDebug = isDebug;

        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionCode = info.versionCode;
            base.versionCode = info.versionCode;
            base.versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // On failure versionCode stays 0, the base version fields keep their previous values,
            // and init carries on.
            MyLogger.e("获取版本号失败:" + e.getMessage());
        }
        appId = activity.getApplicationInfo().packageName;
        isWebViewInit = true;

        MyLogger.i("RaldenorSDK init, appId:" + appId + " versionCode:" + versionCode + " isDebug:" + isDebug);

        //只保留最近的日志文件
        LogFileManager.ins().retainLogFile();

        //游戏WebView跟随主Activity暂停/恢复/销毁 (Activity重建时不重复注册)
        Application app = activity.getApplication();
        app.unregisterActivityLifecycleCallbacks(gameController);
        app.registerActivityLifecycleCallbacks(gameController);
    }

    public Activity getActivity() {
        return base.main;
    }

    public String getPackageName() {
        return base.context.getPackageName();
    }

    /*-------------------------------------------- 提示 ---------------------------------------------*/

    public void showTips(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    public void showTipsLong(String msg) {
        showToast(msg, Toast.LENGTH_LONG);
    }

    /**
     * Posted to the main looper, so showTips and showTipsLong can be called from worker threads.
     */
    private void showToast(final String msg, final int duration) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(base.context, msg, duration).show();
            }
        });
    }

    public void hideWaitDialog() {
        base.hideWaitDialog();
    }

    /*-------------------------------------------- 调度 ---------------------------------------------*/

    public void delayCall(final RaldeNorCallBackListener listener, int ms) {
        // The listener always receives null and runs on the main thread after at least ms
        // milliseconds; nothing here can cancel it, so callers stop it with their own flag, as
        // MainActivity does.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onCallback(null);
            }
        }, ms);
    }

    /**
     * Only MSG_DO_STEP is handled by uiHandler; other codes are delivered and dropped.
     */
    public void sendEmptyMessage2SDK(int what) {
        uiHandler.sendEmptyMessage(what);
    }

    public boolean isOpenNetwork(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // False when there is no active network, in which case getActiveNetworkInfo returns null.
        return info != null && info.isConnected();
    }

    /*-------------------------------------------- 退出 ---------------------------------------------*/

    /** 请求退出：渠道有退出界面时交给渠道，否则弹确认框 */
    public void reqExit() {
        // With a channel exit screen the channel decides, and no dialog is shown here.
        if (useThirdExit) {
            third.thirdMethodCall("exitApp", "");
            return;
        }
        final Activity activity = getActivity();
        // The dialog is built on the UI thread so reqExit can be called from any thread; the
        // negative button has no listener, so it only dismisses.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle("提示")
                        .setMessage("确定要退出游戏吗？")
                        .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                exit();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });
    }

    /**
     * finish only schedules teardown; killProcess then ends the process at once, so onDestroy and
     * the proxy's destroy callback may never run.
     */
    public void exit() {
        MyLogger.i("退出游戏");
        getActivity().finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /** 注销：自有账号与渠道登录状态都清掉 */
    public void loginOut() {
        // Clears the own-account session and both channel login fields; nothing here notifies the
        // page or the channel SDK.
        RaldenorLoginManager.logout();
        third.loginUser = null;
        third.isSignIn = false;
    }

    /*-------------------------------------------- 视频 ---------------------------------------------*/

    public void showCDNVideo(final URL url) {
        if (url == null) {
            MyLogger.e("视频地址为空");
            return;
        }
        // VideoView is touched only on the UI thread; it is made visible before playback and
        // hidden again by the completion listener.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                final VideoView video = base.video;
                MyLogger.i("播放视频:" + url);
                video.setVisibility(View.VISIBLE);
                video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        video.setVisibility(View.INVISIBLE);
                    }
                });
                video.setVideoURI(Uri.parse(url.toString()));
                video.start();
            }
        });
    }

    /*-------------------------------------------- 地区/语言 ---------------------------------------------*/

    /** 当前地区的货币代码；地区为空或无对应货币时为 CNY */
    public String getCurrencyCode() {
        // Example: country "KR" gives KRW. An empty country skips the lookup, and a code that
        // Currency rejects throws IllegalArgumentException, which is logged; both paths fall back
        // to CNY.
        String country = LanContextWrapper.getCountry(base.context);
        Currency currency = null;
        if (!country.isEmpty()) {
            try {
                // Language is left empty because only the country decides the currency.
                currency = Currency.getInstance(new Locale("", country));
            } catch (IllegalArgumentException e) {
                MyLogger.w("未知地区:" + country);
            }
        }
        return currency == null ? "CNY" : currency.getCurrencyCode();
    }

    /** 默认语言 (DEFAULT_LOCALE_ID)，0 跟随系统 */
    public int getDefaultLocaleId() {
        // The value is trimmed before parsing, so " 2 " yields 2; a value that is not an integer
        // makes parseInt throw NumberFormatException to the caller.
        String id = InitConfig.getSetting("DEFAULT_LOCALE_ID");
        if (id == null || id.trim().isEmpty()) {
            return 0;
        }
        return Integer.parseInt(id.trim());
    }

    /*-------------------------------------------- 日志 ---------------------------------------------*/

    public void postWatch(String tag, String msg) {
        // Both only write to the local log, formatted as "[watch] tag : msg" or "[error] tag :
        // msg".
        MyLogger.i("[watch] " + tag + " : " + msg);
    }

    public void postError(String tag, String msg) {
        MyLogger.e("[error] " + tag + " : " + msg);
    }

    /** 压缩最近一天之前会话的日志并上传 (LOG_UPLOAD_URL) */
    public void postAppLog() {
        // Runs on its own thread because zipping, reading the file and the blocking OkHttp execute
        // must stay off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The offset is -24×3600×1000 = -86,400,000 ms; a null or empty path means there
                // is nothing to send, and nothing is deleted.
                String zipPath = LogFileManager.ins().getLogZipFile(-24 * 3600 * 1000L);
                if (zipPath == null || zipPath.isEmpty()) {
                    return;
                }
                // A malformed URL makes Request.Builder throw IllegalArgumentException, which is
                // caught below together with I/O errors.
                String uploadUrl = InitConfig.getSetting("LOG_UPLOAD_URL");
                try {
                    byte[] bytes = Files.readAllBytes(new File(zipPath).toPath());
                    RequestBody body = RequestBody.create(MediaType.parse("application/zip"), bytes);
                    Request request = new Request.Builder()
                            .url(uploadUrl)
                            .post(body)
                            .build();
                    // try-with-resources closes the response; the status code is only logged, so
                    // the zip is deleted whatever the server answers.
                    try (Response response = new OkHttpClient().newCall(request).execute()) {
                        MyLogger.i("日志上传结果:" + response.code() + " " + zipPath);
                    }
                } catch (IOException | IllegalArgumentException e) {
                    MyLogger.e("日志上传失败:" + e.getMessage());
                }
                // 压缩包不留在日志目录里，免得占掉 getLogFiles 的最近文件名额
                new File(zipPath).delete();
            }
        }).start();
    }
}
