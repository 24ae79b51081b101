/*
 * Drives the game-login step and then serves as the bridge between the game page and the SDK.
 * addWebViewToStage polls every 1500 ms until the SDK reports its web view engine ready. It then
 * builds a single full-screen RaldenorWebView, exposes TxJSInterface to page scripts as "txApp"
 * and calls enterGame. The page loads only once the third-party layer returns a non-empty enter
 * link. Page events arrive through handlerJSEvent, which runs the built-in action for the event
 * code and then forwards it to any method registered in methodMap. Calls from Java into the page
 * go through executeJavaScript as javascript: URLs. Lifecycle callbacks pause, resume and destroy
 * the view together with the main activity.
 */
package com.raldenor.txsdk.controller;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.gson.JsonObject;
import com.raldenor.txsdk.R;
import com.raldenor.txsdk.RaldenorConfig;
import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.TxJSInterface;
import com.raldenor.txsdk.manager.WebCacheManager;
import com.raldenor.txsdk.res.MyResourceHelper;
import com.raldenor.txsdk.utils.FileUtils;
import com.raldenor.txsdk.utils.JSONUtils;
import com.raldenor.txsdk.utils.MyLogger;
import com.raldenor.txsdk.utils.RaldeNorCallBackListener;
import com.raldenor.txsdk.webView.RaldenorWebView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

//游戏登录控制 (hook onActivityResume)
//webview
public class WebGameController  implements IStepHandler, Application.ActivityLifecycleCallbacks {

    private int _state              = 0;
    /**
     * Counts polling retries only to vary the status text; it is reset to 0 as soon as the engine
     * is ready.
     */
    private int waitTime            = 0; //等待进入游戏的网页主体数据
    private boolean isEnableLocalCacheChecked = false;
    /**
     * Created once in addWebViewToStage and set back to null in onActivityDestroyed; every user
     * checks it for null, because page calls can arrive before it is created or after it is
     * destroyed.
     */
    private RaldenorWebView mWebView;
    public String mediaUrl;

    private Boolean isFirstLogin = true;
    /**
     * Stays empty until showWebView accepts a valid URL; onBackPressed treats an empty value as
     * "no game page loaded yet".
     */
    private String webUrl = "";
    public WebGameController(){
    }

    @Override
    public int getState(){
        return  _state;
    }

    @Override
    public void setState(int val){
        _state  = val;
    }

    @Override
    public void doing(){
        setState(1);
        addWebViewToStage();
    }

    private void stepOver(){
        setState(2);
        MyLogger.i("-----------------完成游戏登录----------------");
        MyLogger.i("                               ");

        RaldenorSDK.ins().sendEmptyMessage2SDK(RaldenorSDK.MSG_DO_STEP);
    }

    private void addWebViewToStage() {
        BaseController base = RaldenorSDK.ins().base;

        if (RaldenorSDK.ins().isWebViewInit == false) {
            waitTime++;
            // Every third retry shows six dots and the others show three: retries 1 and 2 show
            // three dots, retry 3 shows six.
            if (waitTime % 3 == 0) {
                base.setTxUpdateText("Waiting engine init......");
            } else {
                base.setTxUpdateText("Waiting engine init...");
            }

            //等待webview初始化成功
            RaldenorSDK.ins().delayCall(new RaldeNorCallBackListener() {
                @Override
                public void onCallback(Object Obj) {
                    addWebViewToStage();
                }
            }, 1500);

            return;
        }
        waitTime = 0;
        base.setTxUpdateText(RaldenorSDK.ins().getActivity().getString(R.string.enter_game_step_7));

        // The view is built only on the first ready pass; later calls reuse it and go straight to
        // enterGame.
        if (mWebView == null) {
            mWebView = new RaldenorWebView(RaldenorSDK.ins().getActivity(), null);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            // Index 0 places the web view beneath every child already in the base layout, so views
            // added earlier draw on top of it.
            RaldenorSDK.ins().base.relativeLayout.addView(mWebView, 0, layoutParams);

            RaldenorWebView.setWebContentsDebuggingEnabled(RaldenorSDK.ins().isDebug);

            mWebView.setVerticalScrollBarEnabled(false);
            mWebView.setHorizontalScrollBarEnabled(false);

            // 注册js接口 供js调用java方法
            final TxJSInterface appInterface = new TxJSInterface();
            // Page scripts reach the SDK through window.txApp; forceReport relies on this name
            // when it calls txApp.enterLogin.
            mWebView.addJavascriptInterface(appInterface, "txApp");

            MyLogger.i("addXWalkView2Stage finished");
        }

        enterGame();
    }

