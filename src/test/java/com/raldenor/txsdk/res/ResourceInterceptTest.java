/*
 * Calls the game WebView's client directly. get builds a bare GET request for a URL and passes it
 * to the client recorded by Robolectric's shadow. The test starts the app and waits for the
 * WebView to exist and load a URL. It then checks each source in turn: bundled images, requests
 * the client declines, version.vs, a file that version.vs makes valid, and an uncached file
 * fetched over the network, saved under the MD5 of its path and query, and read from disk the
 * second time. cdnFile reads the expected bytes from stubs/files/cdn, relative to the working
 * directory.
 */
package com.raldenor.txsdk.res;

import static com.raldenor.txsdk.AppHarness.runUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.raldenor.txsdk.AppHarness;
import com.raldenor.txsdk.RaldenorConfig;
import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.utils.AssetFileUtils;
import com.raldenor.txsdk.utils.FileUtils;
import com.raldenor.txsdk.utils.MyMD5Util;
import com.raldenor.txsdk.utils.OkHttpInputStream;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The game WebView's requests answered by MyResourceClient. */
@RunWith(RobolectricTestRunner.class)
public class ResourceInterceptTest {

    /**
     * Set once the game WebView exists; the one-argument get uses it.
     */
    private WebView web;

    private WebResourceResponse get(String url) {
        return get(web, url);
    }

    /** What the WebView asks its client for url. */
    static WebResourceResponse get(WebView web, String url) {
        // Only the URL and method carry data: no headers, not the main frame, not a redirect, no
        // gesture, so the client sees a plain sub-resource GET.
        WebResourceRequest req = new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return null;
            }
        };
        // The shadow returns the client last set on the WebView, so this reaches the same
        // interception code the WebView would call.
        return shadowOf(web).getWebViewClient().shouldInterceptRequest(web, req);
    }

    private static byte[] cdnFile(String path) throws Exception {
        return Files.readAllBytes(Paths.get("stubs/files/cdn/" + path));
    }

    @Test
    public void requestsAreServedFromAssetsCoreCopySavedFilesOrTheCdn() throws Exception {
        AppHarness.server(null);
        AppHarness.setting("DEBUG", "0");
        AppHarness.startMain();
        RaldenorSDK sdk = RaldenorSDK.ins();
        assertTrue(runUntil(() -> AppHarness.dialog() != null, 5000));
        AppHarness.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(runUntil(() -> sdk.gameController.getWebView() != null
                && shadowOf(sdk.gameController.getWebView()).getLastLoadedUrl() != null, 20000));
        web = sdk.gameController.getWebView();
        String root = "http://127.0.0.1:" + AppHarness.PORT + "/";
        String cdn = root + "cdn/";

        // Both images are asked for under cdn/img/ but must equal the assets of the bare file
        // name, served as image/png.
        for (String name : new String[]{"plat_loading.png", "plat_server_bg.png"}) {
            WebResourceResponse r = get(cdn + "img/" + name);
            assertEquals("image/png", r.getMimeType());
            assertArrayEquals(name, AssetFileUtils.readFile(sdk.base.context, name), FileUtils.readInputSteam(r.getData()));
        }
        // By the WebView contract a null response means the client declines and the WebView loads
        // the URL itself.
        assertNull(get(cdn + "web.js?v=1"));
        // By now cdnUrl is the harness root plus "cdn/", the prefix the helper strips from request
        // URLs.
        assertEquals(cdn, RaldenorConfig.cdnUrl);
        assertNull(get(root + "api/role/list"));
        assertNull(get(cdn + "main.js?v=2"));

        // Before version.vs has been fetched no CDN MD5s are loaded, so even the CDN's own bytes
        // are not valid.
        assertFalse(MyResourceHelper.isFileValid("assets/ui/logo.json", cdnFile("assets/ui/logo.json")));
        // Fetching version.vs through the client returns its bytes, and the next assertion shows
        // it also loads the MD5s that isFileValid checks.
        assertArrayEquals(cdnFile("res/version.vs"), FileUtils.readInputSteam(get(cdn + "res/version.vs?v=2").getData()));
        assertTrue(MyResourceHelper.isFileValid("assets/ui/logo.json", cdnFile("assets/ui/logo.json")));

        // The log is cleared so the local-load message can only come from the logo request.
        ShadowLog.clear();
        WebResourceResponse logo = get(cdn + "assets/ui/logo.json?v=3");
        assertArrayEquals(cdnFile("assets/ui/logo.json"), FileUtils.readInputSteam(logo.getData()));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("资源从本地加载 :assets/ui/logo.json")));

        String extraUrl = cdn + "assets/ui/extra.json?v=1";
        byte[] extra = cdnFile("assets/ui/extra.json");
        WebResourceResponse net = get(extraUrl);
        assertTrue(net.getData() instanceof OkHttpInputStream);
        // The network stream is read to the end before the saved copy is checked.
        assertArrayEquals(extra, FileUtils.readInputSteam(net.getData()));
        // The saved name is the MD5 of the path and query without the CDN prefix, here
        // "assets/ui/extra.json?v=1".
        File saved = new File(ResPath.getSaveFolderPath(), MyMD5Util.getStrMD5("assets/ui/extra.json?v=1"));
        assertArrayEquals(extra, FileUtils.readFile(saved.getPath()));
        WebResourceResponse again = get(extraUrl);
        // The second request is answered from the saved file rather than a new network stream.
        assertFalse(again.getData() instanceof OkHttpInputStream);
        assertArrayEquals(extra, FileUtils.readInputSteam(again.getData()));
    }
}
