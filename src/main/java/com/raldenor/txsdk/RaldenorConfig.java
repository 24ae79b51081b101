/*
 * Process-wide values kept as public static fields that other classes write and read directly,
 * with no locking. The initializers here are what readers see until the version XML, the OBB check
 * or the page login fills them in.
 */
package com.raldenor.txsdk;

/**
 * 运行时配置：由版本XML (AutoUpdateAPK)、OBB检查 (ObbUtils) 与页面登录 (WebGameController) 填写。
 */
public class RaldenorConfig {

    /** 资源CDN根地址，页面登录或web.js的路径给出 */
    public static String cdnUrl = "";

    /** 提审服 */
    public static boolean isTSTag = false;
    /** 测试服 */
    public static boolean isDebugSvrLink = false;

    /** 首页MD5校验 (Txitech头) */
    public static boolean isEnableHomeCheck = true;
    public static boolean isEnableReLogin = true;

    public static int useLocalFile = 0;

    /*----------------------------- OBB -----------------------------*/
    public static int mainObbVer = 0;
    public static int patchObbVer = 0;
    public static Long mainObbSize = 0L;
    public static Long patchObbSize = 0L;
    public static String mainObbUrl;
    public static String patchObbUrl;

    /** true: 该文件已就位 */
    public static boolean isMainObbDelivered = false;
    public static boolean isPatchObbDelivered = false;

    public static boolean isObbValid = false;
    public static boolean isMainObbValied = false;
    public static boolean isPatchObbValied = false;
}
