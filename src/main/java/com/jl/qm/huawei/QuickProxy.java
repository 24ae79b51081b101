/*
 * Bridges the host framework (RaldenorSDK and its ThirdSDKController) to an SDK reached through
 * the Sdk, User, Payment and Platform singletons. doInitSDK, started from checkSDKInit, registers
 * notifier callbacks, starts SDK init on the UI thread and registers JS event names; the init
 * notifier then completes the stored init listener. Login is asynchronous: the login notifier
 * writes loginUser and loginState, and checkLoginState polls those fields on a delay until it
 * hands a Bundle or null to the controller. Payment and role reporting both need a logged-in user,
 * and payment reuses the last role JSON passed to reportData. Activity lifecycle calls are
 * forwarded to Sdk with the host's current activity.
 */
package com.jl.qm.huawei;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.jwuc.BaseCallBack;
import com.jwuc.Payment;
import com.jwuc.Platform;
import com.jwuc.Sdk;
import com.jwuc.User;
import com.jwuc.entity.GameRoleInfo;
import com.jwuc.entity.OrderInfo;
import com.jwuc.entity.UserInfo;
import com.jwuc.notifier.ExitNotifier;
import com.jwuc.notifier.InitNotifier;
import com.jwuc.notifier.LoginNotifier;
import com.jwuc.notifier.LogoutNotifier;
import com.jwuc.notifier.PayNotifier;
import com.jwuc.notifier.SwitchAccountNotifier;
import com.raldenor.txsdk.InitConfig;
import com.raldenor.txsdk.RaldenorConfig;
import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.controller.IThirdProxy;
import com.raldenor.txsdk.controller.ThirdSDKController;
import com.raldenor.txsdk.controller.WebGameController;
import com.raldenor.txsdk.frags.FragmentManager;
import com.raldenor.txsdk.utils.MyLogger;
import com.raldenor.txsdk.utils.RaldeNorCallBackListener;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快接入sdk，统一使用快接入回调
 ***/
public class QuickProxy implements IThirdProxy {

    private final ThirdSDKController controller;
    /**
     * Holds the raw JSON of the latest reportData(String) call. It is stored before its fields are
     * parsed, so a bad object is still kept; gameRoleInfo then returns null and payments go out
     * without role info.
     */
    private JSONObject lastGameRole; //上报角色信息

    /**
     * Called by checkSDKInit when init is already done, or by the init notifier's onSuccess. A
     * null argument to checkSDKInit keeps the previously stored listener.
     */
    private RaldeNorCallBackListener<Void> initCallback;

    private int fcmAge = -1;

    /**
     * Pending polls left before a login counts as timed out. callSDKLogin resets it to 20 * 60 =
     * 1200, and checkLoginState decrements it once per pending poll, each scheduled with a delay
     * of 1000.
     */
    private int loginTimeout = 20 * 60;

    /**
     * Bundle with uid, userName and token from the login notifier. Non-null means logged in;
     * preSDKLogin, callSDKLogin, startPay and reportData all branch on it.
     */
    private Bundle loginUser;
    /**
     * Login outcome shared by the notifiers and the polling loop: 1 success, -1 cancelled or
     * failed, 0 pending or logged out.
     */
    private int loginState = 0;

    private Boolean isSDKInit = false;
    /**
     * Set by doInitSDK and cleared by both init notifier outcomes, so after a failed init the next
     * checkSDKInit starts init again.
     */
    private Boolean isInitRunning = false; //避免多次调用
    /**
     * True while a checkLoginState chain is running. It stops callSDKLogin from starting a second
     * chain, and each terminal branch of the chain clears it.
     */
    private Boolean isNowLogin = false;

    public QuickProxy() {
        // The controller is read once here, so later changes to RaldenorSDK.ins().third are not seen
        // by this instance.
        controller = RaldenorSDK.ins().third;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity ctx = RaldenorSDK.ins().getActivity();
        // Uses the host's current activity on each call rather than one stored here.
        Sdk.getInstance().onActivityResult(ctx, requestCode, resultCode, data);
    }

