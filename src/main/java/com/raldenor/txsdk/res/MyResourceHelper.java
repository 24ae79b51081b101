/*
 * Keeps a per-file version table for game resources. The bundled res/version.vs is parsed into
 * local versions and a downloaded copy into server versions; the two are merged so that files
 * whose versions differ go to MyDownloadManager. initCdnVersion parses the server table and posts
 * DOWNLOAD_VERSION_VS_FINISHE, and the first startUpAllDownloads after that drains mfList into the
 * download queue. Download results come back through the notify methods, run on UpdateHandle, and
 * mark the entry current in curResMap and in the FileInfos table. The other static helpers split
 * resource URLs, check file digests and open the OBB expansion zip.
 */
package com.raldenor.txsdk.res;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Handler;
import android.os.Message;
import android.webkit.MimeTypeMap;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.raldenor.txsdk.InitConfig;
import com.raldenor.txsdk.RaldenorConfig;
import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.controller.ResourceController;
import com.raldenor.txsdk.net.MyDownloadManager;
import com.raldenor.txsdk.net.MyHttpUtil;
import com.raldenor.txsdk.utils.FileUtils;
import com.raldenor.txsdk.utils.MyLogger;
import com.raldenor.txsdk.utils.MyMD5Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import okhttp3.Response;

public class MyResourceHelper {

    /**
     * Message codes handled by UpdateHandle; the numbers only need to be distinct from one
     * another.
     */
    private static final int DOWNLOAD_VERSION_VS_FINISHE = 1;
    private static final int DOWNLOAD_FILE_FINISHED = 2;
    private static final int DOWNLOAD_FILE_FAILD = 3;

    private static final int WEB_DOWNLOAD_FILE_FINISHED = 6;
    private static final int START_UP_ALL_DOWNLOADS = 7;
    private static final int PAUSE_ALL_DOWNLOADS = 8;

    /**
     * Only initCoreResource uses this instance; every other member is static.
     */
    private static MyResourceHelper s_instance;
    private static boolean versionVsIsValid;
    private static boolean versionVsIsInited;

    /**
     * Versions read from the bundled assets copy of version.vs (source 0), keyed by resource path.
     */
    @Deprecated
    public static ConcurrentHashMap<String, ResStruct> localResMap = new ConcurrentHashMap<String, ResStruct>();
    /**
     * Versions read from the server copy of version.vs. After a merge it holds the same ResStruct
     * objects as curResMap, so changes made through one map show in the other.
     */
    private static ConcurrentHashMap<String, ResStruct> resVerMap = new ConcurrentHashMap<String, ResStruct>();
    /**
     * Merged view: the server entry for each path, carrying the localVersion the device already
     * has.
     */
    @Deprecated
    public static ConcurrentHashMap<String, ResStruct> curResMap = new ConcurrentHashMap<String, ResStruct>();
    /**
     * Maps "coreRes/" plus the MD5 of "path?v=version" to the bundled resource path, filled only
     * when the bundled table is parsed.
     */
    public static Map<String, String> coreResMap = new HashMap<String, String>();

    /**
     * Paths from the most recent non-empty parse. Each such parse replaces the queue, so a later
     * parse drops paths queued earlier that initDownloadQueue has not yet drained.
     */
    private static Queue<String> mfList = null;

    private static boolean isDownloadQueueInited = false;

    /**
     * Read once when the class is initialised, so RaldenorSDK.ins().res must already be set by
     * then.
     */
    private static ResourceController controller = RaldenorSDK.ins().res;

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that loads this class,
     * so every message below runs on that thread.
     */
    public static Handler updateHandler = new UpdateHandle();

    /**
     * Cached expansion zip, opened lazily by getObbZipFile.
     */
    public static ZipResourceFile zrf = null;

    public boolean initCoreResourceIsInite = false;

