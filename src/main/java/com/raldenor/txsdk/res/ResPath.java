/*
 * Builds the SDK's storage paths under the app's private files folder, using RaldenorSDK's base
 * context. Every call checks its folder and creates it, so callers never have to.
 */
package com.raldenor.txsdk.res;

import com.raldenor.txsdk.RaldenorSDK;

import java.io.File;

/**
 * Folders of the app's files: each getter creates its folder when missing.
 */
public class ResPath {

    /** <files dir>/raldenor_res */
    public static String getResourcePath() {
        return makeDir(new File(RaldenorSDK.ins().base.context.getFilesDir(), "raldenor_res"));
    }

    /** <resource path>/coreRes/<md5>, where MyCpCoreResAsyncTask copies assets' coreRes/<md5> */
    public static String getCoreResourceFilePath(String md5) {
        String coreDir = makeDir(new File(getResourcePath(), "coreRes"));
        // Only coreRes is created here; the md5 path is returned whether or not it exists.
        return coreDir + File.separator + md5;
    }

    /** <resource path>/save: downloaded resources, named by the md5 of their version name */
    public static String getSaveFolderPath() {
        return makeDir(new File(getResourcePath(), "save"));
    }

    /** <files dir>/raldenor_logs: one log file per session */
    public static String getLogResourcePath() {
        return makeDir(new File(RaldenorSDK.ins().base.context.getFilesDir(), "raldenor_logs"));
    }

    private static String makeDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
