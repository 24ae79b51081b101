/*
 * Checks that start step 8 adds a RaldenorWebView as the first child of the SDK's relative layout,
 * behind the start views drawn after it. It also checks that JavaScript and DOM storage are on,
 * that the JS bridge is a TxJSInterface, and that the loaded URL is the harness game page with the
 * channel query.
 */
package com.jl.qm.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.raldenor.txsdk.AppHarness;
import com.raldenor.txsdk.TxJSInterface;
import com.raldenor.txsdk.webView.RaldenorWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GamePageTest {

    @Test
    public void stepEightPutsTheGameWebViewUnderTheStartViewsAndLoadsTheEnterLink() throws Exception {
        Page.start("8");
        WebView web = Page.web();
        assertTrue(web instanceof RaldenorWebView);
        // Index 0 is drawn first, so the other start views stay above the game view.
        assertSame(web, Page.SDK.base.relativeLayout.getChildAt(0));
        assertTrue(Page.SDK.base.relativeLayout.getChildCount() > 1);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getDomStorageEnabled());
        assertTrue(Page.app() instanceof TxJSInterface);
        assertEquals("http://127.0.0.1:" + AppHarness.PORT
                + "/game/index.html?qudao_id=1001&game_id=2001&cdnm=com.jl.qm.huawei", Page.js());
        // The loaded URL and the controller's stored URL must match.
        assertEquals(Page.js(), Page.SDK.gameController.getWebUrl());
    }
}