    /**
     * Creates the instance lazily, checking again under the class lock so that only one thread
     * constructs it.
     */
    public static MyResourceHelper getInstance() {

        if (s_instance == null) {
            synchronized (MyResourceHelper.class) {

                if (s_instance == null) {
                    s_instance = new MyResourceHelper();
                    s_instance.initCoreResourceIsInite = false;
                }
            }
        }
        return s_instance;
    }

    /**
     * Synchronized and guarded by the flag, so the setup runs at most once. Later calls only
     * report completion to the controller.
     */
    public synchronized void initCoreResource() {

        if (initCoreResourceIsInite) {
            controller.initCoreResourceFinished();
            return;
        }
        initCoreResourceIsInite = true;

        // Set before the cache check, so the OBB pack name is configured even when local caching
        // is off.
        APKExpansionSupport.packName = InitConfig.getSetting("OBB_PACK_NAME");
        // With GAME_LOCAL_CACHE other than "1", no core resources are prepared and completion is
        // reported at once.
        if (!"1".equals(InitConfig.getSetting("GAME_LOCAL_CACHE"))) {
            controller.initCoreResourceFinished();
            return;
        }

        MyLogger.i("开始初始化核心资源数据");

        controller.initCurResMap(curResMap);

        // Each call builds a new cached pool for the task. On this path the method itself does not
        // report completion to the controller.
        new MyCpCoreResAsyncTask().executeOnExecutor(Executors.newCachedThreadPool());
        initCoreResourceIsInite = true;
        MyLogger.i("开始初始化核心资源数据 -- 2");
    }

    /**
     * Any exception while building the path is reported as a missing file.
     */
    public static boolean isFileExistsByMd5(String md5) {
        try {
            String strPath = ResPath.getCoreResourceFilePath(md5);
            File objFile = new File(strPath);
            return objFile.exists();
        } catch (Exception ex) {

        }
        return false;
    }

    /**
     * Falls back to application/octet-stream when the extension is unknown or missing: for example
     * "a.png" gives image/png, and a name with no recognisable extension gives the default.
     */
    public static String getMimeType(String local) {
        String type = "application/octet-stream";

        String extension = MimeTypeMap.getFileExtensionFromUrl(local);
        String temp = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (temp != null && !temp.isEmpty())
            type = temp;
        return type;
    }

    /**
     * Only a null buffer marks the table invalid. An empty buffer parses to nothing but is still
     * flagged valid, and either way the finished message is posted.
     */
    public static synchronized void initCdnVersion(byte[] buffer) {
        if (buffer != null) {
            MyLogger.i("开始格式化资源服务器version.vs文件");

            parseVersionVSFromString(buffer, resVerMap, DOWNLOAD_VERSION_VS_FINISHE);

            // The version table's own entry takes the server version as its local version, so the
            // loop below carries equal versions and the table is not queued for download.
            ResStruct cdnResStruct = resVerMap.get("res/version.vs");
            if (cdnResStruct != null) {

                ResStruct resStruct1 = localResMap.get("res/version.vs");
                if (resStruct1 != null) {
                    resStruct1.localVersion = cdnResStruct.cdnVersion;
                    localResMap.put("res/version.vs", resStruct1);
                }

                ResStruct resStruct2 = curResMap.get("res/version.vs");
                if (resStruct2 != null) {
                    resStruct2.localVersion = cdnResStruct.cdnVersion;
                }

            }

            // Replaces each curResMap entry with the server object while keeping the device's
            // localVersion. Example: local 3 and server 5 yields an entry with localVersion 3 and
            // cdnVersion 5.
            for (Map.Entry<String, ResStruct> entry : resVerMap.entrySet()) {

                String strKey = entry.getKey();
                ResStruct cdnResStruct2 = entry.getValue();

                ResStruct curResStruct = curResMap.get(strKey);
                if (curResStruct != null) {
                    cdnResStruct2.localVersion = curResStruct.localVersion;
                }
                curResMap.put(strKey, cdnResStruct2);

            }


            versionVsIsValid = true;
            MyLogger.i("VERSION_VS文件有效");
        } else {
            versionVsIsValid = false;
            MyLogger.i("VERSION_VS文件无效");
        }

        updateHandler.sendEmptyMessage(DOWNLOAD_VERSION_VS_FINISHE);
    }

