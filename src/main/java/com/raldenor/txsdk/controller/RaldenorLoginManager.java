/*
 * Holds the signed-in user as static state and talks to the door server for login and
 * registration. signIn and regist post JSON bodies to DOOR_ROOT plus an API path; success needs
 * transport code 0 and business code "0". A successful login stores a Bundle with account,
 * is_verify and timestamp, sets signInState and calls the login controller's txLogin. A successful
 * registration shows a tip, returns to the login screen and signs in with the same bundle.
 * Failures map server codes to fixed tips, and logout clears both static fields.
 */
package com.raldenor.txsdk.controller;

import android.app.Activity;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.raldenor.txsdk.InitConfig;
import com.raldenor.txsdk.R;
import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.net.NetRequestListener;
import com.raldenor.txsdk.utils.MyLogger;
import com.raldenor.txsdk.utils.RaldenorHelper;

import okhttp3.RequestBody;

import org.json.JSONObject;

public class RaldenorLoginManager {

    public static boolean signInState = false;

    /**
     * Read by RaldenorLoginController through getCurrUser; regist puts the caller's bundle here
     * before the request so the success path can sign in with it.
     */
    private static Bundle _currUser = null;

    /**
     * Read once at class initialisation, so RaldenorSDK.ins().loginController must already be set
     * then; a later replacement is not seen.
     */
    private static RaldenorLoginController controller = RaldenorSDK.ins().loginController;

    /**
     * Also read once at class load; the isEmpty checks below need the setting to be non-null.
     */
    private static String httpReqRoot = InitConfig.getSetting("DOOR_ROOT");

    public static Bundle getCurrUser() {
        return _currUser;
    }

    public static void signIn(final Bundle user, final Activity activity
    ) {

        if(httpReqRoot.isEmpty()){
            RaldenorSDK.ins().showTipsLong("请求的door未配置");
            return;
        }

        String url = httpReqRoot+api_login;

        String account = user.getString("account");
        String passwd = user.getString("password");

        // Masked text used only for the log line; the real password goes in the JSON body.
        String sb = "account="+account+"&"+"passwd=******";

        MyLogger.i( "login request :", url + "?" + sb);

        JsonObject js = new JsonObject();
        js.addProperty("account", account);
        js.addProperty("passwd", passwd);

        RequestBody bd = RaldenorHelper.getPhpReuest(js);
        RaldenorHelper.sendPhpPost(url, new NetRequestListener() {
            @Override
            public void OnCallBack(int code, String reson) {
                try{
                    JSONObject tmpjs = new JSONObject(reson);
                    // The body is parsed before code is checked, so a non-JSON reply on either
                    // path ends in the catch and shows the network tip.
                    if(code == 0){
                        String rsCode = tmpjs.getString("code");
                        String rsMsg = tmpjs.getString("msg");
                        if ("0".equals(rsCode)){
                            MyLogger.i( "login--succes--", "reson:" + reson);
                            String dataStr = tmpjs.getString("data");
                            JSONObject dataJs = new JSONObject(dataStr);
                            String rs_account = dataJs.getString("account");
                            int rs_verify = dataJs.getInt("is_verify");
                            String rs_time = dataJs.getString("last_login_time");

                            // Only is_verify 2 signs in; other values show the -999 tip without
                            // changing signInState.
                            if(rs_verify == 2){
                                _currUser = new Bundle();
                                _currUser.putString("account", rs_account);
                                _currUser.putInt("is_verify", rs_verify);
                                // last_login_time must be numeric text; otherwise new Long throws
                                // and the catch shows the network tip.
                                _currUser.putLong("timestamp", new Long(rs_time));
                                signInState = true;

                                controller.txLogin(user);
                                RaldenorSDK.ins().hideWaitDialog();
                            }else {
                                showLoginFailMsg("-999");
                            }


                        }else {
                            // -4 不符合登陆条件
                            if("-4".equals(rsCode)){
                                // Code -4 stores a placeholder user with an empty account and
                                // is_verify 0, so txLogin shows the minor notice; the calling
                                // activity is then finished.
                                _currUser = new Bundle();
                                _currUser.putString("account", "");
                                _currUser.putInt("is_verify", 0);
                                _currUser.putLong("timestamp", new Long("0"));
                                signInState = true;

                                controller.txLogin(user);
                                RaldenorSDK.ins().hideWaitDialog();

                                activity.finish();

                            }else {
                                MyLogger.i( "login--fail--", "reson:" + reson);
                                showLoginFailMsg(rsCode);
                            }
                        }

                    }else {
                        MyLogger.i( "login--error--", "reson:" + reson);
                        RaldenorSDK.ins().showTips("网络异常!");
                    }

                }catch (Exception e){
                    MyLogger.i( "login--error--", "e:" + e);
                    RaldenorSDK.ins().showTips("网络异常!");
                }
            }
        }, bd);
    }

