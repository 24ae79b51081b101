/*
 * Starts at step 8 and drives MainActivity through a configuration change and a full lifecycle. A
 * configuration change keeps the activity and the WebView and reaches the channel proxy. Pause
 * hides the WebView and resume shows it again. Every lifecycle callback is logged to the channel
 * in order, and destroy destroys the WebView and clears the controller's reference.
 */
package com.jl.qm.huawei;

import static com.raldenor.txsdk.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.webkit.WebView;

import com.raldenor.txsdk.RaldenorSDK;

import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    @Test
    public void callbacksReachTheChannelAndTheGameViewFollowsMainActivity() throws Exception {
        // DEBUG is off and the start queue begins at step 8, so the flow goes straight to the game
        // page.
        setting("DEBUG", "0");
        setting("QUEUE_START", "8");
        ActivityController<MainActivity> c = startMain();
        RaldenorSDK sdk = RaldenorSDK.ins();
        assertTrue(runUntil(() -> sdk.gameController.getWebView() != null, 3000));
        WebView web = sdk.gameController.getWebView();
        Configuration[] got = new Configuration[1];
        // The proxy is swapped for one that records the configuration it receives.
        sdk.third.proxy = new QuickProxy() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                got[0] = newConfig;
            }
        };
        MainActivity main = c.get();
        Configuration land = new Configuration(main.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The activity instance is not recreated, which the next two asserts rely on.
        c.configurationChange(land);
        assertSame(main, c.get());
        assertSame(web, sdk.gameController.getWebView());
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, got[0].orientation);
        // Clears the log so that only the lifecycle calls below are counted.
        ShadowLog.clear();

        c.pause();
        assertEquals(View.GONE, web.getVisibility());
        c.stop().restart().resume();
        assertEquals(View.VISIBLE, web.getVisibility());
        c.newIntent(new Intent()).pause().stop().destroy();
        // substring(12) removes "channel sdk ", leaving the callback names in the order they were
        // called.
        assertEquals("onPause onStop onRestart onStart onResume onNewIntent onPause onStop onDestroy",
                ShadowLog.getLogsForTag("raldenor").stream().map(l -> l.msg)
                        .filter(m -> m.startsWith("channel sdk on")).map(m -> m.substring(12))
                        .collect(Collectors.joining(" ")));
        assertTrue(shadowOf(web).wasDestroyCalled());
        assertNull(sdk.gameController.getWebView());
    }
}
