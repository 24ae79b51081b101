/*
 * Runs the whole start path. SplashActivity forwards to MainActivity, the agreement dialog is
 * accepted, and the queued steps bring up the game WebView with the URL taken from the settings.
 * It then checks that steps 1–6 ended, step 7 never ran and the controller stopped at 8.
 */
package com.jl.qm.huawei;

import static com.raldenor.txsdk.AppHarness.dialog;
import static com.raldenor.txsdk.AppHarness.press;
import static com.raldenor.txsdk.AppHarness.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.raldenor.txsdk.AppHarness;
import com.raldenor.txsdk.RaldenorSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashPassesToMainAndTheQueuedStepsEndWithTheGamePage() throws Exception {
        // Serves stubs/files on PORT for what the steps and the game page load.
        AppHarness.server(null);
        AppHarness.setting("DEBUG", "0");
        ShadowEnvironment.addExternalDir("external");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 5000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself once MainActivity is started.
        assertTrue(splash.isFinishing());

        // Built with the splash's Intent, so whatever it carries reaches MainActivity.
        Robolectric.buildActivity(MainActivity.class, next).setup();
        assertTrue(runUntil(() -> dialog() != null, 5000));
        press(DialogInterface.BUTTON_POSITIVE);
        RaldenorSDK sdk = RaldenorSDK.ins();
        assertTrue(runUntil(() -> sdk.gameController.getWebView() != null
                && shadowOf(sdk.gameController.getWebView()).getLastLoadedUrl() != null, 20000));

        WebView web = sdk.gameController.getWebView();
        // The host and port come from the settings, which AppHarness rewrites to PORT.
        assertEquals("http://127.0.0.1:" + AppHarness.PORT
                + "/game/index.html?qudao_id=1001&game_id=2001&cdnm=com.jl.qm.huawei",
                shadowOf(web).getLastLoadedUrl());
        // The WebView must be the first child of the base layout.
        assertSame(web, sdk.base.relativeLayout.getChildAt(0));
        for (int step : new int[]{1, 2, 3, 4, 5, 6}) {
            // State 2 is the finished state and 0 means never started, as StepControllerTest
            // relies on too.
            assertEquals("step " + step, 2, sdk.step.stepMap.get(step).getState());
        }
        assertEquals("step 7 is not queued", 0, sdk.step.stepMap.get(7).getState());
        assertEquals(8, sdk.step.curr);
    }
}