    /**提示弹窗样式*/
    public static void showLoginFailMsg(String code){
        // Codes not listed leave str as the empty string passed to showTips.
        String str = "";
        switch (code){
            case "-1":
                str = "参数错误!";
                break;
            case "-3":
                str = "帐号或密码错误!";
                break;
            case "-7":
                str = "帐号不存在!";
                break;
            case "-2":
                str = "中宣部实名结果查询异常!";
                break;
            case "-4":
                str = "未成年人无法登陆游戏";
                break;
            case "-999":
                str = "未成年人或未实名认证无法登陆游戏,请填写您的实名信息";
                break;
        }
        RaldenorSDK.ins().showTips(str);
    }

    public static void regist(final Bundle user, final Activity activity){
        if(httpReqRoot.isEmpty()){
            RaldenorSDK.ins().showTipsLong("请求的door未配置");
            return;
        }

        String url = httpReqRoot+api_regist;

        String account = user.getString("account");
        String passwd = user.getString("password");
        String cname = user.getString("cname");
        String cid = user.getString("cid");

        String sb = "account="+account+"&"+"passwd=******"
                +"&cname=******"
                +"&cid=******";

        MyLogger.i( "regist request --", url + "?" + sb);

        JsonObject js = new JsonObject();
        js.addProperty("account", account);
        js.addProperty("passwd", passwd);
        js.addProperty("cname", cname);
        js.addProperty("cid", cid);

        RequestBody bd = RaldenorHelper.getPhpReuest(js);

        // Set before the request so the success callback can sign in with the entered account and
        // password; every failure path clears it.
        _currUser = user;
        RaldenorHelper.sendPhpPost(url, new NetRequestListener() {
            @Override
            public void OnCallBack(int code, String reson) {
                try{
                    JSONObject tmpjs = new JSONObject(reson);
                    if(code == 0){
                        String rsCode = tmpjs.getString("code");
                        String rsMsg = tmpjs.getString("msg");

                        if (rsCode.equals("0")){
                            MyLogger.i( "regist--succes--", "reson:" + reson);

                            String dataStr = tmpjs.getString("data");
                            JSONObject dataJs = new JSONObject(dataStr);
                            String rs_account = dataJs.getString("account");

                            // 登陆
                            String regsuc = activity.getString(R.string.apk_regist_success);
                            RaldenorSDK.ins().showTips(regsuc);
                            RaldenorSDK.ins().hideWaitDialog();
                            // Shows the login screen, then signs in with the stored bundle, which
                            // still holds the password entered at registration.
                            controller.toLogin();

                            signIn(_currUser,activity);
                        }else {
                            _currUser = null;
                            showRegistFailMsg(rsCode);
                            MyLogger.i( "regist--fail--", "reson:" + reson);
                        }

                    }else {
                        // Transport failures use the -7 network tip.
                        _currUser = null;
                        MyLogger.i( "regist--error--", "reson:" + reson);
                        showRegistFailMsg("-7");
                    }

                }catch (Exception e){
                    _currUser = null;
                    MyLogger.e( "regist--error--");
                    e.printStackTrace();
                    showRegistFailMsg("-7");

                }
            }
        }, bd);
    }

    private static void showRegistFailMsg(String code) {
        String str = "";
        switch (code){

            case "-1":
                str = "参数错误,请检查您的实名信息!";
                break;
            case "-2":
                str = "身份证错误!";
                break;
            case "-3":
                str = "名字填写错误!";
                break;
            case "-4":
                str = "身份证信息错误, 请重新填写!";
                break;
            case "-5":
                str = "上报异常,请检查您的实名信息!";
                break;
            case "-7":
                str = "网络异常!";
                break;
            case "-6":
                str = "帐号已存在!";
                break;
        }
        RaldenorSDK.ins().showTips(str);
    }

    public static void logout(){
        // Clears only this class's static state; loginArgs and loginSign in the controller keep
        // their values.
        signInState = false;
        _currUser = null;
    }




    /**
     * Set and read only through these accessors; nothing in this class checks it.
     */
    private static boolean _agreeState = false;
    public static void setAgreeState(boolean agree){
        _agreeState = agree;
    }

    public static boolean getAgreeState(){
        return _agreeState;
    }
    /**
     * Paths appended to the DOOR_ROOT setting; they are public and mutable, so a change affects
     * later requests.
     */
    public static String api_login = "/api/door/login";
    public static String api_regist = "/api/door/register";

}