    /**
     * Does nothing when caching is off or no valid server table has arrived. The queue is built
     * only on the first valid call, but the manager is restarted on every call.
     */
    public static void startUpAllDownloads() {
        if (!"1".equals(InitConfig.getSetting("GAME_LOCAL_CACHE"))) {
            ;
        } else if (versionVsIsValid) {
            MyLogger.i("启动资源下载");
            if (!isDownloadQueueInited) {
                isDownloadQueueInited = true;
                initDownloadQueue();
            }
            MyDownloadManager.getInstance().startUpAllDownloads();
        }
    }

    public static void pauseAllDownloads() {
        MyLogger.i("暂停资源下载");
        MyDownloadManager.getInstance().pauseAllDownloads();
    }

    /**
     * Repeats the merge from initCdnVersion, then queues only paths whose versions differ.
     * Example: localVersion 5 and cdnVersion 5 is skipped, while 3 and 5 is queued.
     */
    public static void initDownloadQueue() {
        int downloadNum = 0;
        for (Map.Entry<String, ResStruct> entry : resVerMap.entrySet()) {

            String strKey = entry.getKey();
            ResStruct cdnResStruct = entry.getValue();
            ResStruct curResStruct = curResMap.get(strKey);
            if (curResStruct != null) {
                cdnResStruct.localVersion = curResStruct.localVersion;
            }
            curResMap.put(strKey, cdnResStruct);
        }

        if (mfList != null && mfList.size() > 0) {
            while (!mfList.isEmpty()) {
                String strKey = mfList.poll();
                ResStruct cdnResStruct = resVerMap.get(strKey);
                if (cdnResStruct != null) {
                    if (cdnResStruct.localVersion != cdnResStruct.cdnVersion) {
                        downloadNum++;
                        MyDownloadManager.getInstance().pushRes2WaitingQueue(strKey);
                    }
                }

            }

            // Cleared after draining, so a second call queues nothing until another parse refills
            // the list.
            mfList = null;
        }

        MyLogger.i("待下载的文件数量:" + downloadNum +
                " cdnResMapSize:" + resVerMap.size() +
                " localResMapSize:" + localResMap.size() +
                " curResMapSize:" + curResMap.size());

    }

    public static void notifyDowloadFileFailed(String strFile) {
        updateHandler.sendMessage(updateHandler.obtainMessage(DOWNLOAD_FILE_FAILD, strFile));
    }

    public static void notifyDowloadFileFinished(String strFile) {
        updateHandler.sendMessage(updateHandler.obtainMessage(DOWNLOAD_FILE_FINISHED, strFile));
    }

    public static void notifyWebDownloadFileFinished(String strFile) {
        // Delivered 20 ms later instead of immediately.
        updateHandler.sendMessageDelayed(updateHandler.obtainMessage(WEB_DOWNLOAD_FILE_FINISHED, strFile), 20);
    }

    private static class UpdateHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case DOWNLOAD_VERSION_VS_FINISHE:
                    MyLogger.d("version.vs文件已经下载完毕:");
                    RaldenorSDK.ins().base.onVersionVsInited();
                    startUpAllDownloads();
                    break;
                // The path is the version-table key, and the file becomes current by taking
                // cdnVersion as its localVersion. It is then written to FileInfos keyed by the
                // same path.
                case DOWNLOAD_FILE_FINISHED:
                    String strFile = msg.obj.toString();
                    if (strFile != null && !strFile.isEmpty()) {
                        ResStruct resStruct = curResMap.get(strFile);
                        if (null != resStruct) {
                            int currentVSVer = resStruct.localVersion;
                            resStruct.localVersion = resStruct.cdnVersion;
                            curResMap.put(strFile, resStruct);

                            ContentValues values = new ContentValues();
                            values.put("curversion", resStruct.localVersion);
                            values.put("filepath", strFile);
                            MyLogger.d("下载并更新数据库数据:" + strFile + " " + currentVSVer + " " + resStruct.cdnVersion);

                            controller.updateOrInsert("FileInfos", strFile, values);

                        }
                    }

