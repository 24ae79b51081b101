/*
 * Drives the login step. doing() shows the login screen, and the step finishes through txLogin: a
 * verified user goes through onSDKSignedIn, and when nobody is signed in the step completes
 * directly. RaldenorLoginManager supplies the sign-in flag and the current user. onSDKSignedIn
 * builds a time-stamped query string and its MD5 and stores them in the public fields loginArgs
 * and loginSign.
 */
package com.raldenor.txsdk.controller;

import android.os.Bundle;

import com.raldenor.txsdk.R;
import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.frags.FragmentClassName;
import com.raldenor.txsdk.frags.FragmentManager;
import com.raldenor.txsdk.utils.MyLogger;
import com.raldenor.txsdk.utils.MyMD5Util;

public class RaldenorLoginController implements IStepHandler {

    private int _state = 0;
    @Override
    public void doing() {
        setState(1);
        toLogin();
    }
    @Override
    public int getState() {

        return _state;
    }
    @Override
    public void setState(int state) {
        _state = state;
    }

    /** 申请登录 */
    public synchronized void applyLogin(){
        // Records the click time, then checks sign-in state with a null bundle; txLogin never
        // reads its argument.
        lastClickTime = System.currentTimeMillis();
        txLogin(null);
    }
    private Long lastClickTime;
    /** 登录框*/
    public void toLogin(){
        String next = FragmentClassName.LOGIN;
        FragmentManager.getIns().switchFragment(next);

    }
    /** 注册框*/
    public void toRegist(){
        String next = FragmentClassName.REGIST;
        FragmentManager.getIns().switchFragment(next);
    }

    public void txLogin(Bundle info){

        MyLogger.i( "txLogin");
        boolean signed = RaldenorLoginManager.signInState;
        MyLogger.i( "txLogin", "SignInState:"+signed);
        if(signed){

            Bundle currUser = RaldenorLoginManager.getCurrUser();

            MyLogger.i( "txLogin", "currUser: "+(currUser!=null ? currUser.getString("account") : "null"));
            // A null user, or an is_verify other than 2, leaves the step in state 1; only 2
            // reaches onSDKSignedIn.
            if(currUser!=null){
                if(currUser.getInt("is_verify") == 2){
                    // 通过
                    onSDKSignedIn(currUser);
                }else {
                    // 未成年强退展示
                    showForceExit("-1");
                }
            }
        }else{
            loginOver();
        }
    }

    /**
     * countdown is not used; only the localized tip is shown.
     */
    public void showForceExit(String countdown){
        String str = RaldenorSDK.ins().getActivity().getString(R.string.apk_login_young);
        RaldenorSDK.ins().showTips(str);
    }

    /** 登陆完成逻辑*/
    public String loginArgs;
    public String loginSign;
    public void onSDKSignedIn(Bundle currUser){
        // Seconds since the epoch, e.g. 1700000000123 ms gives "1700000000".
        String time = System.currentTimeMillis()/1000L+"";
        // The suffix is appended directly after time with no separator, so loginArgs holds exactly
        // the string that was hashed.
        String str = String.format("account=%s&extend=&fcm=1&server_id=1&time=%s%s", currUser.getString("account"), time, "SIGN_SALT_PLACEHOLDER");
        String sgin =  MyMD5Util.getStrMD5(str);

        loginArgs = str;
        loginSign = sgin;


        loginOver();
    }


    private void loginOver() {
        // Sets state 2 before posting MSG_DO_STEP, so the next doStep reads this step as done.
        setState(2);
        MyLogger.i( "-----------------完成登陆注册----------------");
        MyLogger.i( "                               ");
        RaldenorSDK.ins().sendEmptyMessage2SDK(RaldenorSDK.MSG_DO_STEP);
    }
}
