/*
 * Holds one shared instance, created through a holder class on the first ins() call, whose
 * clearCacheHandler wipes the web cache and the downloaded resource files.
 */
package com.raldenor.txsdk.manager;

import android.webkit.WebView;

import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.res.ResPath;
import com.raldenor.txsdk.utils.FileUtils;
import com.raldenor.txsdk.utils.MyLogger;

import java.io.File;

public class WebCacheManager {

    private WebCacheManager() {

    }

    public static WebCacheManager ins() {
        return Holder.INSTANCE;
    }

    /**
     * On the UI thread: clears the game WebView's cache (when it exists) and deletes the saved
     * resource files, so they are fetched again.
     */
    public void clearCacheHandler() {
        // Posted to the UI handler because a WebView may only be used on the UI thread; the call
        // returns before the clearing happens.
        RaldenorSDK.ins().uiHandler.post(new Runnable() {
            @Override
            public void run() {
                WebView webView = RaldenorSDK.ins().gameController.getWebView();
                if (webView != null) {
                    webView.clearCache(true);
                }
                // A keepNewest of 0 deletes every file directly in the save folder; subfolders are
                // left alone.
                FileUtils.clearFolder(new File(ResPath.getSaveFolderPath()), 0);
                MyLogger.i("清除缓存完成");
            }
        });
    }

    private static class Holder {
        private static final WebCacheManager INSTANCE = new WebCacheManager();
    }
}