    /*--------------------------------------------游戏URL加载 与停止 ---------------------------------------------*/
    //只有登录成功才允许进入游戏
    public void enterGame() {


        String url =  RaldenorSDK.ins().third.getEnterLink();

        // An empty link means login has not finished; this method doesn't retry, so it has to be
        // called again once the link is available.
        if (url.isEmpty()) {
            MyLogger.i("------> webview初始化成功,等待完成登录.");
            return;
        }

        // The load is posted to the UI thread, and the view is checked again inside the Runnable
        // because it may be destroyed before the Runnable runs.
        RaldenorSDK.ins().uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mWebView == null) {
                    return;
                }

                showWebView(url);
            }
        });
    }

    public void showWebView(String webUrl) {
        // Strings that java.net.URL rejects, such as a bare path with no scheme, are logged and
        // dropped, and webUrl keeps its previous value.
        if (!isValidUrl(webUrl)) {
            MyLogger.e("Invalid URL provided: " + webUrl);
            return;
        }
        this.webUrl = webUrl;
        if (mWebView != null)
        {
            MyLogger.i("showWebView:"+webUrl);

            mWebView.loadUrl(webUrl);
            // Timers are resumed after loading because onActivityPaused pauses them for the whole
            // process.
            mWebView.onResume();
            mWebView.resumeTimers();
        }
        if (isFirstLogin == true)
        {
            isFirstLogin = false;
        }
    }

    private boolean isValidUrl(String urlString) {
        try {
            new URL(urlString);
            return true;
        } catch (MalformedURLException e) {
            return false;
        }
    }

    public RaldenorWebView getWebView() {
        return mWebView;
    }

    public String getWebUrl() {
        return webUrl;
    }




    /*--------------------------------------------游戏方法调用 ---------------------------------------------*/

    private void apkMethodCall(int event,String data) {
        BaseController base = RaldenorSDK.ins().base;

        // Event codes come from the page through handlerJSEvent; a code not listed here does
        // nothing in this switch but can still be forwarded through methodMap.
        switch (event) {
            case 1:     //显式等待
                // Data equal to "login" picks the login wait text; any other value, including
                // null, shows the payment wait text.
                int stringId = "login".equals(data) ? R.string.apk_login_tips_2 : R.string.apk_pay_wait;
                base.showWaitDialog(stringId);
                break;
            case 2:     //隐藏等待
                base.hideWaitDialog();
                break;
            case 3:
                RaldenorSDK.ins().showTipsLong(data);
                break;
            case 4:
                // Data equal to "true" exits the SDK directly; any other value goes through
                // reqExit.
                if ("true".equals(data)) {
                    RaldenorSDK.ins().exit();
                } else {
                    //触发调用SDK的游戏退出
                    RaldenorSDK.ins().reqExit();
                }
                break;
            case 5:
                //打开浏览器
                txLinkToBrowserURL(data);
                break;
            case 6:
                //保存base64文件
                txSaveFile(data);
                break;
            case 7:
                MyLogger.i(" --- -- - backtologin called --- -- -");
                backToLogin("true".equals(data));
                break;
            case 8:
                loginout();
                break;
            case 9:
                backToLogin(false);
                break;
            case 10:    //启动充值
                startPay(data);
                break;
            case 11:    //清除缓存
                // Errors from cache clearing are logged instead of thrown, so handlerJSEvent still
                // goes on to its methodMap forwarding.
                try{
                    WebCacheManager.ins().clearCacheHandler();
                } catch(Exception e) {
                    MyLogger.e("清除缓存报错了。" + e.getMessage());
                }
                break;
            case 12:    //上传本地日志
                MyLogger.i("-------准备上传日志 -----------");
                RaldenorSDK.ins().postAppLog();
                break;
            case 13:
                MyLogger.i("------------播放视频------------");
                tryPlayVideo(data);
                break;
            case 101:   //检查init
                MyLogger.i("--------检查SDK初始化-------");
                callPubSDKInit();
                break;
            case 102:   //调用pubSDK登录
                MyLogger.i("--------调用SDK登录-------");
                callPubSDKLogin();
                break;
            // Runs three steps in order: it stores the account data and cdn, sends the device info
            // to the page, then sends the currency code back.
            case 1000:  //登录结束重要消息。
                initGameAccount(data);
                setGameDevice();
                sendEnterLoginBack();
                break;
            default:
                break;
        }
    }

    //尝试播放视频。
    private void tryPlayVideo(String data) {
        URL url = null;
        try {
            url = new URL(data);
        } catch (MalformedURLException e) {
            MyLogger.i("传入的不是一个地址");
        }
        if (url == null) {
            try {
                JSONObject json = new JSONObject(data);
                url = new URL(json.getString("url"));
            } catch (Exception e) {
                MyLogger.e("播放视频报错了。" + e.getMessage());
            }
        }
        RaldenorSDK.ins().showCDNVideo(url);
    }

    //获取账号信息 初始化值;
    private void initGameAccount(String data) {
        MyLogger.i("玩家登录了游戏------");
        String account;
        int agent;
        String cdn;
        int channelId;

        try {
            // account, agent and cdn are required, so a missing key or a wrong type raises
            // JSONException and nothing is stored; channel_id is optional and defaults to 0.
            JSONObject json = new JSONObject(data);
            account = json.getString("account");
            agent = json.getInt("agent");
            cdn = json.getString("cdn");
            channelId = 0;

            if (json.has("channel_id")) {
                channelId = json.getInt("channel_id");
            }
        } catch (JSONException e) {
            MyLogger.e("帐号数据解析失败");
            return;
        }

        // Values go into the shared TxGameData account Bundle, with channel_id stored under the
        // key "channel". RaldenorConfig.cdnUrl is also replaced by the page-supplied cdn for all
        // later readers.
        Bundle bd = TxGameData.getIns().account;
        bd.putString("account", account);
        bd.putInt("agent",agent);
        bd.putString("cdn", cdn);
        bd.putInt("channel",channelId);

        //同步外部配置
        RaldenorConfig.cdnUrl = cdn;
        MyLogger.w("-------------------->重要<--------------------");
        MyLogger.w("修改了cdn:" + cdn);
        MyLogger.w("-------------------->重要<--------------------");
    }

    public void executeJavaScriptByParam(String method,String param) {
        // Builds a guarded call: method "TxGame.onPay" with param "{}" gives
        // JavaScript:if(TxGame.onPay)TxGame.onPay({}). param is inserted as raw script, so string
        // arguments must already carry their quotes.
        String strJSInjectCode = String.format("JavaScript:if(%s)%s(%s)", method,method,param);
        MyLogger.i("" +strJSInjectCode);
        try {
            executeJavaScript( strJSInjectCode );
        }catch (Exception e){
            MyLogger.e("执行JS失败:"+e.getCause());
        }
    }

    /* 游戏中的参数赋值 */
    public void setGameDevice() {
        //设备输出
        JsonObject json = new JsonObject();
        json.addProperty("brand", android.os.Build.BRAND);
        json.addProperty("model", android.os.Build.MODEL);
        json.addProperty("device", android.os.Build.DEVICE);
        json.addProperty("language", RaldenorSDK.ins().curLangTag);
        json.addProperty("location", Locale.getDefault().getDisplayCountry());

        String brandJson = json.toString();
        String strJSInjectCode = "JavaScript:";
        // Defines a fallback SDK_SetDeviceInfo only when the page lacks one. The fallback ignores
        // its argument and stores only brand and model into TxGame.tparams; a page-defined
        // function receives the full JSON with language and location.
        strJSInjectCode += "if(!TxGame.SDK_SetDeviceInfo)"+
                           "TxGame.SDK_SetDeviceInfo=function(){var t=TxGame.tparams||{};t.brand='" + android.os.Build.BRAND + "',t.model='"+android.os.Build.MODEL+"';TxGame.tparams=t};";
        strJSInjectCode += String.format("TxGame.SDK_SetDeviceInfo(%s)",brandJson);

        MyLogger.i("" + strJSInjectCode);
        try {
            executeJavaScript( strJSInjectCode );
        }catch (Exception e){
            MyLogger.e("设备信息赋值失败");
        }
    }

    //向游戏回传currencyCode
    public  void sendEnterLoginBack(){
        JsonObject json = new JsonObject();
        json.addProperty("currencyCode",RaldenorSDK.ins().getCurrencyCode());

        String dataJson = json.toString();
        String strJSInjectCode = "JavaScript:";
        // The existence guard makes this a no-op for pages that don't define sendEnterLoginBack.
        strJSInjectCode += String.format("if(TxGame.sendEnterLoginBack)TxGame.sendEnterLoginBack(%s)",dataJson);

        MyLogger.i("" + strJSInjectCode);
        try {
            executeJavaScript( strJSInjectCode );
        }catch (Exception e){
            MyLogger.e("给游戏传递参数报错");
        }
    }

    //显示全局锁。
    public void showGameLock(){
        MyLogger.e("JavaScript:TxGame.SDK_showLockView()");
        try {
            // The catch only covers failures on the Java side, because executeJavaScript posts the
            // load and returns; errors inside the page never reach it.
            executeJavaScript( "JavaScript:TxGame.SDK_showLockView()" );
        }catch (Exception e){
            MyLogger.e("游戏内未定义SDK_showLockView方法");
        }
    }
    //关闭全局锁。
    public void hideGameLock(){
        MyLogger.e("JavaScript:TxGame.SDK_hideLockView()");
        try {
            executeJavaScript( "JavaScript:TxGame.SDK_hideLockView()" );
        }catch (Exception e){
            MyLogger.e("游戏内未定义SDK_hideLockView方法");
        }
    }

    //主动调用enterLogin
    public void forceReport(){
        String strJSInjectCode = "JavaScript:";
        // Installs SDK_gameLogin if it is absent and then runs it. The function takes cdn from
        // TxGame.tparams, falling back to window.config, and passes it as a JSON string to
        // txApp.enterLogin, the interface registered in addWebViewToStage.
        String method = "if(!TxGame.SDK_gameLogin)"+
                           "TxGame.SDK_gameLogin=function(){var send={cdn:(TxGame.tparams && TxGame.tparams.cdn) || (window.config && window.config.cdn)};" +
                           "  var cfgStr = JSON.stringify(send);" +
                           " if(window.txApp && window.txApp.enterLogin)window.txApp.enterLogin(cfgStr);" +
                           "};" +
                        "TxGame.SDK_gameLogin()";
        strJSInjectCode += method;
        MyLogger.i("" + strJSInjectCode);
        try {
            executeJavaScript( strJSInjectCode );
        }catch (Exception e){
            MyLogger.e("强制调用webview,enterLogin失败:"+e.getMessage());
        }
    }

    public void startPay(String data){
        MyLogger.i("调用第三方支付");
        RaldenorSDK.ins().third.thirdStartPay(data);
    }

    public void loginout(){
        MyLogger.i("========= start login out ===========");
        RaldenorSDK.ins().loginOut();
        // The SDK session is logged out first, then the page is reset through backToLogin.
        backToLogin(false);
    }

    //游戏内刷新
    public void refreshWebview(){
        RaldenorSDK.ins().uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    // Passing true also clears cached files on disk, so the reload fetches the
                    // page again.
                    mWebView.clearCache(true);
                    mWebView.reload();
                }
            }
        });
    }

    //主动退出。
    public void backToLogin(final Boolean isLogout) {
        // refreshWebview posts its own Runnable, so the reload runs in a later UI pass than the
        // logout and the background image.
        RaldenorSDK.ins().uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mWebView == null){
                    return;
                }
                refreshWebview();
                RaldenorSDK.ins().third.proxy.loginOut("");
                RaldenorSDK.ins().base.showBgImage();
            }
        });
    }

    public void txPlayerShare(String data){
        RaldenorSDK.ins().third.thirdMethodCall("playerShare",data);
    }

    public void playerShareCallBack(int result) {
        String strJSInjectCode = "JavaScript:";

        // result is concatenated as a number literal, e.g. 1 gives TxGame.SDK_shareCallBack(1).
        strJSInjectCode += "TxGame.SDK_shareCallBack" + "(" + result + ")";
        MyLogger.e(strJSInjectCode);

        executeJavaScript(strJSInjectCode);
    }

    public void txLinkToBrowserURL(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        RaldenorSDK.ins().getActivity().startActivity(intent);
    }

    public void txSaveFile(String data) {
        try {
            JSONObject sfObj = new JSONObject(data);
            // Expects JSON with "path" and "data" fields; malformed JSON or a missing field is
            // logged and nothing is written.
            FileUtils.writeFileByString(sfObj.getString("path"),sfObj.getString("data"));
        } catch (JSONException e) {
            MyLogger.e("写入BASE64文件报错");
        }
    }

    public void executeJavaScript(final String jsCode) {
        // Calls made before the view exists are dropped. Code runs by loading a javascript: URL on
        // the view's own thread, and the second null check covers a view destroyed between post
        // and run.
        if (mWebView == null){
            return;
        }
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    mWebView.loadUrl(jsCode);
                }
            }
        });

    }

    public String getPayFlag() {
        return RaldenorSDK.ins().third.proxy.getPayFlag();
    }

    //按下返回键
    public void onBackPressed() {
        // Without a view or a loaded URL there is no page to ask, so the app requests exit
        // directly.
        if (getWebView() == null || getWebUrl().equals("")) {
            MyLogger.i("直接退出");
            RaldenorSDK.ins().reqExit();
        } else {
            MyLogger.i(" --------- backpress ---------------");
            // With a page loaded, the back key is only reported as the appBackPressed event, and
            // the page decides what to do.
            executeJavaScript("JavaScript:window.TXSDK && window.TXSDK.emit('appBackPressed','',null)");
        }
    }

    public void onActivityResumed(Activity activity) {
        // Only the SDK's main activity drives downloads and the web view; resumes of other
        // activities are ignored.
        if (activity == RaldenorSDK.ins().base.main) {
            MyResourceHelper.startUpAllDownloads();
            if (mWebView != null) {
                mWebView.resumeTimers();
                mWebView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
        if (activity == RaldenorSDK.ins().base.main) {
            MyResourceHelper.pauseAllDownloads();
            if (mWebView != null) {
                mWebView.pauseTimers();
                mWebView.setVisibility(View.GONE);
            }
        }
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    public void onActivityDestroyed(Activity activity) {
        // Clearing the field after destroy makes later executeJavaScript calls no-ops, and
        // addWebViewToStage would build a new view.
        if (activity ==  RaldenorSDK.ins().base.main) {
            if (mWebView != null) {
                mWebView.destroy();
                mWebView = null;
            }
        }
    }

    /**
     * Maps a page event code to a third-party method name; registering the same code again
     * replaces the earlier name.
     */
    public HashMap<Integer, String> methodMap = new HashMap<>();
    public void registJSEvent(int type,String method){
        methodMap.put(type, method);
    }

    public void audioRecord(int soundErrCode){
    }

    //JS事件中心
    public void handlerJSEvent(int event, String data) {
        // Built-in handling runs first and forwarding second, so one code can trigger both.
        apkMethodCall(event,data);

        MyLogger.i("收到JS事件，类型：" + event);
        if (methodMap != null) {
            String method = methodMap.get(event);

            if (method != null && !method.isEmpty()) {
                RaldenorSDK.ins().third.thirdMethodCall(method,data);
            }
        }
    }

    public void destroy() {

    }

    //-----------------------------AndoridSDK转接器JS------------------------------------------

    public void callPubSDKInit(){
        RaldenorSDK.ins().third.proxy.checkSDKInit(new RaldeNorCallBackListener<Void>() {
            @Override
            public void onCallback(Void arg) {
                // After the init check, the page is notified with appInitCallback, and the login
                // wait dialog is shown.
                callPubSDKInitCallBack();
                RaldenorSDK.ins().base.showWaitDialog(R.string.apk_login_tips_1);
            }
        });
    }

    public void callPubSDKInitCallBack(){
        MyLogger.i(" --------- initcallback ---------------");
        executeJavaScript("JavaScript:window.TXSDK && window.TXSDK.emit('appInitCallback','',null)");
    }

    public void callPubSDKLogin(){
        RaldenorSDK.ins().third.thirdSDKLogin(new RaldeNorCallBackListener() {
            @Override
            public void onCallback(Object Obj) {
                // The callback object is assumed to be a Bundle; it is converted to JSON and
                // emitted to the page as appLoginCallback.
                Bundle bd = (Bundle) Obj;

                JSONObject json = JSONUtils.bundleToJson2(bd);
                callPubSDKLoginCallBack(json.toString());

                RaldenorSDK.ins().delayCall(new RaldeNorCallBackListener() {
                    @Override
                    public void onCallback(Object Obj) {
                        Bundle loginUser = RaldenorSDK.ins().third.loginUser;
                    }
                },2000);
            }
        });
    }

    public void callPubSDKLoginCallBack(String userStr){
        MyLogger.i(" --------- loginCallback ---------------");
        MyLogger.i("userStr:"+userStr);
        // userStr is inserted as a raw JavaScript argument, so it must be a valid JSON literal
        // such as the output of bundleToJson2.
        executeJavaScript("JavaScript:window.TXSDK && window.TXSDK.emit('appLoginCallback',"+userStr+",null)");
    }
}
