// Stand-in for the expansion-file (OBB) zip reader: not the published library, which no registry
// serves; a small replacement on java.util.zip written from MyResourceClient's calls. The entries of
// the patch file win over those of the main file.
package com.android.vending.expansion.zipfile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {

    private final ZipFile mainZip;
    private final ZipFile patchZip;

    ZipResourceFile(File mainFile, File patchFile) throws IOException {
        mainZip = new ZipFile(mainFile);
        if (patchFile != null) {
            try {
                patchZip = new ZipFile(patchFile);
            } catch (IOException e) {
                mainZip.close();
                throw e;
            }
        } else {
            patchZip = null;
        }
    }

    /**
     * The entry's bytes, from the patch file when it has the entry, else from the main file;
     * null when neither has it.
     */
    public InputStream getInputStream(String entryName) throws IOException {
        if (patchZip != null) {
            ZipEntry entry = patchZip.getEntry(entryName);
            if (entry != null) {
                return patchZip.getInputStream(entry);
            }
        }
        ZipEntry entry = mainZip.getEntry(entryName);
        if (entry != null) {
            return mainZip.getInputStream(entry);
        }
        return null;
    }
}
