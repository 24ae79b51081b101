/*
 * Hosts the launch screen: it hands its views to the SDK's shared BaseController, wires the login
 * and age-rating buttons, installs the channel proxy, then registers eight startup steps in a
 * fixed order and starts them. After that it forwards nearly every Activity callback to that
 * proxy. The SDK gets a context in attachBaseContext, before onCreate, so RaldenorSDK and
 * InitConfig can read assets early. In debug builds it also checks for the game WebView once a
 * second. Once the WebView exists, it logs FPS whenever the monitor reports it and logs memory and
 * CPU every five seconds until the activity is destroyed.
 */
package com.jl.qm.huawei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.controller.BaseController;
import com.raldenor.txsdk.controller.IThirdProxy;
import com.raldenor.txsdk.controller.StepController;
import com.raldenor.txsdk.controller.UpdateController;
import com.raldenor.txsdk.frags.FragmentClassName;
import com.raldenor.txsdk.frags.FragmentManager;
import com.raldenor.txsdk.lang.LanContextWrapper;
import com.raldenor.txsdk.utils.MyLogger;
import com.raldenor.txsdk.utils.RaldeNorCallBackListener;
import com.raldenor.txsdk.webView.RaldenorWebView;

/**
 * 壳的主界面：绑定启动界面的控件，注册启动步骤并开始执行，把生命周期转给渠道SDK。
 */
public class MainActivity extends Activity {

    private static final String PERF_TAG = "WebViewPerf";
    /** 等待游戏WebView创建的间隔 */
    private static final int PERF_WAIT_MS = 1000;
    /** 内存/CPU记录间隔 */
    private static final int PERF_LOG_MS = 5000;

