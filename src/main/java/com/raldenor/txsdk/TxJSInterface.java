/*
 * Bridge methods that the page calls on the WebView's JavaScript thread. callApp is the single way
 * in, and enterLogin only reuses it with event 1000, so every event reaches handlerJSEvent on the
 * main looper in the order it was posted.
 */
package com.raldenor.txsdk;

import android.webkit.JavascriptInterface;

/**
 * 页面通过 window.txApp 调用的接口 (WebGameController注册)。
 * JS线程调入，事件转到UI线程交给 WebGameController.handlerJSEvent。
 */
public class TxJSInterface {

    /** 页面事件：txApp.callApp(event, data) */
    @JavascriptInterface
    public void callApp(final int event, final String data) {
        RaldenorSDK.ins().uiHandler.post(new Runnable() {
            @Override
            public void run() {
                RaldenorSDK.ins().gameController.handlerJSEvent(event, data);
            }
        });
    }

    /** 登录结束：txApp.enterLogin(data)，即事件1000 */
    @JavascriptInterface
    public void enterLogin(String data) {
        callApp(1000, data);
    }
}
