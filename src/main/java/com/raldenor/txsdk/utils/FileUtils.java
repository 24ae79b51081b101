/*
 * Collects the file helpers used for resources, downloads and logs: asset copying, whole-stream
 * reads and writes, base64 writes, folder listing, pruning by age, and zipping. Streams are closed
 * in finally through close(), which ignores null and swallows close errors. Listing and pruning
 * share the OLDEST_FIRST order, so pruning removes exactly the files a listing shows first.
 */
package com.raldenor.txsdk.utils;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {

    private static final int BUFFER_SIZE = 8192;

    /** Oldest first by modification time; equal times by name. */
    private static final Comparator<File> OLDEST_FIRST = new Comparator<File>() {
        @Override
        public int compare(File a, File b) {
            int r = Long.compare(a.lastModified(), b.lastModified());
            // Breaking ties by name gives a fixed order for equal times; for example, a.log sorts
            // before b.log when both carry the same timestamp.
            return r != 0 ? r : a.getName().compareTo(b.getName());
        }
    };

    /**
     * Creates the folder and its missing parents.
     */
    public static void createDoc(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Copies one asset to dstPath, creating the missing folders.
     *
     * @param buffer copy buffer to reuse; a new one is made when null
     */
    public static void copyOneFileFromAsset(Context context, String srcPath, String dstPath, byte[] buffer) throws IOException {
        // Passing one buffer lets a caller that copies many assets avoid allocating 8 KB per file.
        if (buffer == null) {
            buffer = new byte[BUFFER_SIZE];
        }
        File dst = new File(dstPath);
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(srcPath);
            out = new FileOutputStream(dst);
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
        } catch (IOException e) {
            // 不留下拷贝了一半的文件
            close(out);
            // Set to null after closing so the finally block does not close it a second time; the
            // partial file is then deleted and the error rethrown.
            out = null;
            dst.delete();
            throw e;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] readInputSteam(InputStream in) throws IOException {
        // Bytes are gathered in memory, so the whole stream must fit in the heap.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            close(in);
        }
        return out.toByteArray();
    }

    /**
     * @return the file's bytes, null when it does not exist or cannot be read
     */
    public static byte[] readFile(String path) {
        try {
            // A missing file makes the FileInputStream constructor throw FileNotFoundException,
            // which is an IOException, so it also gives null. An empty file gives an empty array.
            return readInputSteam(new FileInputStream(path));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes data to dir/fileName, replacing the file; the folder is created when missing.
     */
    public static void writeFile(String dir, String fileName, byte[] data) throws IOException {
        createDoc(dir);
        writeBytes(new File(dir, fileName), data);
    }

    /**
     * Decodes base64Data and writes it to path, creating the missing folders.
     */
    public static void writeFileByString(String path, String base64Data) {
        try {
            // Base64.decode throws IllegalArgumentException on bad input, which is caught below
            // along with IO errors. Failures are only logged; the caller is not told.
            byte[] data = Base64.decode(base64Data, Base64.DEFAULT);
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null) {
                createDoc(parent.getPath());
            }
            writeBytes(file, data);
            MyLogger.i("写入文件成功:" + path + " " + data.length);
        } catch (IOException | IllegalArgumentException e) {
            MyLogger.e("写入文件失败:" + path + " " + e.getMessage());
        }
    }

    private static void writeBytes(File file, byte[] data) throws IOException {
        // FileOutputStream truncates an existing file, so the old content is fully replaced.
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
            out.flush();
        } finally {
            close(out);
        }
    }

    /**
     * Adds the names of the files directly in dir whose names start with prefix ("" for all) to
     * names, oldest first.
     */
    public static void getSubFiles(File dir, ArrayList<String> names, String prefix) {
        // listFiles returns null when dir is missing or is not a folder, and names is then left
        // unchanged.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, OLDEST_FIRST);
        for (File f : files) {
            // Results are appended to names without clearing it first, and subfolders are skipped.
            if (f.isFile() && f.getName().startsWith(prefix)) {
                names.add(f.getName());
            }
        }
    }

    /**
     * Packs the given files (each stored under its own name) into a new zip at zipPath.
     */
    public static void zipFiles(String zipPath, String[] files) throws IOException {
        File zipFile = new File(zipPath);
        File parent = zipFile.getParentFile();
        if (parent != null) {
            createDoc(parent.getPath());
        }
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            for (String path : files) {
                File f = new File(path);
                InputStream in = new FileInputStream(f);
                try {
                    // Entries carry only the file name, so the given files must have distinct
                    // names; ZipOutputStream rejects a duplicate entry name with a ZipException.
                    zos.putNextEntry(new ZipEntry(f.getName()));
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        zos.write(buffer, 0, n);
                    }
                    zos.closeEntry();
                } finally {
                    close(in);
                }
            }
        } finally {
            // Closing the zip stream writes the central directory, so the zip is readable only
            // after this.
            close(zos);
        }
    }

    /**
     * Deletes the files (not folders) in dir except the keepNewest most recently modified ones; 0 empties it.
     */
    public static void clearFolder(File dir, int keepNewest) {
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File f) {
                return f.isFile();
            }
        });
        if (files == null) {
            return;
        }
        Arrays.sort(files, OLDEST_FIRST);
        // For example, 5 files with keepNewest 2 gives 3, so the three oldest are deleted. When
        // keepNewest is at least the file count, this is 0 or negative and nothing is deleted.
        int deleteCount = files.length - keepNewest;
        for (int i = 0; i < deleteCount; i++) {
            // The delete result is not checked, so a file that cannot be deleted stays.
            files[i].delete();
        }
    }

    /**
     * Ignores null so that callers can close, in finally, whatever was opened so far.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // 关闭失败无需处理
        }
    }
}