    /**
     * Stays null until the game WebView exists; logPerformance is only reached after it has been
     * assigned.
     */
    private WebViewPerformanceMonitor perfMonitor;
    /**
     * Raised in onDestroy; both delayed loops check it on each tick and stop rescheduling, so a
     * pending callback ends at most one interval later.
     */
    private boolean isMonitorStopped = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // SDK在语言包装前就需要context (包名、本地存储、配置)
        RaldenorSDK.ins().base.context = newBase;
        // The wrapped context becomes the activity's base, so resources load in the chosen
        // language; the SDK keeps the unwrapped one until init replaces it with this activity.
        super.attachBaseContext(LanContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RaldenorSDK sdk = RaldenorSDK.ins();
        // init must come before the binding below: it swaps base.context to this activity and
        // reads the DEBUG setting that decides whether monitoring starts at the end of onCreate.
        sdk.init(this);

        setContentView(R.layout.activity_main);

        BaseController base = sdk.base;
        // Binding happens only after setContentView, because findViewById returns null before the
        // layout is inflated; the controllers then use these shared fields.
        base.relativeLayout = findViewById(R.id.mylayout);
        base.bgImage = findViewById(R.id.img_back);
        base.loginBtn = findViewById(R.id.loginBtn);
        base.ageIcon = findViewById(R.id.img_age);
        base.txUpdate = findViewById(R.id.txUpdate);
        base.updateProgress = findViewById(R.id.updateProgress);
        base.video = findViewById(R.id.videoView);

        base.loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RaldenorSDK.ins().loginController.applyLogin();
            }
        });
        // The "3" is passed as the text fragment's args; the agreement screen passes "1,name" or
        // "2,name" instead.
        base.ageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //适龄提示
                FragmentManager.getIns().switchFragment(FragmentClassName.XIEYI, "3");
            }
        });

        // The proxy must be installed before the first proxy() call, since every forwarded
        // callback below dereferences third.proxy; onMainActivityCreate is the first such call.
        sdk.third.setProxy(new QuickProxy());
        proxy().onMainActivityCreate(savedInstanceState);

        StepController step = sdk.step;
        // Step numbers set the run order: agreement, permission, update, OBB, resources, channel
        // SDK, login, then game.
        step.registStep(1, sdk.agreement);
        step.registStep(2, sdk.permission);
        step.registStep(3, sdk.update);
        step.registStep(4, sdk.obb);
        step.registStep(5, sdk.res);
        step.registStep(6, sdk.third);
        step.registStep(7, sdk.loginController);
        step.registStep(8, sdk.gameController);
        // Called only once all eight steps are registered.
        step.init();

        if (sdk.isDebug) {
            waitWebViewAndMonitor();
        }
    }

    /**
     * Reads the field on every call instead of caching it, so it always returns whatever setProxy
     * installed last.
     */
    private IThirdProxy proxy() {
        return RaldenorSDK.ins().third.proxy;
    }

    /*--------------------------------------------性能监控 (debug)---------------------------------------------*/

    private void waitWebViewAndMonitor() {
        // Runs on the UI handler every PERF_WAIT_MS (1000 ms); while the WebView is still null it
        // reschedules itself, so it waits until the game controller creates one or the activity is
        // destroyed.
        RaldenorSDK.ins().delayCall(new RaldeNorCallBackListener() {
            @Override
            public void onCallback(Object obj) {
                if (isMonitorStopped) {
                    return;
                }
                RaldenorWebView webView = RaldenorSDK.ins().gameController.getWebView();
                if (webView == null) {
                    waitWebViewAndMonitor();
                    return;
                }
                MyLogger.i(PERF_TAG, "开始监控游戏WebView性能");
                perfMonitor = new WebViewPerformanceMonitor(webView);
                perfMonitor.startFpsMonitoring(new WebViewPerformanceMonitor.FpsCallback() {
                    @Override
                    public void onFpsUpdate(double fps) {
                        MyLogger.i(PERF_TAG, String.format("FPS:%.1f", fps));
                    }
                });
                // Starts the five-second loop; perfMonitor is assigned just above, which
                // logPerformance needs.
                logPerformance();
            }
        }, PERF_WAIT_MS);
    }

    /**
     * Logs one memory and CPU sample at once, then reschedules itself every PERF_LOG_MS (5000 ms);
     * the stop flag is checked only before the next sample.
     */
    private void logPerformance() {
        WebViewPerformanceMonitor.MemoryInfo memory = perfMonitor.getWebViewMemoryUsage();
        WebViewPerformanceMonitor.CpuInfo cpu = perfMonitor.getWebViewCpuUsage();
        MyLogger.i(PERF_TAG, "内存 " + memory.formatToString() + " | CPU:" + cpu.formatToString());

        RaldenorSDK.ins().delayCall(new RaldeNorCallBackListener() {
            @Override
            public void onCallback(Object obj) {
                if (isMonitorStopped) {
                    return;
                }
                logPerformance();
            }
        }, PERF_LOG_MS);
    }

    /*--------------------------------------------生命周期转给渠道SDK---------------------------------------------*/

    @Override
    protected void onStart() {
        super.onStart();
        proxy().onMainActivityStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        proxy().onActivityRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        proxy().onMainActivityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        proxy().onMainActivityPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        proxy().onMainActivityStop();
    }

    @Override
    protected void onDestroy() {
        // The flag is raised first so no pending monitor callback reschedules once teardown
        // starts; super.onDestroy runs last, after the proxy has been told.
        isMonitorStopped = true;
        proxy().onMainActivityDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        proxy().onActivityNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        proxy().onActivityResult(requestCode, resultCode, data);
        // 从网络设置返回：检查更新仍在进行时重新检查
        if (requestCode == UpdateController.AR_CHECK_UPDATE && RaldenorSDK.ins().update.getState() == 1) {
            // State 1 means the update step is still running, so doing() runs again; a step that
            // is not started (0) or done (2) is left alone.
            RaldenorSDK.ins().update.doing();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        proxy().onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键只走onBackPressed (渠道的onActivityBackPress)，这里不再转发，避免一次返回询问两次退出
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            proxy().onKeyDown(keyCode, event);
        }
        // The proxy's Boolean result is discarded; the return value always comes from super, so
        // the channel cannot change how keys are handled.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Because super is not called, the activity stays open unless the proxy or the exit flow ends
     * it.
     */
    @Override
    public void onBackPressed() {
        // 不调用super：返回键只请求退出，不直接关闭界面
        proxy().onActivityBackPress();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        proxy().onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The channel proxy and the permission step controller both receive every result, proxy
        // first; neither call is filtered by request code here.
        RaldenorSDK.ins().permission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        proxy().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        proxy().onSaveInstanceState(outState);
    }
}
