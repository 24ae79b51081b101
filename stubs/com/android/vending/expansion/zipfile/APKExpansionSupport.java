// Stand-in for the expansion-file (OBB) zip reader: not the published library, which no registry
// serves; a small replacement on java.util.zip written from MyResourceHelper's calls. It opens the
// same files ObbUtils names: <obb dir>/{main,patch}.<version>.<packName or package>.obb
package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {

    /** The package part of the OBB names; the app's package when unset. */
    public static String packName;

    /**
     * The patch file is read only when patchVersion > 0. A missing or unreadable file throws.
     */
    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion)
            throws IOException {
        String pack = TextUtils.isEmpty(packName) ? ctx.getPackageName() : packName;
        File obbDir = ctx.getObbDir();
        File mainFile = new File(obbDir, "main." + mainVersion + "." + pack + ".obb");
        File patchFile = null;
        if (patchVersion > 0) {
            patchFile = new File(obbDir, "patch." + patchVersion + "." + pack + ".obb");
        }
        // The library skips OBB files that do not exist and gives null when none exists; this stub
        // throws on a missing main file.
        return new ZipResourceFile(mainFile, patchFile);
    }
}
