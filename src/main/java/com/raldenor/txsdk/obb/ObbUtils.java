/*
 * Keeps the expected main and patch OBB versions and sizes set by initXAPKS, and builds the file
 * names and paths from them. expansionFilesDelivered checks that the files are present with
 * exactly those sizes and copies the outcome into the RaldenorConfig flags. initXAPKS must run
 * first: until then versions and sizes are 0, so names are built with version 0.
 */
package com.raldenor.txsdk.obb;

import android.content.Context;

import com.raldenor.txsdk.InitConfig;
import com.raldenor.txsdk.RaldenorConfig;
import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.utils.MyLogger;

import java.io.File;

/**
 * Names, places and checks the expansion (OBB) files. The files live in the activity's OBB
 * folder as "main.<ver>.<pack>.obb" and "patch.<ver>.<pack>.obb", where pack is the
 * OBB_PACK_NAME setting or the package name; APKExpansionSupport opens the same files.
 */
public class ObbUtils {

    private static int mainVer = 0;
    /**
     * Expected byte counts; a file of any other length counts as missing.
     */
    private static Long mainSize = 0L;
    private static int patchVer = 0;
    private static Long patchSize = 0L;

    /** OBB保存目录，不存在时创建 */
    public static String getSaveFilePath() {
        File dir = RaldenorSDK.ins().getActivity().getObbDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static void initXAPKS(int mainObbVer, Long mainObbSize, int patchObbVer, Long patchObbSize) {
        mainVer = mainObbVer;
        mainSize = mainObbSize;
        patchVer = patchObbVer;
        patchSize = patchObbSize;
    }

    /**
     * True when the main file is in place with its size and, when a patch version is set, the
     * patch file too. The RaldenorConfig flags read true as "that file is in place".
     */
    public static boolean expansionFilesDelivered() {
        Context context = RaldenorSDK.ins().getActivity();
        boolean mainReady = doesFileExist(getMainObbSaveFilePath(context), mainSize);
        // A patchVer of 0 or below means there is no patch, so it counts as ready without touching
        // the disk.
        boolean patchReady = patchVer <= 0 || doesFileExist(getPatchObbSaveFilePath(context), patchSize);

        RaldenorConfig.isMainObbDelivered = mainReady;
        RaldenorConfig.isPatchObbDelivered = patchReady;
        RaldenorConfig.isMainObbValied = mainReady;
        // Unlike isPatchObbDelivered, this flag is false when there is no patch.
        RaldenorConfig.isPatchObbValied = patchVer > 0 && patchReady;
        RaldenorConfig.isObbValid = mainReady && patchReady;
        MyLogger.i("obb main:" + mainReady + " patch:" + patchReady);
        return mainReady && patchReady;
    }

    private static boolean doesFileExist(String path, Long size) {
        File file = new File(path);
        // The size must match exactly, so a partly copied or larger file counts as not delivered.
        return file.exists() && file.length() == size;
    }

    public static String getMainObbFileName(Context context) {
        // For example, version 3 with pack name p gives main.3.p.obb.
        return "main." + mainVer + "." + getObbPackName(context) + ".obb";
    }

    public static String getPatchObbFileName(Context context) {
        return "patch." + patchVer + "." + getObbPackName(context) + ".obb";
    }

    public static String getMainObbSaveFilePath(Context context) {
        return getSaveFilePath() + File.separator + getMainObbFileName(context);
    }

    public static String getPatchObbSaveFilePath(Context context) {
        return getSaveFilePath() + File.separator + getPatchObbFileName(context);
    }

    private static String getObbPackName(Context context) {
        String packName = InitConfig.getSetting("OBB_PACK_NAME");
        // An empty setting is treated like a missing one and falls back to the package name.
        if (packName == null || packName.isEmpty()) {
            packName = context.getPackageName();
        }
        return packName;
    }
}
