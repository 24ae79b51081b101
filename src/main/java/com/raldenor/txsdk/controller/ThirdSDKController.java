/*
 * Wraps an IThirdProxy as a queue step. doing() sets state 1 and, once a proxy is present, runs
 * its init check and completes the step. A proxy set while the step is waiting starts the init
 * then, so setProxy and doing() may come in either order. Login, pay and generic calls are
 * forwarded to the proxy and dropped when none is set. Login results arrive through
 * thirdSDKLoginResult, which stores the user and calls the saved listener.
 */
package com.raldenor.txsdk.controller;

import android.os.Bundle;

import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.utils.MyLogger;
import com.raldenor.txsdk.utils.RaldeNorCallBackListener;

public class ThirdSDKController implements IStepHandler {

    public IThirdProxy proxy;
    public boolean isSignIn = false;
    public Bundle loginUser = null;
    private int _state = 0;
    private RaldeNorCallBackListener loginCallBack;
    @Override
    public int getState() {
        return _state;
    }

    @Override
    public void setState(int state) {
        _state = state;
    }

    @Override
    public void doing() {

        setState(1);
        thirdSDKInit();
    }

    private void stepOver(){
        setState(2);
        MyLogger.i( "-----------------完成第三方SDK初始化----------------");
        MyLogger.i( "                               ");
        RaldenorSDK.ins().sendEmptyMessage2SDK(RaldenorSDK.MSG_DO_STEP);
    }

    public void setProxy(IThirdProxy _proxy){
        proxy = _proxy;
        if(getState() == 1){
            thirdSDKInit();
        }
    }

    public void thirdSDKInit(){

        if(proxy!=null){
            // The step completes as soon as checkSDKInit returns; no result from the proxy is
            // awaited.
            proxy.checkSDKInit(null);
            stepOver();
        }
    }
    public void thirdSDKLogin(RaldeNorCallBackListener listener){
        loginCallBack = listener;
        if(proxy!=null){
            proxy.preSDKLogin();
        }
    }
    public void thirdSDKLoginResult(Bundle bundle){
        // A null bundle clears the sign-in state without calling the listener.
        if(bundle!=null){
            isSignIn = true;
            loginUser = bundle;
            MyLogger.i( "Welcome back,account: "+bundle.getString("account"));
            if(loginCallBack!=null){
                loginCallBack.onCallback(bundle);
            }
        }else {
            isSignIn = false;
            loginUser = null;
        }


    }
    public void thirdStartPay(String data){
        if(proxy!=null){
            proxy.startPay(data);
        }
    }
    public void thirdMethodCall(String method,String data){
        if(proxy!=null){
            proxy.methodInvoke(method,data);
        }
    }

    public String getEnterLink(){
        if(proxy!=null){
            return proxy.getEnterLink();
        }
        MyLogger.e( "未获取登陆链接");
        // Returns an empty string when no proxy is set.
        return "";
    }
}
