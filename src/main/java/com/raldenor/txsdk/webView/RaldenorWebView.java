/*
 * Sets up the game WebView with JavaScript and DOM storage turned on. It sends every resource
 * request and every load error to a MyResourceClient owned by this view. A null answer from the
 * client lets the WebView load the request from the network itself.
 */
package com.raldenor.txsdk.webView;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raldenor.txsdk.res.MyResourceClient;

/**
 * The game's WebView. Every request the page makes goes through one MyResourceClient, which
 * answers from the OBB, the bundled or saved files, or hands it back to the WebView (null).
 */
public class RaldenorWebView extends WebView {

    /**
     * One client per view, so all requests of this page share its state.
     */
    private final MyResourceClient resourceClient = new MyResourceClient();

    public RaldenorWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // WebView calls this off the UI thread, so the client's lookup runs there too.
                return resourceClient.shouldInterceptRequest(request.getUrl().toString());
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This callback form passes the failing request, so the client receives the URL
                // and the error text.
                resourceClient.onReceivedError(request.getUrl().toString(), error.getDescription().toString());
            }
        });
    }
}
