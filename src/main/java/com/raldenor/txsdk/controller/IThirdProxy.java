/*
 * Boundary between the shell and a channel SDK. The first group holds channel features such as
 * login, payment, review and crash reporting; the second mirrors MainActivity callbacks, which are
 * forwarded one by one as they arrive.
 */
package com.raldenor.txsdk.controller;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.raldenor.txsdk.utils.RaldeNorCallBackListener;

/**
 * 渠道SDK代理：渠道包实现此接口，由ThirdSDKController与MainActivity调用。
 */
public interface IThirdProxy {

    /*----------------------------- 渠道SDK功能 -----------------------------*/

    void checkSDKInit(RaldeNorCallBackListener<Void> initCallback);

    void preSDKLogin();

    void loginOut(String params);

    String getEnterLink();

    String getPayFlag();

    void startPay(String jsonStr);

    void consumeItem(String jsonStr);

    void queryPurchases();

    void storeReview(String scene);

    void reportCrash(Throwable error);

    void methodInvoke(String method, String params);

    /*----------------------------- 主Activity生命周期 -----------------------------*/

    void onMainActivityCreate(Bundle savedInstanceState);

    void onMainActivityStart();

    void onActivityRestart();

    void onMainActivityResume();

    void onMainActivityPause();

    void onMainActivityStop();

    void onMainActivityDestroy();

    void onActivityNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onActivityBackPress();

    void onWindowFocusChanged(boolean hasFocus);

    /**
     * MainActivity discards this result and never passes the back key here; back arrives through
     * onActivityBackPress.
     */
    Boolean onKeyDown(int keyCode, KeyEvent event);

    void onSaveInstanceState(Bundle outState);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Configuration newConfig);
}
