/*
 * Wraps a network stream and records every byte the reader pulls through either read method. The
 * first end-of-stream triggers onEnd, which checks the recorded body and, if it passes, writes it
 * to the save folder and tells MyResourceHelper. load must run before any read, and the save
 * happens only if the consumer reads to the end.
 */
package com.raldenor.txsdk.utils;

import com.raldenor.txsdk.res.MyResourceHelper;
import com.raldenor.txsdk.res.ResPath;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The stream the WebView reads a network resource through. The bytes read are kept; when the
 * body has been read to its end and its md5 matches version.vs (MyResourceHelper.isFileValid),
 * they are saved where MyResourceClient looks for saved files (save folder / md5 of the resource
 * version name), the same as MyDownloadManager does, and the helper is told.
 */
public class OkHttpInputStream extends InputStream {

    private InputStream in;
    private String resUrl;
    private String url;
    /**
     * Holds the whole body in memory until the end is seen.
     */
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    /**
     * Set once the end has been handled, so a later -1 does not process the body again.
     */
    private boolean ended = false;

    /**
     * resUrl is the value that is checked and logged; url names the saved file and is the one
     * reported to the helper.
     */
    public void load(InputStream in, String resUrl, String url) {
        this.in = in;
        this.resUrl = resUrl;
        this.url = url;
    }

    @Override
    public int read() throws IOException {
        int b = in.read();
        if (b == -1) {
            onEnd();
        } else {
            bytes.write(b);
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int off, int len) throws IOException {
        int n = in.read(buffer, off, len);
        if (n == -1) {
            onEnd();
        } else if (n > 0) {
            bytes.write(buffer, off, n);
        }
        return n;
    }

    @Override
    public int available() throws IOException {
        return in.available();
    }

    @Override
    public void close() throws IOException {
        // Closing before the end is seen skips onEnd, so a partly read resource is never saved.
        in.close();
    }

    private void onEnd() {
        if (ended) {
            return;
        }
        // Set before the check, so a failed check or a repeated -1 never leads to a second
        // attempt.
        ended = true;
        byte[] data = bytes.toByteArray();
        if (!MyResourceHelper.isFileValid(resUrl, data)) {
            MyLogger.d("网络加载的文件校验不通过,不保存:" + resUrl);
            return;
        }
        String fileName = MyMD5Util.getStrMD5(MyResourceHelper.getResVersionName(url));
        try {
            // Uses the same save folder and md5 naming that MyResourceClient reads from, so a
            // later request can find this file.
            FileUtils.writeFile(ResPath.getSaveFolderPath(), fileName, data);
            MyLogger.d("网络加载的文件已保存:" + resUrl);
            MyResourceHelper.notifyWebDownloadFileFinished(url);
        } catch (IOException e) {
            MyLogger.e("保存网络加载的文件失败:" + resUrl + " " + e.getMessage());
        }
    }
}
