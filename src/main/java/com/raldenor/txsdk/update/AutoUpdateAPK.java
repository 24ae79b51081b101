/*
 * Checks a remote version XML as soon as an instance is built, and when that file's versionCode is
 * newer than the running SDK's, offers, downloads and installs a new APK. The constructor builds
 * the URL from settings and starts the check. The HTTP callbacks parse the XML, which also writes
 * several flags and OBB fields into RaldenorConfig, then post message codes to updateHandler.
 * UpdateHandle handles those codes on the looper of the constructing thread, shows or hides tips,
 * and reaches the live object through the static s_instance to call UpdateCallback and the
 * ValueCallback. downloadAPK saves the file under the external cache, and updateAPK then opens the
 * system installer on that same path.
 */
package com.raldenor.txsdk.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.webkit.ValueCallback;

import androidx.core.content.FileProvider;

import com.raldenor.txsdk.InitConfig;
import com.raldenor.txsdk.R;
import com.raldenor.txsdk.RaldenorConfig;
import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.net.MyHttpUtil;
import com.raldenor.txsdk.net.NetDownloadListner;
import com.raldenor.txsdk.utils.DialogHelper;
import com.raldenor.txsdk.utils.FileUtils;
import com.raldenor.txsdk.utils.MyLogger;
import com.raldenor.txsdk.utils.RaldenorHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AutoUpdateAPK {

    /**
     * Set by every constructor call, so the most recently built instance receives all handler
     * messages and onUpdateEnd calls; it stays null until the first instance exists.
     */
    private static AutoUpdateAPK s_instance = null;
    private static          final int    UPDATE_DOWNLOADING = 11;//下载中
    private static          final int    UPDATE_DOWNLOAD_ERROR = 12;//下载失败
    private static          final int    UPDATE_DOWNLOAD_COMPLETED = 13;//下载完成
    private static          final int    UPDATE_DOWNLOAD_CANCELED = 14;//下载取消
    private static          final int    UPDATE_DOWNLOAD_FAIL = 15;//连接服务器失败
    private static          final int    UPDATE_DOWNLOAD_LOADFAIL = 16;//连接服务器失败
    /**
     * Message codes for updateHandler: values 1 to 7 belong to the version check and 11 to 16 to
     * the APK download, and they must stay distinct because handleMessage switches on them.
     */
    private static final int TIP_ERROR = 2;
    private static final int TIP_HIDE = 3;
    private static final int ASK_DOWNLOAD = 4;
    private static final int NO_UPDATE = 5;
    private static final int ERROR_UPDATE_XML = 6;
    private static final int MY_TIPS_SHOW = 7;
    /**
     * Receives 1 when no install follows (no update or an XML error) and 0 otherwise, always
     * through onUpdateEnd.
     */
    private ValueCallback<Integer>  m_pCallback;

    //更新
    public static           final int    APK_UPDATE_OWNLOAD_COMPLETED = 0;//更新完成
    /**
     * Result codes passed to onUpdateEnd; FORCE_EXIT has no branch of its own there, so it maps to
     * 0 like COMPLETED and ERROR.
     */
    public static           final int    APK_UPDATE_OWNLOAD_ERROR = 1;//更新失败
    public static           final int    APK_UPDATE_OWNLOAD_NOUPDATE = 2;//没有更新
    public static           final int    APK_UPDATE_OWNLOAD_FORCE_EXIT = 3;
    public static           final int    APK_UPDATE_OWNLOAD_XML_ERROR = 4;
    /**
     * Sent first by every downloadVersionXML call so the checking tip appears before any outcome.
     */
    private static          final int    START_CHECK_VERSION = 1;
    /**
     * Version XML address taken from the AUTO_UPDATE_URL setting; a literal {1} in it is replaced
     * by the pay flag.
     */
    private String versionPath = "";
    /**
     * Filled by doParseVersionXML and null until a parsed XML has supplied the matching element.
     */
    private Long versionCode;
    private String versionName;
    private Long apkSize;
    private String apkUrl;
    /**
     * Created while the constructor runs, so it is bound to that thread's looper and handles
     * messages there in the order they were sent.
     */
    Handler updateHandler = new AutoUpdateAPK.UpdateHandle();
    /**
     * Percent from 0 to 99, written on the download callback thread and read by the handler for
     * UPDATE_DOWNLOADING.
     */
    private int          m_iProgressValue = 0;
    private UpdateCallback        m_callback;
    private Context m_context = null;
    /**
     * File name and folder name taken from the APK url; downloadAPK and updateAPK both build the
     * same cache path from them, so they must not change between the two calls.
     */
    private String apkName;
    private String apkPath;
    /**
     * Only ever switched to true, when the XML carries isenabledownres with the value 1.
     */
    private volatile Boolean    isEnableDownRes = false;
    public AutoUpdateAPK(Context context,ValueCallback<Integer> callback){
        m_pCallback = callback;
        // s_instance and m_callback must be set before the check starts, because the handler
        // reaches m_callback through s_instance.
        s_instance = this;
        m_context = context;
        m_callback = new UpdateCallback();
        versionPath = InitConfig.getSetting("AUTO_UPDATE_URL");
        String sdkkey = RaldenorSDK.ins().third.proxy.getPayFlag();
        // For example, a setting ending in ver_{1}.xml with pay flag X becomes ver_X.xml; a URL
        // without the placeholder is used unchanged.
        if (versionPath.contains("{1}")) {
            versionPath = versionPath.replace("{1}",sdkkey);
        }
        // The check starts here, so callers need no separate call to begin it.
        downloadVersionXML(versionPath);
    }

    public static AutoUpdateAPK getInstance(){
        return  s_instance;
    }

    public void downloadVersionXML(String strURL) {
        updateHandler.sendEmptyMessage(START_CHECK_VERSION);
        // An empty URL ends the flow as no update, which reports 1 to the ValueCallback.
        if(strURL.isEmpty()){
            updateHandler.sendEmptyMessage(TIP_HIDE);
            updateHandler.sendEmptyMessage(NO_UPDATE);
            return;
        }
        // A random query value makes every request URL different, so a cached copy of the XML is
        // not reused; the number may be negative, as in ?r=-42.
        String url = strURL + "?r=" + new Random().nextInt();
        MyLogger.i("检查更新：" + url);
        MyHttpUtil.getInstance().downFileAsync(url, new NetDownloadListner() {
            @Override
            public void onProgress(long loaded, long totals) {

            }

            @Override
            public void onFinished(String fileUrl, byte[] data) {
                // A false result means a tip or error report was already issued inside the parse
                // methods.
                boolean bParse = parseVersionXMLFromString(data, url);
                if (bParse) {
                    MyLogger.i("parseVersionXML:success!");

                    int nowVersionCode = RaldenorSDK.ins().versionCode;
                    MyLogger.i("nowVersionCode:" + nowVersionCode);
                    MyLogger.i("versionCode:" + versionCode);
                    MyLogger.i("versionCompare:" + (versionCode > nowVersionCode));

                    // Compares the XML versionCode with the running SDK's code: 12 against 11
                    // offers the update, while 11 against 11 ends as no update.
                    if (versionCode > nowVersionCode) {
                        MyLogger.i("----- 提示安装包更新 -----");
                        updateHandler.sendEmptyMessage(TIP_HIDE);
                        Activity activity = RaldenorSDK.ins().getActivity();
                        String apk_update = activity.getString(R.string.apk_update_context_0);
                        String new_version = activity.getString(R.string.apk_update_context_1);
                        String s_apk_size = RaldenorHelper.formatSize(apkSize);
                        // The prompt text is the first string, the version name in brackets, a
                        // newline, then the second string and the formatted size.
                        Message msg = updateHandler.obtainMessage(ASK_DOWNLOAD, apk_update + "[" + versionName + "]\n" + new_version + s_apk_size);
                        updateHandler.sendMessage(msg);
                    } else {
                        MyLogger.i("----- 安装包无需更新 -----");
                        updateHandler.sendEmptyMessage(TIP_HIDE);
                        updateHandler.sendEmptyMessage(NO_UPDATE);
                    }
                } else {
                    MyLogger.i("检查更新失败，更新配置错误\n请联系开发商");
                    updateHandler.sendEmptyMessage(TIP_HIDE);
                    updateHandler.sendEmptyMessage(NO_UPDATE);
                    RaldenorSDK.ins().postError("APK检查更新失败", "xml版本文件更新失败");
                }
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFail(String error) {
                // A failed request is treated the same as no update, so the flow still ends with 1
                // sent to the ValueCallback.
                updateHandler.sendEmptyMessage(TIP_HIDE);
                updateHandler.sendEmptyMessage(NO_UPDATE);
            }
        }, null);
    }

    /**
     * Reads each direct child of the root by its lower-cased name and stores the text; whitespace
     * text nodes and unknown names fall through every branch. A repeated element overwrites the
     * earlier value. Returns false only for a null root.
     */
    private boolean doParseVersionXML(Element root) {
        final Activity activity = RaldenorSDK.ins().getActivity();
        if (root == null) {
            String tips = activity.getString(R.string.apk_update_net_err_4);
            updateHandler.sendMessage(updateHandler.obtainMessage(MY_TIPS_SHOW, tips));
            RaldenorSDK.ins().postError("parseVersionXMLFromString", "doParseVersionXML error");
            return false;
        }
        NodeList items = root.getChildNodes();
        for (int i = 0; i < items.getLength(); i++) {
            Node item = items.item(i);
            // Lower-casing with a fixed locale makes VersionCode and VERSIONCODE match; the
            // mixed-case names further down still match because they use equalsIgnoreCase against
            // this lower-cased name.
            String nodeName = item.getNodeName().toLowerCase(Locale.ENGLISH);
            if (nodeName.equals("versioncode")) {
                String temp = item.getTextContent();
                // Long.decode also accepts a 0x hex prefix and treats a leading 0 as octal, so 010
                // gives 8; a non-number throws out of this method, because this entry has no try.
                versionCode = Long.decode(temp);
                MyLogger.i("parse  versionCode:" + versionCode);
            } else if (nodeName.equals("version")) {
                versionName = item.getTextContent();
            } else if (nodeName.equals("url")) {
                apkUrl = item.getTextContent();
                // For a url ending in dl/game_2.apk, apkName becomes game_2.apk and apkPath
                // becomes game_2; a url without any slash yields the whole string.
                apkName = apkUrl.substring(apkUrl.lastIndexOf('/') + 1);
                apkPath = apkName.replace(".apk", "");
            } else if (nodeName.equals("size")) {
                String temp = item.getTextContent();
                apkSize = Long.decode(temp);
            }
            else if(nodeName.equals("isenabledownres"))
            {
                try {
                    String val = item.getTextContent();
                    // Any value other than 1 leaves the flag as it was.
                    if(val.equals("1"))isEnableDownRes = true;
                }
                catch (Exception e)
                {

                }
            }
            else if(nodeName.equals("isenablerelogin"))
            {
                try {
                    String val = item.getTextContent();
                    // Only the value 0 turns relogin off; nothing here turns it back on.
                    if(val.equals("0"))RaldenorConfig.isEnableReLogin = false;
                }
                catch (Exception e)
                {

                }
            }
            else if(nodeName.equalsIgnoreCase("useLocalFile"))
            {
                try {
                    // A non-integer value is logged and leaves useLocalFile unchanged.
                    int	val = Integer.parseInt(item.getTextContent());
                    RaldenorConfig.useLocalFile=val;
                }
                catch (Exception e)
                {
                        MyLogger.e("获取useLocalFile失败"+e.getMessage());
                }
            }
            //支持版本日期配置，当配置的版本日期高于本地版本日期时，启用线上地址
            else if(nodeName.equals("versiondate"))
            {
                try {
                    int	versiondate = Integer.valueOf(item.getTextContent());
                    int localVersionDate = Integer.parseInt(InitConfig.getSetting("GAME_VERSION_DATE"));
                    // The flag is set only when the online value is strictly lower, for example
                    // 100 against a local 120; an equal or higher value leaves it unchanged. A
                    // missing or non-numeric GAME_VERSION_DATE ends in the catch.
                    if(versiondate<localVersionDate)
                    {
                        RaldenorConfig.isDebugSvrLink = true;
                    }
                    MyLogger.i("线上版本日期："+versiondate+" 本地代码版本日期："+localVersionDate+" isDebugEnv："+RaldenorConfig.isDebugSvrLink);
                }
                catch (Exception e)
                {
                    MyLogger.e("解析报错了"+e.getMessage());
                }
            }
            else if(nodeName.equals("tsdate"))
            {
                try {
                    int	currentTS = Integer.valueOf(item.getTextContent());
                    int localTS = Integer.parseInt(InitConfig.getSetting("GAME_TS_DATE"));
                    // Same rule as versiondate: an online value below GAME_TS_DATE sets isTSTag,
                    // for example 5 against 9.
                    if(currentTS<localTS)
                    {
                        RaldenorConfig.isTSTag = true;
                    }
                    MyLogger.i("线上提审日期："+currentTS+" 本地提审日期："+localTS+" isTSTag："+RaldenorConfig.isTSTag);
                }
                catch (Exception e)
                {
                    MyLogger.e("解析报错了"+e.getMessage());
                }
            }
            else if (nodeName.equalsIgnoreCase("mainObbVer")) {
                // The OBB entries from here on parse without a try, so a malformed number throws
                // out of the loop and skips any later children.
                RaldenorConfig.mainObbVer = Integer.valueOf(item.getTextContent());
            }
            else if (nodeName.equalsIgnoreCase("mainObbUrl")) {
                RaldenorConfig.mainObbUrl = item.getTextContent();
            }
            else if (nodeName.equalsIgnoreCase("mainObbSize")) {
                RaldenorConfig.mainObbSize = Long.decode(item.getTextContent());
            }
            else if (nodeName.equalsIgnoreCase("patchObbVer")) {
                RaldenorConfig.patchObbVer = Integer.valueOf(item.getTextContent());
            }
            else if (nodeName.equalsIgnoreCase("patchObbUrl")) {
                RaldenorConfig.patchObbUrl = item.getTextContent();
            }
            else if (nodeName.equalsIgnoreCase("patchObbSize")) {
                RaldenorConfig.patchObbSize = Long.decode(item.getTextContent());
            }
        }
        return true;
    }

    /**
     * Returns true only when the bytes parse and doParseVersionXML accepts the root element; each
     * failure shows its own tip before returning false.
     */
    public boolean parseVersionXMLFromString(byte[] data, String url) {
        final Activity activity = RaldenorSDK.ins().getActivity();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // Reject DOCTYPE declarations so no external entities get resolved
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // Parser does not know this feature; keep its defaults
        }
        Document document = null;
        DocumentBuilder builder = null;
        try {
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            String tips = activity.getString(R.string.apk_update_net_err_1);
            updateHandler.sendMessage(updateHandler.obtainMessage(MY_TIPS_SHOW, tips));
            return false;
        }
        try {
            document = builder.parse(new ByteArrayInputStream(data));
        } catch (SAXException e) {
            e.printStackTrace();
            // On a syntax error the tip is shown at once rather than through the handler, and the
            // raw response is reported twice together with the request URL; new String decodes it
            // with the platform default charset.
            String content = new String(data);
            String tips = activity.getString(R.string.apk_update_net_err_2);
            RaldenorSDK.ins().showTipsLong(tips);
            RaldenorSDK.ins().postError("parseVersionXMLFromString", url + content);
            RaldenorSDK.ins().postError("APK解析XML失败", url + " " + content);
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            String tips = activity.getString(R.string.apk_update_net_err_3);
            updateHandler.sendMessage(updateHandler.obtainMessage(MY_TIPS_SHOW, tips));
            return false;
        }
        Element root = null;
        // A null document gives a null root, which doParseVersionXML reports and turns into false.
        if (document != null) {
            root = document.getDocumentElement();
        }
        return doParseVersionXML(root);
    }

    /**
     * Static, so it holds no reference to the outer object; it reaches instance state only through
     * s_instance, which must be set before any message arrives.
     */
    private static class UpdateHandle extends Handler {
        /**
         * Captured once when the handler is built, so tips use the activity that was current at
         * construction.
         */
        Activity activity = RaldenorSDK.ins().getActivity();

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_CHECK_VERSION:
                    String apk_run_tips_0 = activity.getString(R.string.apk_run_tips_0);
                    DialogHelper.ShowTip(apk_run_tips_0);
                    break;
                case TIP_ERROR:
                    DialogHelper.ShowTip(msg.obj.toString());
                    break;
                case MY_TIPS_SHOW:
                    RaldenorSDK.ins().showTips(msg.obj.toString());
                    break;
                case TIP_HIDE:
                    DialogHelper.HideTip();
                    break;
                case ASK_DOWNLOAD:
                    // Hands the prompt text to UpdateCallback; whatever follows the prompt is
                    // decided there.
                    s_instance.m_callback.checkUpdateCompleted(true, msg.obj.toString());
                    break;
                case NO_UPDATE:
                    onUpdateEnd(APK_UPDATE_OWNLOAD_NOUPDATE);
                    break;
                case ERROR_UPDATE_XML:
                    onUpdateEnd(APK_UPDATE_OWNLOAD_XML_ERROR);
                    break;
                case UPDATE_DOWNLOAD_ERROR:
                    MyLogger.i("UPDATE_DOWNLOAD_ERROR " + msg.obj.toString());
                    onUpdateEnd(APK_UPDATE_OWNLOAD_ERROR);
                    s_instance.m_callback.downloadCompleted(false, msg.obj.toString());
                    break;
                case UPDATE_DOWNLOADING:
                    // Reads the shared percent when the message is handled, so several queued
                    // progress messages can show the same latest value.
                    s_instance.m_callback.downloadProgressChanged(s_instance.m_iProgressValue);
                    break;
                case UPDATE_DOWNLOAD_COMPLETED:
                    MyLogger.i("UPDATE_DOWNLOAD_COMPLETED");
                    // Reports 0 to the ValueCallback before UpdateCallback is told the download
                    // succeeded.
                    onUpdateEnd(APK_UPDATE_OWNLOAD_COMPLETED);
                    s_instance.m_callback.downloadCompleted(true, "");
                    break;
                case UPDATE_DOWNLOAD_CANCELED:
                    MyLogger.i("UPDATE_DOWNLOAD_CANCELED");
                    s_instance.m_callback.downloadCanceled();
                    break;
                case UPDATE_DOWNLOAD_FAIL:
                    MyLogger.i("UPDATE_DOWNLOAD_FAIL");
                    // The download listener's onFail posts this code; it is handled like a cancel
                    // and also shows a fixed tip.
                    s_instance.m_callback.downloadCanceled();
                    DialogHelper.ShowTip("UPDATE_DOWNLOAD_FAIL:Http fail.");
                    break;
                case UPDATE_DOWNLOAD_LOADFAIL:
                    MyLogger.i("UPDATE_DOWNLOAD_LOADFAIL");
                    s_instance.m_callback.downloadCanceled();
                    DialogHelper.ShowTip("UPDATE_DOWNLOAD_LOADFAIL:Http load fail.");
                    break;
            }
        }
    }

    /**
     * Opens the system package installer for the file downloadAPK saved, so it belongs after the
     * download has completed; the work runs on the UI thread through runOnUiThread.
     */
    public void updateAPK() {
        final Activity activity = RaldenorSDK.ins().getActivity();
        activity.runOnUiThread(
                new Runnable() {
                    public void run() {
                        MyLogger.i("updateAPK...");
                        DialogHelper.HideTip();

                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Must match the path downloadAPK writes to: the external cache,
                        // raldenor_download, apkPath, then apkName.
                        String absoluteExternalTempPath = activity.getExternalCacheDir().getAbsolutePath() + "/raldenor_download/" + apkPath;
                        System.out.println("TEMP:" + absoluteExternalTempPath);
                        File file = new File(absoluteExternalTempPath, apkName);

                        // From API 24 a file URI cannot be handed to another app, so a content URI
                        // from FileProvider is used; the authority, appId plus .fileProvider, must
                        // match a provider declared for the app, or getUriForFile throws.
                        if (Build.VERSION.SDK_INT >= 24) {
                            String authority = RaldenorSDK.ins().appId;
                            Uri contentUri = FileProvider.getUriForFile(m_context, authority + ".fileProvider", file);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // addFlags after setFlags keeps NEW_TASK and adds read access, so the
                            // installer can open the content URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                        } else {
                            // NEW_TASK lets the installer start from m_context, which need not be
                            // an activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                        }
                        m_context.startActivity(intent);
                    }
                });
    }

    /**
     * Returns the SDK's base context, not the context passed to the constructor.
     */
    public Context getContext() {
        return RaldenorSDK.ins().base.context;
    }

    /**
     * Maps a result code to the ValueCallback: XML error and no update give 1, and every other
     * code gives 0, so a completed download and a download error both report 0.
     */
    public static void  onUpdateEnd(int iRet)
    {
        if(iRet==APK_UPDATE_OWNLOAD_XML_ERROR)
        {
            s_instance.m_pCallback.onReceiveValue(1);
        }
        else if(iRet==APK_UPDATE_OWNLOAD_NOUPDATE)
        {
            s_instance.m_pCallback.onReceiveValue(1);
        }
        else
        {
            s_instance.m_pCallback.onReceiveValue(0);
        }
    }


    public void downloadAPK() {
        System.out.println("[raldenor]: downloadAPK ");
        // Directory creation, deletion and the request start run on a new thread, so the caller's
        // thread is not blocked by file work.
        new Thread() {
            @Override
            public void run() {
                String destPath = RaldenorSDK.ins().base.context.getExternalCacheDir().getAbsolutePath() + "/raldenor_download";//下载根目录
                String rootPath = destPath + File.separator + apkPath;
                System.out.println("[raldenor]" + rootPath);
                FileUtils.createDoc(destPath);          //创建下载根目录
                FileUtils.createDoc(rootPath);          //创建安装包目录
                FileUtils.createDoc(rootPath + File.separator);

                File file = new File(rootPath, apkName);

                //如果已经存在删掉
                if (file.exists()) {
                    // Removes a file left by an earlier run; a failed delete is only logged and
                    // the download still starts.
                    if (file.delete()) {
                        System.out.println("[raldenor]: 删除apk成功");
                    } else {
                        System.out.println("[raldenor]: 删除apk失败");
                    }
                }

                MyHttpUtil.getInstance().downFileAsync(apkUrl, new NetDownloadListner() {
                    @Override
                    public void onProgress(long loaded, long totals) {
                        // For example, 50 of 200 bytes gives 25; with the cap at 99 the progress
                        // never shows 100, and completion is signalled only by
                        // UPDATE_DOWNLOAD_COMPLETED.
                        m_iProgressValue = (int) ((float) (loaded) / (float) (totals) * 100.0f);
                        m_iProgressValue = Math.min(m_iProgressValue, 99);

                        updateHandler.sendMessage(updateHandler.obtainMessage(UPDATE_DOWNLOADING));
                    }

                    @Override
                    public void onFinished(String url, byte[] data) {
                        // The bytes are not used here; updateAPK later reads the file written to
                        // the destination path passed as the last argument.
                        updateHandler.sendEmptyMessage(UPDATE_DOWNLOAD_COMPLETED);
                    }

                    @Override
                    public void onPause() {

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onFail(String error) {
                        updateHandler.sendEmptyMessage(UPDATE_DOWNLOAD_FAIL);
                    }
                }, rootPath + File.separator + apkName);
            }
        }.start();
    }

}
