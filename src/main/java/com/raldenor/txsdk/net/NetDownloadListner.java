/*
 * Callbacks of MyHttpUtil.downFileAsync, which calls only onProgress, onFinished and onFail.
 */
package com.raldenor.txsdk.net;

public interface NetDownloadListner {

    void onProgress(long done, long total);

    void onFinished(String url, byte[] data);

    void onFail(String reason);

    void onPause();

    void onCancel();
}