                    break;
                case START_UP_ALL_DOWNLOADS:
                    startUpAllDownloads();
                    break;
                case PAUSE_ALL_DOWNLOADS:
                    pauseAllDownloads();
                    break;
                case WEB_DOWNLOAD_FILE_FINISHED:
                    // Web downloads report a full URL, so the CDN prefix and version marker are
                    // removed before the curResMap lookup.
                    String strWebFile = msg.obj.toString();

                    String strPurePath[] = getPureResUrl(strWebFile);
                    String strFilePath = strPurePath[0];
                    if (strFilePath != null && !strFilePath.isEmpty()) {

                        ResStruct resStruct = curResMap.get(strFilePath);
                        if (null != resStruct) {
                            resStruct.localVersion = resStruct.cdnVersion;
                            curResMap.put(strFilePath, resStruct);

                            ContentValues values = new ContentValues();
                            values.put("curversion", resStruct.localVersion);
                            values.put("filepath", strFilePath);

                            controller.updateOrInsert("FileInfos", strFilePath, values);

                        }
                    }
                    break;
            }
        }
    }

    /**
     * Writes the downloaded table under the resource path, in a file named by the MD5 of
     * "res/version.vs", and returns the bytes. A null response or an IOException posts an error
     * and returns null.
     */
    public static byte[] downloadVersionVSBlock(String strFullUrl) {

        try {
            Response okHttpResponse = MyHttpUtil.getInstance().getSyncResponse(strFullUrl);

            byte[] buffer = null;
            if (okHttpResponse != null) {

                InputStream resStream = okHttpResponse.body().byteStream();

                String strFilePath = ResPath.getResourcePath();
                String strMD5Path = MyMD5Util.getStrMD5("res/version.vs");


                buffer = FileUtils.readInputSteam(resStream);

                MyLogger.i("下载完成,字符长度：" + buffer.length);
                MyLogger.i("准备写入文件：" + strFilePath + "/" + strMD5Path);

                FileUtils.writeFile(strFilePath, strMD5Path, buffer);

            } else {

                RaldenorSDK.ins().postError("initVersionVs", "okHttpResponse is null");
                return null;
            }
            return buffer;

        } catch (IOException e) {

            RaldenorSDK.ins().postError("initVersionVs", "downloadVersionVSBlock failed 0");
        }

        return null;

    }

    /**
     * If the activity is not set, the call fails before the assets are opened.
     */
    public static Map<String, ResStruct> parseVersionVSFromAssets() {
        MyLogger.i("开始解析本地version.vs");

        Activity activity = RaldenorSDK.ins().getActivity();

        try {

            // Reads the bundled version.vs into localResMap as local versions and fills coreResMap
            // from each filelist line, coreRes/<MD5 of path?v=version>, to the path itself. A
            // missing asset returns null.
            InputStream resStream = activity.getAssets().open("res/version.vs");

            byte[] buffer = FileUtils.readInputSteam(resStream);

            MyLogger.i("开始格式化核心资源version.vs. bufferSize:" + buffer.length);

            return parseVersionVSFromString(buffer, localResMap, 0);

        } catch (IOException e) {
            MyLogger.e("Assets中的versionVS不存在");
            return null;
        }

    }

    // Records: [path length][path][version length][version][32-byte md5]; source 0 = local, otherwise cdn
    public static Map<String, ResStruct> parseVersionVSFromString(byte[] buffer, Map<String, ResStruct> resStructMap, int iSource) {
        // Signed length bytes make any length above 127 negative, which ends parsing. The bounds
        // checks keep one byte after the path for the version length, and 32 bytes after the
        // version for the digest. Example: a 38-byte buffer holding 3,"a.b",1,"5" and a 32-byte
        // digest passes both checks (3 ≤ 36 and 1 ≤ 1) and ends at index 38.
        int bufferSize = buffer.length;
        if (bufferSize > 0) {

            mfList = new LinkedList<String>();
            int iBufferIndex = 0;

            while (iBufferIndex < bufferSize) {

                byte cPathLen = buffer[iBufferIndex++];
                if (cPathLen < 0 || cPathLen > bufferSize - iBufferIndex - 1) {
                    MyLogger.w("version.vs格式错误, index:" + iBufferIndex);
                    break;
                }

                // Bytes are decoded with the platform default charset.
                String strResPath = new String(buffer, iBufferIndex, cPathLen);
                iBufferIndex += cPathLen;

                String strVersion;
                byte cVersionLen = buffer[iBufferIndex++];
                if (cVersionLen < 0 || cVersionLen > bufferSize - iBufferIndex - 32) {
                    MyLogger.w("version.vs格式错误, index:" + iBufferIndex);
                    break;
                }

                strVersion = new String(buffer, iBufferIndex, cVersionLen);

                iBufferIndex += cVersionLen;

                String fMd5 = new String(buffer, iBufferIndex, 32);
                iBufferIndex += 32;

                int iVersion;
                try {
                    iVersion = Integer.parseInt(strVersion);
                } catch (NumberFormatException e) {
                    MyLogger.w("version.vs版本号错误:" + strResPath);
                    // The index has already moved past this record, so a bad version skips only
                    // this entry.
                    continue;
                }

                // An existing entry is updated in place, so the version field the other source set
                // is kept.
                ResStruct resStruct = resStructMap.get(strResPath);
                if (resStruct == null) {
                    resStruct = new ResStruct(strResPath, 0, 0, fMd5);
                }

                switch (iSource) {
                    // Any non-zero source counts as server data and queues the path for
                    // initDownloadQueue.
                    default:
                        resStruct.cdnVersion = iVersion;
                        mfList.offer(strResPath);

                        break;
                    case 0:

                        String strLogicPath = "coreRes/" + MyMD5Util.getStrMD5(strResPath + "?v=" + strVersion);

                        resStruct.localVersion = iVersion;
                        coreResMap.put(strLogicPath, strResPath);
                        break;
                }

                resStruct.fMd5 = fMd5;
                resStructMap.put(strResPath, resStruct);

            }
            MyLogger.i("格式化version.vs完成");
        } else {

            return null;
        }

        return resStructMap;

    }

    public static class ResStruct {
        public String resName;
        public int localVersion;
        public int cdnVersion;
        public String fMd5;

        public ResStruct(String strResName, int localVersion1, int cdnVersion1, String fMd51) {
            resName = strResName;
            localVersion = localVersion1;
            cdnVersion = cdnVersion1;
            fMd5 = fMd51;
        }

    }

    public static String[] getPureResUrl(String strResUrl) {

        // RaldenorConfig.cdnUrl must be non-null here, because String.indexOf throws on null.
        int iCDNIndex = strResUrl.indexOf(RaldenorConfig.cdnUrl);
        if (iCDNIndex > -1) {
            strResUrl = strResUrl.substring(iCDNIndex + RaldenorConfig.cdnUrl.length());
        }

        int iVerIndex = strResUrl.indexOf("?v=");
        int iClientVerIndex = strResUrl.indexOf("@");
        int iLastIndex = strResUrl.lastIndexOf(".");

        boolean isClientVersionMode = false;
        boolean isWebVersionMode = false;

        if (iClientVerIndex > -1 && iLastIndex > iClientVerIndex) {
            isClientVersionMode = true;

        }

        if (iVerIndex > -1) {
            isWebVersionMode = true;
        }

        String strVersion = "0";
        if (isClientVersionMode) {
            strVersion = strResUrl.substring(iClientVerIndex + 1, iLastIndex);
            String strVersion2 = strResUrl.substring(0, iClientVerIndex);
            strResUrl = strVersion2 + strResUrl.substring(iLastIndex);
        } else if (isWebVersionMode) {
            strVersion = strResUrl.substring(iVerIndex + 3, strResUrl.length());
            strResUrl = strResUrl.substring(0, iVerIndex);
        }

        return new String[]{strResUrl, strVersion};
    }

    /**
     * Plain concatenation with no separator added; returns null if either part is null.
     */
    public static String getCDNResUrl(String strPureUrl) {
        String strCDNResUrl = null;
        if (strPureUrl != null && RaldenorConfig.cdnUrl != null) {
            strCDNResUrl = RaldenorConfig.cdnUrl + strPureUrl;
        }
        return strCDNResUrl;
    }


    public static String getResVersionName(String strResUrl) {
        String strLocalVersion = "0";
        String[] strPureResUrl = getPureResUrl(strResUrl);

        if (strPureResUrl.length > 1) {
            strLocalVersion = strPureResUrl[0] + "?v=" + strPureResUrl[1];
        } else {
            strLocalVersion = strPureResUrl[0];
        }

        return strLocalVersion;
    }

    /**
     * Returns false only when both maps hold the path, the server version is positive, and it
     * equals the bundled localVersion. An unknown path or server version 0 means download.
     */
    public static boolean isResNeedDownload(String fFile) {
        boolean iDownloadType = true;
        ResStruct fLocalVerStruct = localResMap.get(fFile);
        ResStruct fCurrentVerStruct = curResMap.get(fFile);
        if (fCurrentVerStruct != null && fLocalVerStruct != null) {
            if (fCurrentVerStruct.cdnVersion > 0 && fLocalVerStruct.localVersion == fCurrentVerStruct.cdnVersion) {
                iDownloadType = false;
            }
        }

        return iDownloadType;
    }

    public static boolean isFileValid(String strUrl, byte[] bytes) {

        // Any URL containing res/version.vs is accepted without a digest check.
        if (strUrl != null && strUrl.indexOf("res/version.vs") != -1) {
            return true;
        }

        String fMd5 = MyMD5Util.getFileMD5(bytes);
        if (fMd5 == null) {
            MyLogger.w("文件md5值为null ==" + strUrl);
            return false;
        }
        ResStruct resStruct = null;
        if (resVerMap != null) {
            resStruct = resVerMap.get(strUrl);
        }

        // A path missing from the server table, or one with an empty stored digest, is rejected. A
        // match is an exact, case-sensitive string comparison with the computed MD5.
        if (resStruct != null && !resStruct.fMd5.isEmpty()) {
            if (resStruct.fMd5.equals(fMd5)) {
                return true;
            } else {
                MyLogger.d("isFileValid. false " + strUrl + " " + fMd5 + " " + resStruct.fMd5 + " " + bytes.length);
            }
        }

        return false;
    }

    public static ResStruct getLocalResStruct(String strSrcPath) {
        if (localResMap != null) {
            return localResMap.get(strSrcPath);
        } else {
            return null;
        }
    }

    public static String getCoreAssetsResName(String strKey) {
        String strAssetsResPath = null;
        if (coreResMap != null) {
            strAssetsResPath = coreResMap.get(strKey);
        }

        return strAssetsResPath;
    }

    /**
     * The zip is opened only when the main OBB is valid, and the patch version is 0 unless the
     * patch is valid too. A failure or missing main OBB returns null and leaves zrf unset, so the
     * next call tries again.
     */
    public static ZipResourceFile getObbZipFile() {

        if (zrf == null) {
            Activity activity = RaldenorSDK.ins().getActivity();
            try {
                //OBB文件正式开始处理
                // Build the full path to the app's expansion files

                if (RaldenorConfig.isMainObbValied) {
                    int iPatchVerNum = 0;
                    if (RaldenorConfig.isPatchObbValied) {
                        iPatchVerNum = RaldenorConfig.patchObbVer;
                    }
                    zrf = APKExpansionSupport.getAPKExpansionZipFile(activity, RaldenorConfig.mainObbVer, iPatchVerNum);
                }
            } catch (Exception e) {
                return null;
            }
        }

        return zrf;

    }


}
