/*
 * Answers each resource request from the game's web view: it returns a WebResourceResponse built
 * from APK assets, an OBB expansion zip, files cached on disk or a synchronous network fetch, or
 * null so the page loads the url itself. shouldInterceptRequest runs the cases in a fixed order,
 * and the first that yields a response wins. It shares state through InitConfig settings,
 * RaldenorConfig.cdnUrl and RaldenorConfig.isObbValid. Local copies from the OBB, coreRes, the
 * save folder and the coreRes asset are served only after MyResourceHelper.isFileValid accepts
 * them. showEnterGameStep and showGameView drive the loading text and progress shown while the
 * game starts.
 */
package com.raldenor.txsdk.res;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebResourceResponse;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.raldenor.txsdk.InitConfig;
import com.raldenor.txsdk.R;
import com.raldenor.txsdk.RaldenorConfig;
import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.controller.BaseController;
import com.raldenor.txsdk.net.MyHttpUtil;
import com.raldenor.txsdk.utils.AESUtils;
import com.raldenor.txsdk.utils.AssetFileUtils;
import com.raldenor.txsdk.utils.FileUtils;
import com.raldenor.txsdk.utils.MyLogger;
import com.raldenor.txsdk.utils.MyMD5Util;
import com.raldenor.txsdk.utils.OkHttpInputStream;
import com.raldenor.txsdk.utils.RaldeNorCallBackListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class MyResourceClient {

    /**
     * Returning null means the web view fetches the url normally. Interception is active only when
     * the GAME_LOCAL_CACHE setting is exactly "1". The order is: loading cover, server background,
     * first game JS, API calls, query-string JS, version.vs, OBB, local files, network. Moving a
     * check later lets an earlier branch claim its urls.
     */
    public WebResourceResponse shouldInterceptRequest(final String url) {
        if (!"1".equals(InitConfig.getSetting("GAME_LOCAL_CACHE"))) {
            return null;
        }
        MyLogger.v("RES: 开始加载1 :" + url);
        Context context = RaldenorSDK.ins().base.context;

        // 优先显示PLAT_LOADING设置的封面
        String plat_loading = InitConfig.getSetting("PLAT_LOADING");
        // The PLAT_LOADING value is used both as a substring to find in the url and as the asset
        // path. The asset is served only when both tests pass.
        if (plat_loading != null && !plat_loading.isEmpty()) {

            boolean is_plat_loading = url.indexOf(plat_loading) > -1;
            boolean is_exist_plat_loading =  AssetFileUtils.isAssetsFileExist(context, plat_loading);
            {
                MyLogger.v("RES: 开始加载3 :" + is_plat_loading + "|" + is_exist_plat_loading);
                if (is_plat_loading && is_exist_plat_loading) {
                    byte[] response = AssetFileUtils.readFile(context, plat_loading);
                    MyLogger.v("RES: 开始加载4 :" + response.length);
                    // The MIME type comes from the requested url, not from the asset name.
                    return createResponse(MyResourceHelper.getMimeType(url), new ByteArrayInputStream(response));
                } else {
                    MyLogger.v("RES: 开始加载5 ");
                }
            }
        }

        // 服务器背景图从assets中读取
        String plat_server_background = InitConfig.getSetting("PLAT_SERVERBACKGROUND");
        if (plat_server_background != null && !plat_server_background.isEmpty()) {
            boolean is_plat_server_background = url.indexOf(plat_server_background) > -1;
            boolean is_exist_plat_server_background = AssetFileUtils.isAssetsFileExist(context,plat_server_background);
            if (is_plat_server_background && is_exist_plat_server_background) {
                byte[] response = AssetFileUtils.readFile(context,plat_server_background);
                return createResponse(MyResourceHelper.getMimeType(url), new ByteArrayInputStream(response));
            }
        }

        // 按固定流程处理的js
        String game_first_js = InitConfig.getSetting("GAME_FIRST_JS");
        Boolean isVersionFile = url.indexOf(game_first_js) != -1;
        // A request for the first game JS marks entry into the game. The progress moves to step 2,
        // the CDN base is recorded, then showGameView jumps to step 6. The script itself is still
        // loaded by the page, because null is returned.
        if (isVersionFile) {
            // 截取该js之前的url作为CDN
            MyLogger.i("RES: 需要初始化Version.vs文件");
            showEnterGameStep(2);
            // The CDN base is set only while empty, so the first url seen wins. Example: url
            // "a/b/web.js?v=3" with setting "web.js" gives cdnUrl "a/b/".
            if (RaldenorConfig.cdnUrl.isEmpty()) {
                RaldenorConfig.cdnUrl = url.substring(0, url.indexOf(game_first_js));
                MyLogger.w("-------------------->重要<--------------------");
                MyLogger.w("使用web.js的路径当cdn:" + RaldenorConfig.cdnUrl);
                MyLogger.w("-------------------->重要<--------------------");
            }
            showGameView();
            return null;
        }

        // 特定接口调用，交给页面自行处理
        if (checkRequestUrl(url)) {
            MyLogger.i("RES: API请求交给页面自行处理 :" + url);
            return null;
        }
        // js文件，直接走网络
        Boolean isJS = url.indexOf(".js?") != -1;
        if (isJS) {
            MyLogger.i("RES: js文件交由页面自行处理 :" + url);
            return null;
        }

        // 以上都不符合,取出url中真正的资源url
        String[] URL_Resource = MyResourceHelper.getPureResUrl(url);
        String resUrl = URL_Resource[0];
        if (resUrl != null) {
            // 游戏自己读取version.vs文件，返回对应的byte[]
            boolean getVersionVs = resUrl.contains("version.vs");
            if (getVersionVs) {
                MyLogger.i("RES: 游戏内读取version.vs文件");
                // The downloaded block is passed to initCdnVersion before the empty check, so a
                // null or empty download is also handed to it. Only a non-empty block is returned
                // to the game.
                byte[] response = MyResourceHelper.downloadVersionVSBlock(url);
                MyResourceHelper.initCdnVersion(response);
                if (response == null || response.length == 0) {
                    return null;
                }
                return createResponse(MyResourceHelper.getMimeType(url), new ByteArrayInputStream(response));
            }
            // 如果obb有效，则优先从obb中获取资源
            if (RaldenorConfig.isObbValid) {
                WebResourceResponse webResourceResponse = tryGetResFromObb(url, resUrl);
                if (webResourceResponse != null) {
                    return webResourceResponse;
                }
            }
            // 如果从obb中获取资源失败，则从本地缓存中获取
            WebResourceResponse webResponse = tryGetResFromAssets(url, resUrl);
            if (webResponse != null) {
                return webResponse;
            }
        }
        // 本地获取资源失败，则尝试从网络加载
        WebResourceResponse webResponse = downloadResFromNetWork(url, resUrl);
        if (webResponse != null) {
            return webResponse;
        }

        // 以上所有都没获取到，则交给页面自己去处理
        MyLogger.i("没有正常获取本地资源，交给页面自行处理!");
        return null;
    }

    /**
     * Logs the error text and the failing url only. No reload or fallback is triggered here.
     */
    public void onReceivedError(String url, String error) {
        MyLogger.e("error:" + error);
        MyLogger.e("at:" + url);
        if (url != null) {
            int index_doorurl = url.indexOf("api/door?");
        }

    }

    /**
     * Returns true when the page should handle the url itself. GAME_REQUEST_API is a
     * comma-separated list, and any entry found as a substring matches. Otherwise, a url whose
     * text after the last '/' has no dot is treated as an API call. Examples: "x/api/login" gives
     * true, and "x/img/a.png?v=1" gives false.
     */
    private Boolean checkRequestUrl(String url) {
        String requestApi = InitConfig.getSetting("GAME_REQUEST_API");

        String[] split = requestApi.split(",");

        for (int i = 0; i < split.length ; i++) {
            boolean is_request_api = url.indexOf(split[i]) > -1;
            if (is_request_api) {
                return true;
            }
        }
        try {
            // The URL object only serves to reject malformed urls; that exception lands in the
            // catch and yields true.
            URL myUrl = new URL(url);
            boolean isPath = url.substring(url.lastIndexOf('/') + 1).contains(".");
            if (isPath) return false;
            return true;
        } catch (Exception e) {
            MyLogger.e("checkRequestUrl error:" + e.getMessage() + e.getCause());
            return true;
        }
    }

    /**
     * Every local response claims status 200 with a UTF-8 charset. WebResourceResponse rejects an
     * empty reason phrase, so "request:ok" must stay non-empty. The wildcard CORS header lets game
     * scripts from another origin read the data.
     */
    public WebResourceResponse createResponse(String type, InputStream inputStream) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Access-Control-Allow-Origin", "*");
        return new WebResourceResponse(type, "UTF-8", 200, "request:ok", headers, inputStream);
    }

    /**
     * 从obb中尝试获取资源,只有obb有效时会尝试从obb中获取资源
     *
     * @param url    在页面上被加载的完整url
     * @param resUrl url中隐藏的资源url，剥离了header
     * @return 如果obb中没有该资源，则返回null
     */
    private WebResourceResponse tryGetResFromObb(String url, String resUrl) {
        // OBB entries are keyed by the MD5 of the versioned resource name, not by resUrl. The
        // whole entry is read into memory so it can be validated before it is served. Any
        // exception is swallowed and yields null. The stream is closed in finally on every path.
        MyLogger.d("try get res from Obb --> " + resUrl);
        // obb条目以资源版本名的MD5命名
        String resFileName = MyResourceHelper.getResVersionName(url);
        String resNameMd5 = MyMD5Util.getStrMD5(resFileName);
        MyLogger.d("resName：" + resUrl);
        MyLogger.d("resNameMd5：" + resNameMd5);
        ZipResourceFile expansionFile = MyResourceHelper.getObbZipFile();
        if (expansionFile == null) {
            MyLogger.d("读取不到obb");
            return null;
        }
        InputStream inputStream = null;
        try {
            inputStream = expansionFile.getInputStream(resNameMd5);
            if (inputStream != null) {
                byte[] response = FileUtils.readInputSteam(inputStream);
                boolean isContentRight = MyResourceHelper.isFileValid(resUrl, response);
                if (!isContentRight) {
                    MyLogger.d("obb文件MD5与资源服务器记录不一致,文件交由crosswalk自行处理0 :" + resUrl);
                    return null;
                }
                MyLogger.d("资源从obb加载 :" + resUrl);
                return createResponse(MyResourceHelper.getMimeType(url), new ByteArrayInputStream(response));
            } else {
                MyLogger.d("资源从网络加载7 :" + resUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.close(inputStream);
        }
        return null;
    }

    /**
     * 尝试从本地获取资源，依次从coreRes、保存目录、Assets中获取
     *
     * @param url    在页面上被加载的完整url
     * @param resUrl url中隐藏的资源url
     * @return 如果文件存在本地并且校验通过则返回该文件，否则返回null
     */
    private WebResourceResponse tryGetResFromAssets(String url, String resUrl) {
        // Sources are tried in order: coreRes on disk, the save folder, the coreRes asset, then an
        // AES-encrypted asset. The first valid hit is returned. The flag from isResNeedDownload
        // skips both coreRes sources, but not the save folder or the encrypted asset.
        String resName = MyResourceHelper.getResVersionName(url);
        // MD5资源名
        String encodingFileName = MyMD5Util.getStrMD5(resName);

        // 标记资源被意外更新
        boolean isSpoilder = MyResourceHelper.isResNeedDownload(resUrl);

        // 优先从coreRes加载
        if (MyResourceHelper.isFileExistsByMd5(encodingFileName) && !isSpoilder) {
            byte[] response = FileUtils.readFile(ResPath.getCoreResourceFilePath(encodingFileName));
            boolean isContentRight = MyResourceHelper.isFileValid(resUrl, response);
            if (isContentRight) {
                MyLogger.d("资源从本地加载 :" + resUrl);
                return createResponse(MyResourceHelper.getMimeType(url), new ByteArrayInputStream(response));
            } else {
                MyLogger.d("coreRes中的文件与资源服务器记录不一致,文件交由crosswalk自行处理1 :" + resUrl);
            }
        }

        // 其次，从saveFolder加载
        String saveFilePath = ResPath.getSaveFolderPath() + File.separator + encodingFileName;
        File saveFile = new File(saveFilePath);
        // The save folder is checked even when the resource is flagged, so a fresh download saved
        // there can still be served.
        if (saveFile.exists()) {
            byte[] response = FileUtils.readFile(saveFilePath);
            boolean isContentRight = MyResourceHelper.isFileValid(resUrl, response);
            if (isContentRight) {
                MyLogger.d("资源从已保存文件中加载 :" + resUrl);
                return createResponse(MyResourceHelper.getMimeType(url), new ByteArrayInputStream(response));
            } else {
                MyLogger.d("保存的文件MD5与资源服务器记录不一致,文件交由crosswalk自行处理2 :" + resUrl);
            }
        }

        // 如果从自定义目录中获取失败，则尝试从项目Assets中获取
        Context context = RaldenorSDK.ins().base.context;
        byte[] response = AssetFileUtils.readFile(context, "coreRes/" + encodingFileName);
        // A null result means the asset is missing. An asset that exists but fails validation
        // returns null at once, so the encrypted asset below is never tried for it.
        if (response != null && !isSpoilder) {
            boolean isContentRight = MyResourceHelper.isFileValid(resUrl, response);
            if (isContentRight) {
                MyLogger.d("资源从ASSET加载 :" + resUrl);
                return createResponse(MyResourceHelper.getMimeType(url), new ByteArrayInputStream(response));
            } else {
                MyLogger.d("Assets文件MD5与资源服务器记录不一致,文件交由crosswalk自行处理3 :" + resUrl);
                return null;
            }
        }
        try {
            // The encrypted file's name is the AES hex form of the versioned resource name, plus
            // ".aes". The decrypted bytes are served without the isFileValid check, and any
            // failure returns null.
            String encryFileName = AESUtils.encryptHexString(resName);
            String encryPath = AESUtils.folderName + "/" + encryFileName + ".aes";
            byte[] file_asset = AssetFileUtils.readFile(context, encryPath);
            if (file_asset != null) {
                // 有的话则解密出来返回
                MyLogger.d("资源从AST加载 :" + resUrl);
                byte[] data = AESUtils.decrypt(file_asset);
                return createResponse(MyResourceHelper.getMimeType(url), new ByteArrayInputStream(data));
            }
        } catch (Exception e) {
            // 解密失败时交给页面自行处理
        }
        return null;
    }

    /**
     * 尝试从网络加载首页数据,本方法会同步请求网络
     *
     * @param url    在页面上被请求到的地址
     * @return 返回加载的页面，失败则返回null
     */
    private WebResourceResponse downloadIndexDataFromNetWork(String url) {
        // Fetches the home page synchronously and reads the 200 body fully into memory, 256 bytes
        // at a time. When the home check is enabled, the body's MD5 must equal the "Txitech"
        // response header. A missing or different header serves an error page and schedules a
        // reload. A non-200 or null response reloads the web view at once and returns null.
        MyLogger.i("downloadIndexDataFromNetWork ---===== ");
        Response response = null;
        try {
            response = MyHttpUtil.getInstance().getSyncResponse(url);
        } catch (IOException e) {
            return null;
        }
        if (response != null && response.code() == 200) {
            InputStream remote = response.body().byteStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int nRead;
            byte[] data = new byte[256];
            try {
                while ((nRead = remote.read(data)) > -1) {
                    out.write(data, 0, nRead);
                }
                out.flush();
                byte[] body = out.toByteArray();
                if (RaldenorConfig.isEnableHomeCheck) {
                    String txCustomHeader = response.header("Txitech");
                    String bodyMd5 = MyMD5Util.getFileMD5(body);
                    System.out.println("myTest md5-----:" + bodyMd5 + " " + txCustomHeader + " " + url);
                    if (txCustomHeader != null && bodyMd5.equals(txCustomHeader)) {
                        return createResponse("text/html", new ByteArrayInputStream(body));
                    }
                    else{
                        // MD5校验失败，页面可能被劫持
                        long tmpTime = 6;
                        // 显示错误页并延时重新加载
                        final String header = "<!DOCTYPE html>" +
                                "<html>" +
                                "  <head>" +
                                "    <title>Md5CheckError</title>" +
                                "    <meta charset=\"UTF-8\">" +
                                "    <meta content=\"width=device-width, initial-scale=1,maximum-scale=1.0,user-scalable=no\" name=\"viewport\" />" +
                                "    <meta content=\"yes\" name=\"apple-mobile-web-app-capable\" />" +
                                "    <meta content=\"black\" name=\"apple-mobile-web-app-status-bar-style\" />" +
                                "    <meta content=\"telephone=no\" name=\"format-detection\" />" +
                                "  </head>" +
                                "  <body onload=\"clock()\">" +
                                "    <div align='center'>" +
                                "      <h1 style='color:red'>网络可能被劫持！</h1>" +
                                "      <p id='countDown'>程序将自动在4秒后进行刷新重试!</p>" +
                                "        <h2>您可以通过以下方式尝试登录：</h2>" +
                                "        <div align=\"left\">" +
                                "          <ol style=\"margin: 0 auto; color: orangered\">" +
                                "            <li>切换网络，从4G切换成wifi.</li>" +
                                "            <li>断开网络，重新连接.</li>" +
                                "            <li>更换wifi网络.</li>" +
                                "            <li>切换电信/联通网络.</li>" +
                                "          </ol>" +
                                "        </div>" +
                                "    </div>" +
                                "  <script type='text/javascript'>" +
                                "    var tmpTime = " + tmpTime + ";" +
                                "    function clock() {" +
                                "      console.log(tmpTime);" +
                                "      document.getElementById('countDown').innerHTML = '程序将自动在'+ tmpTime +'秒后进行刷新重试!';" +
                                "      tmpTime = tmpTime - 1;" +
                                "      setTimeout(clock, 1000);" +
                                "    }" +
                                "  window.onload = clock;" +
                                "  </script>" +
                                "  </body>" +
                                "</html>";
                        // The reload runs after tmpTime*1000 = 6000 ms and shows the same url
                        // again, which repeats the check.
                        RaldenorSDK.ins().delayCall(new RaldeNorCallBackListener(){
                            @Override
                            public void onCallback(Object response) {
                                RaldenorSDK.ins().gameController.showWebView(url);
                            }
                        }, (int) (tmpTime*1000));

                        // The page is encoded as UTF-8 to match the charset given by
                        // createResponse and by the page's meta tag.
                        return createResponse("text/html", new ByteArrayInputStream(header.getBytes("UTF-8")));
                    }
                } else {
                    return createResponse("text/html", new ByteArrayInputStream(body));
                }
            } catch (Exception e) {
                return null;
            } finally {
                FileUtils.close(remote);
            }
        } else {
            // The failed response is closed before the reload so its connection is released.
            FileUtils.close(response);
            RaldenorSDK.ins().gameController.showWebView(url);
        }
        return null;
    }

    /**
     * A 200 body is not buffered here. It is wrapped in an OkHttpInputStream loaded with resUrl
     * and url, and handed to the web view as a stream. Any other status closes the response and
     * returns null. A failed request also returns null.
     */
    private WebResourceResponse downloadResFromNetWork(String url, String resUrl) {
        Response response = null;
        try {
            response = MyHttpUtil.getInstance().getSyncResponse(url);
        } catch (Exception e) {
            return null;
        }
        if (response != null && response.code() == 200) {
            InputStream inputStream = response.body().byteStream();
            OkHttpInputStream myInputStream = new OkHttpInputStream();
            myInputStream.load(inputStream, resUrl, url);
            return createResponse(MyResourceHelper.getMimeType(url), myInputStream);
        } else {
            FileUtils.close(response);
            return null;
        }
    }

    /**
     * Sets step 6 first, then clears the text and progress; this ordering is why the loading UI is
     * blank once the game view shows.
     */
    private void showGameView() {
        MyLogger.i("showGameView");
        showEnterGameStep(6);
        BaseController controller = RaldenorSDK.ins().base;
        controller.setTxUpdateText("");
        controller.setMyUpdateProgress(null);
    }

    /**
     * Steps 1 to 6 pick the matching string resource, and any other step gets empty text. The
     * progress is computed for every step, even one out of range.
     */
    public void showEnterGameStep(int step) {
        Activity activity = RaldenorSDK.ins().getActivity();
        BaseController controller = RaldenorSDK.ins().base;
        controller.setTxUpdateText(step==1?activity.getString(R.string.enter_game_step_1)
                :step==2?activity.getString(R.string.enter_game_step_2)
                :step==3?activity.getString(R.string.enter_game_step_3)
                :step==4?activity.getString(R.string.enter_game_step_4)
                :step==5?activity.getString(R.string.enter_game_step_5)
                :step==6?activity.getString(R.string.enter_game_step_6):"");

        // Progress is (step - 1) / 6 * 100, truncated and passed as text. Step 1 gives "0", step 2
        // gives "16" (from 16.67) and step 6 gives "83". Step 7 would give "100".
        controller.setMyUpdateProgress((int) ((step - 1) * 1.0 / 6 * 100) + "");
    }

}