    @Override
    public void checkSDKInit(RaldeNorCallBackListener<Void> initCallback) {
        MyLogger.i("开始初始化第三方SDK----");
        // The listener is saved before the branch so that, when init is already in progress, the
        // pending init's onSuccess still calls it.
        if (initCallback != null) {
            this.initCallback = initCallback;
        }
        RaldenorSDK.ins().useThirdExit = true; //使用第三方退出界面

        // Three cases: already initialised calls back at once; not initialised and idle starts
        // doInitSDK; init running only waits for the notifier. A failed init never calls the
        // listener.
        if (isSDKInit) {
            MyLogger.i("已经初始化第三方SDK----");
            if (this.initCallback != null) {
                this.initCallback.onCallback(null);
            }
        } else {
            MyLogger.i("开始初始化第三方SDK----");
            MyLogger.i("isInitRunning----" + isInitRunning);
            if (!isInitRunning) {
                doInitSDK();
            }
        }
    }

    //注册快接入通知
    private void initQkNotifiers() {
        // Each listener writes shared fields instead of returning values. This runs from both
        // onMainActivityCreate and doInitSDK, so registration is repeated before init starts.
        Platform.getInstance()
                .setInitNotifier(new InitNotifier() {
                    //sdk初始化成功/失败回调
                    @Override
                    public void onSuccess() {
                        MyLogger.i("SdkSdk init success");
                        // isSDKInit is set before the listener runs, so a checkSDKInit made from
                        // inside that listener takes the already-initialised branch.
                        isSDKInit = true;
                        isInitRunning = false;

                        if (initCallback != null) {
                            initCallback.onCallback(null);
                        }
                    }

                    @Override
                    public void onFailed(String error, String msg) {
                        MyLogger.i("Sdk init fail");
                        isSDKInit = false;
                        isInitRunning = false;
                    }
                })
                .setLoginNotifier(new LoginNotifier() {
                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        // A null userInfo leaves loginState at 0, so the poll keeps waiting until
                        // it times out.
                        if (userInfo != null) {
                            MyLogger.i("登陆成功" + "\n\r"
                                    + "UserID:  " + userInfo.getUID() + "\n\r"
                                    + "UserName:  " + userInfo.getUserName());
                            //处理登录成功后的事情
                            loginUser = new Bundle();
                            loginUser.putString("uid", userInfo.getUID());
                            loginUser.putString("userName", userInfo.getUserName());
                            loginUser.putString("token", userInfo.getToken());
                            // loginUser is filled before loginState becomes 1, and 1 is what makes
                            // checkLoginState pass loginUser to the controller.
                            loginState = 1;
                        }
                    }

                    @Override
                    public void onCancel() {
                        //处理登录取消了事件
                        MyLogger.i("取消登陆");
                        loginUser = null;
                        loginState = -1;
                    }

                    @Override
                    public void onFailed(String error, String msg) {
                        loginUser = null;
                        loginState = -1;
                        // The SDK error code is shown as a long tip here; the poll later shows its
                        // own failure tip as well.
                        RaldenorSDK.ins().showTipsLong("登陆失败:" + error);
                    }
                })
                .setLogoutNotifier(new LogoutNotifier() {
                    @Override
                    public void onSuccess() {
                        MyLogger.i("注销成功");
                        // Only a successful logout clears state here; loginOut has already cleared
                        // the same fields locally before asking the SDK.
                        loginState = 0;
                        loginUser = null;
                    }

                    @Override
                    public void onFailed(String error, String msg) {
                        MyLogger.i("注销失败");
                    }
                }).setSwitchAccountNotifier(new SwitchAccountNotifier() {
                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        // Switching account only logs; loginUser keeps the previous account's uid
                        // and token.
                        if (userInfo != null) {
                            MyLogger.i("切换账号成功" + "\n\r"
                                    + "UserID:  " + userInfo.getUID() + "\n\r"
                                    + "UserName:  " + userInfo.getUserName());
                        }
                    }

                    @Override
                    public void onFailed(String error, String msg) {
                        MyLogger.i("切换账号失败:" + error);
                    }

                    @Override
                    public void onCancel() {
                        //处理切换账号取消了事件
                        MyLogger.i("取消切换账号");
                    }
                })
                .setPayNotifier(new PayNotifier() {
                    @Override
                    public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
                        // Payment outcomes are only logged; nothing is passed back to the
                        // controller or the game from these callbacks.
                        MyLogger.i("支付成功，sdkOrderID:" + sdkOrderID + ",cpOrderID:" + cpOrderID);
                    }

                    @Override
                    public void onCancel(String cpOrderID) {
                        //处理支付取消了事件
                        MyLogger.i("支付取消，cpOrderID:" + cpOrderID);
                    }

                    @Override
                    public void onFailed(String cpOrderID,
                                         String message, String sdkOrderID) {
                        //处理支付失败了事件
                        MyLogger.i("支付失败:"
                                + "pay failed,cpOrderID:" + cpOrderID + ",message:" + message);
                    }
                })
                .setExitNotifier(new ExitNotifier() {
                    @Override
                    public void onSuccess() {
                        // Finishes the host activity, then ends the whole process with status 0.
                        RaldenorSDK.ins().getActivity().finish();
                        System.exit(0);
                    }

                    @Override
                    public void onFailed(String error, String msg) {
                        MyLogger.i("退出失败：" + error);
                    }
                });
    }


    //进行第三方SDK初始化,设置回调函数
    public void doInitSDK() {
        // Marked running first so checkSDKInit calls made before the notifier fires do not start a
        // second init.
        isInitRunning = true;
        MyLogger.i("开始初始化第三方SDK----000");
        RaldenorSDK.ins().postWatch("c-sdk-init", "start");
        RaldenorSDK.ins().useThirdExit = true; //使用第三方退出界面

        final Activity activity = RaldenorSDK.ins().getActivity();

        // 初始化通知
        initQkNotifiers();

        // Product code and key come from this module's string resources and go unchanged to Sdk
        // init.
        String pcode = activity.getString(R.string.quick_product_code);
        String pkey = activity.getString(R.string.quick_product_key);

        // Init is posted to the UI thread, so this method returns before init completes; the
        // outcome arrives only through the init notifier.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Sdk.getInstance().init(activity, pcode, pkey);
            }
        });

        //JS事件注册
        WebGameController web = RaldenorSDK.ins().gameController;
        // Pairs numeric event codes with event names on the game controller.
        web.registJSEvent(1001, "reportData");
        web.registJSEvent(1002, "js_enterGame");
        web.registJSEvent(1003, "js_createRole");
        web.registJSEvent(1004, "js_levelUp");
        web.registJSEvent(1007, "js_chapterUp");
        web.registJSEvent(18001, "gameEventReport");
        MyLogger.i("开始初始化第三方SDK---- 111");
    }


    @Override
    public void preSDKLogin() {
        if (loginUser != null) {
            MyLogger.i("游戏已经登录帐号..." + loginUser.getString("uid"));
            // A cached user is handed back to the controller without a new SDK login.
            controller.thirdSDKLoginResult(loginUser);
        } else {
            // With no cached user, a fresh login starts with empty params.
            this.callSDKLogin("");
        }
    }

    public void callSDKLogin(String params) {
        // params is not read. The method returns at once while a poll chain is running, and does
        // nothing when loginUser is already set, so that path never calls the controller.
        if (isNowLogin) {
            return;
        }
        if (loginUser == null) {
            isNowLogin = true;
            // Reset to 0 so a -1 left by an earlier failure is not read as this attempt's result.
            loginState = 0;
            loginTimeout = 20 * 60;
            RaldenorSDK.ins().postWatch("c-sdk-login", "start");

            MyLogger.i("SDK登录中...");
            //隐藏SDK loading
            RaldenorSDK.ins().base.hideWaitDialog();

            final Activity activity = RaldenorSDK.ins().getActivity();
            User.getInstance().login(activity);
            // Polling starts right after the SDK login call; the controller hears the result only
            // from checkLoginState.
            checkLoginState();
        }
    }

    /**
     * 每秒检测一次登录状态，直到登录成功、失败或超时
     **/
    private void checkLoginState() {
        // Each tick schedules at most one next tick, so one chain runs per login. Trace: with
        // loginTimeout 1200 and loginState staying 0, the 1200th pending tick decrements it to 0
        // and reports null; a state of 1 or -1 on any earlier tick ends the chain instead.
        RaldenorSDK.ins().delayCall(new RaldeNorCallBackListener() {
            @Override
            public void onCallback(Object data) {
                MyLogger.i("等待登录结果......" + loginTimeout + "  " + loginState);
                if (loginState == 1) {
                    MyLogger.i("告知tianxisdk,登录成功......");
                    //返回天玺SDK中
                    controller.thirdSDKLoginResult(loginUser);
                    // On success the controller gets the Bundle, framework fragments are cleared
                    // and the background image is hidden.
                    FragmentManager.getIns().clearFragment();

                    isNowLogin = false;

                    //隐藏背景图
                    RaldenorSDK.ins().base.hideBgImage();
                } else if (loginState == -1) {
                    MyLogger.i("登录失败......");
                    RaldenorSDK.ins().showTipsLong("登录失败");
                    // Failure and timeout both report null to the controller and hide the wait
                    // dialog; only failure also shows a tip.
                    controller.thirdSDKLoginResult(null);
                    RaldenorSDK.ins().base.hideWaitDialog();

                    isNowLogin = false;
                } else {
                    loginTimeout--;
                    if (loginTimeout <= 0) {
                        MyLogger.i("登录超时......");
                        controller.thirdSDKLoginResult(null);
                        RaldenorSDK.ins().base.hideWaitDialog();

                        isNowLogin = false;
                    } else {
                        checkLoginState();
                    }
                }
            }
        }, 1000);
    }

    @Override
    public void onActivityBackPress() {
        MyLogger.i("onbackpress");
        // Back press is routed to the framework's exit request rather than handled here.
        RaldenorSDK.ins().reqExit();
    }

    @Override
    public void loginOut(String params) {
        MyLogger.i("退出/切换游戏--loginOut");
        Activity activity = RaldenorSDK.ins().getActivity();
        // Local state is cleared before the SDK logout, so a later preSDKLogin starts a new login
        // even if the SDK logout fails.
        loginState = 0;
        loginUser = null;
        isNowLogin = false;
        User.getInstance().logout(activity);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public Boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key triggers the same exit request as onActivityBackPress; false is returned
        // for every key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            RaldenorSDK.ins().reqExit();
        }
        return false;
    }

    @Override
    public String getEnterLink() {
        // The review flag takes priority over the test flag; when both are false the production
        // setting is read.
        Boolean isPublish = RaldenorConfig.isTSTag;
        Boolean isTestServer = RaldenorConfig.isDebugSvrLink;
        //提审服
        if(isPublish) {
            MyLogger.i("------连提审服------");
        } else if(isTestServer) {
            // 测试服
            MyLogger.i("------连测试服------");
        } else {
            // 正式服
            MyLogger.i("------连正式服------");
        }

        final Activity activity = RaldenorSDK.ins().getActivity();
        String rootUrl = null;
        if (isPublish) {
            rootUrl = InitConfig.getSetting("GAME_DOOR_URL_TS");
        } else if (isTestServer) {
            rootUrl = InitConfig.getSetting("GAME_DOOR_URL_TEST");
        } else {
            rootUrl = InitConfig.getSetting("GAME_DOOR_URL");
        }

        String qudaoId = activity.getString(R.string.tx_qudao_id);
        String gameId = activity.getString(R.string.tx_game_id);
        String cdnm = RaldenorSDK.ins().getPackageName();

        // Channel id, game id and package name are appended as a query, inserted as they are; e.g.
        // root "R" with ids "7" and "9" and package "p" gives "R?qudao_id=7&game_id=9&cdnm=p".
        rootUrl += String.format("?qudao_id=%s&game_id=%s&cdnm=%s", qudaoId, gameId, cdnm);

        return rootUrl;
    }

    @Override
    public String getPayFlag() {
        return "android";
    }

    /*** json-支付参数：productId, productName, GoodsDesc, cpOrderID, amount, count, callbackUrl ***/
    @Override
    public void startPay(String jsonStr) {
        // Payment requires a logged-in user; otherwise the request is dropped after an error log.
        if (loginUser == null) {
            MyLogger.e("还未登录,不能拉起支付");
            return;
        }
        MyLogger.i("拉起支付" + jsonStr);

        try {
            JSONObject orderObj = new JSONObject(jsonStr);
            Activity activity = RaldenorSDK.ins().getActivity();
            // Role info comes from the last reported role; it is null if reportData was never
            // called or its data fails to parse.
            GameRoleInfo gameRoleinfo = gameRoleInfo();

            String productId = orderObj.has("productId") ? orderObj.getString("productId") : "";
            String productName = orderObj.has("productName") ? orderObj.getString("productName") : "";
            // Missing keys get defaults: GoodsDesc falls back to productName, count to 1, amount
            // to 0, other strings to empty. A present key that cannot be converted throws
            // JSONException, which is logged and no payment starts.
            String GoodsDesc = orderObj.has("GoodsDesc") ? orderObj.getString("GoodsDesc") : productName;
            String cpOrderId = orderObj.has("cpOrderID") ? orderObj.getString("cpOrderID") : "";
            int amount = orderObj.has("amount") ? orderObj.getInt("amount") : 0;
            int count = orderObj.has("count") ? orderObj.getInt("count") : 1;
            String callbackUrl = orderObj.has("callbackUrl") ? orderObj.getString("callbackUrl") : "";

            OrderInfo order = new OrderInfo();
            order.setCpOrderID(cpOrderId);
            order.setGoodsName(productName);
            order.setCount(count);
            order.setAmount(amount);

            order.setGoodsID(productId);
            order.setGoodsDesc(GoodsDesc);
            // The same amount value is used for both the order amount and the price.
            order.setPrice(amount);
            order.setExtrasParams("");
            order.setCallbackUrl(callbackUrl);

            Payment.getInstance().pay(activity, order, gameRoleinfo);
        } catch (JSONException e) {
            MyLogger.w("游戏数据解析报错" + e);
        }

    }

    @Override
    public void consumeItem(String jsonStr) {
    }

    @Override
    public void queryPurchases() {
    }

    @Override
    public void storeReview(String scene) {

    }

    @Override
    public void reportCrash(Throwable error) {
    }

    /**
     * 页面事件
     **/
    @Override
    public void methodInvoke(String method, String params) {
        MyLogger.i("收到事件：" + "methodName=" + method + "," + "param=" + params);

        // Names other than the four handled here are ignored after the log line.
        if (method.equals("reportData")) {
            this.reportData(params);
        } else if (method.equals("callSDKLogin")) {
            this.callSDKLogin(params);
        } else if (method.equals("exitApp")) {
            this.exitApp();
        } else if (method.equals("showThirdAgreement")) {
            this.showThirdAgreement(params);
        }
    }

    //（面向游戏）弹出快接入协议框
    private void showThirdAgreement(String params) {
        final Activity activity = RaldenorSDK.ins().getActivity();
        // params is not read. Accepting hands off to the framework's agreement handler; refusing
        // goes to exitApp.
        Sdk.getInstance().showPrivace(activity, new BaseCallBack() {
            @Override
            public void onSuccess(Object... objects) {
                MyLogger.w("同意协议");
                RaldenorSDK.ins().agreement.userAgreeHandler();
            }

            @Override
            public void onFailed(Object... objects) {
                MyLogger.w("拒绝协议,退出游戏?");
                exitApp();
            }
        });
    }

    @Override
    public void onMainActivityCreate(Bundle savedInstanceState) {
        Activity activity = RaldenorSDK.ins().getActivity();
        // Notifiers are registered before Sdk.onCreate; doInitSDK registers them again later.
        initQkNotifiers();
        Sdk.getInstance().onCreate(activity);
    }

    @Override
    public void onMainActivityStart() {
        Activity activity = RaldenorSDK.ins().getActivity();
        Sdk.getInstance().onStart(activity);
    }

    @Override
    public void onActivityRestart() {
        Activity activity = RaldenorSDK.ins().getActivity();
        Sdk.getInstance().onRestart(activity);
    }

    @Override
    public void onActivityNewIntent(Intent intent) {
        Sdk.getInstance().onNewIntent(intent);
    }

    public void onMainActivityPause() {
        Activity activity = RaldenorSDK.ins().getActivity();
        // Pause, resume, stop and destroy forward to Sdk with the host's current activity, like
        // the other lifecycle hooks.
        Sdk.getInstance().onPause(activity);
    }

    public void onMainActivityResume() {
        Activity activity = RaldenorSDK.ins().getActivity();
        Sdk.getInstance().onResume(activity);
    }

    public void onMainActivityStop() {
        Activity activity = RaldenorSDK.ins().getActivity();
        Sdk.getInstance().onStop(activity);
    }

    public void onMainActivityDestroy() {
        Activity activity = RaldenorSDK.ins().getActivity();
        Sdk.getInstance().onDestroy(activity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void reportData(String params) {
        MyLogger.i("reportdata:  params = " + params);
        // Reports are dropped before login. The raw object is stored before reporting so startPay
        // can reuse it for role info.
        if (loginUser == null) {
            MyLogger.e("还未登录不能上报");
            return;
        }
        try {
            JSONObject gameRole = new JSONObject(params);
            this.lastGameRole = gameRole;
            reportData(gameRole);
        } catch(Exception ee) {
            MyLogger.w("解析上报数据报错1" + ee.getStackTrace());
        }
    }

    /***
     * 上报角色信息到SDK
     * String params :
        dataType:(为0时以新建角色方式上报)
        server_id:(区服ID)
        server_name:(区服名称)
        role_id:(角色ID)
        role_name:(角色名称)
        role_level:(角色等级)
        party_name:(帮派名称)
        role_balence:(拥有的游戏币)
        time:(更新时间)
        role_vip:(vip等级)
        role_power:(角色权利)
        total_recharge:(总充值)
     *
     ***/
    public void reportData(JSONObject dataObj) {
        Activity activity = RaldenorSDK.ins().getActivity();

        try {
            GameRoleInfo roleinfo = getRoleInfo(dataObj);
            if (roleinfo == null) {
                return;
            }

            int reportype = dataObj.getInt("dataType");
            // dataType 0 passes true, which the block comment above ties to role creation; any
            // other value passes false. getRoleInfo has already read dataType, so a missing key
            // returns null before this point.
            if (reportype == 0) {
                User.getInstance().setGameRoleInfo(activity, roleinfo, true);
            } else {
                User.getInstance().setGameRoleInfo(activity, roleinfo, false);
            }
        } catch(Exception ee) {
            MyLogger.w("解析上报数据报错1" + ee.getStackTrace());
        }
    }

    public GameRoleInfo getRoleInfo(JSONObject dataObj) {
        try {
            // Every key except total_recharge is required; any missing or non-convertible value
            // lands in the catch, is logged, and makes this return null. E.g. server_id 12 or "12"
            // both become "12" for setServerID, because JSONObject.getInt converts numeric
            // strings.
            GameRoleInfo roleinfo = new GameRoleInfo();

            int reportype = dataObj.getInt("dataType");
            int serverId = dataObj.getInt("server_id");
            String serverName = dataObj.getString("server_name");
            String roleId = dataObj.getString("role_id");
            String roleName = dataObj.getString("role_name");
            int roleLevel = dataObj.getInt("role_level");
            String partName = dataObj.getString("party_name");
            String coins = dataObj.getString("role_balence");
            //角色创建/升级时间
            String roleCreateTime = dataObj.getString("time");
            long createTime = new Date().getTime();
            //vip等级
            int vip = dataObj.getInt("role_vip");
            //角色权力，这里传字符串
            String rolePower = dataObj.getString("role_power");
            //总充值金额
            if (dataObj.has("total_recharge")) {
                dataObj.getString("total_recharge");
            }

            roleinfo.setServerID("" + serverId);
            roleinfo.setServerName(serverName);
            roleinfo.setGameRoleName(roleName);
            roleinfo.setGameRoleID(roleId);
            roleinfo.setGameBalance(coins);
            roleinfo.setVipLevel("" + vip);
            roleinfo.setGameUserLevel("" + roleLevel);
            roleinfo.setPartyName(partName); //公会名
            roleinfo.setRoleCreateTime(roleCreateTime); //创建角色的时间
            // These fields are not taken from the input JSON; they are fixed to empty strings or
            // "无".
            roleinfo.setPartyId(""); //帮派、帮会id
            roleinfo.setGameRoleGender(""); //角色性别
            roleinfo.setGameRolePower(rolePower); //角色权力
            roleinfo.setPartyRoleId(""); // 角色阵营
            roleinfo.setPartyRoleName(""); // 阵营名
            roleinfo.setProfessionId("无"); // 职业
            roleinfo.setProfession("无"); // 职业
            roleinfo.setFriendlist("无"); // 好友列表

            return roleinfo;
        } catch(Exception ee) {
            MyLogger.w("解析上报数据报错1" + ee.getStackTrace());
        }
        return null;
    }

    /*** 获取游戏角色信息 **/
    public GameRoleInfo gameRoleInfo() {
        if (lastGameRole == null) {
            return null;
        }
        // The stored JSON is parsed again on every call, so each payment gets a new GameRoleInfo
        // built from it.
        return getRoleInfo(lastGameRole);
    }

    public void exitApp() {
        MyLogger.i("退出游戏exit");
        Activity activity = RaldenorSDK.ins().getActivity();

        // Sdk.exit(activity) runs whichever value isShowExitDialog returns; a successful exit
        // reaches the ExitNotifier, which finishes the activity and ends the process.
        if (Platform.getInstance().isShowExitDialog()) {
            Sdk.getInstance().exit(activity);
        } else {
            Sdk.getInstance().exit(activity);
        }
    }
}
