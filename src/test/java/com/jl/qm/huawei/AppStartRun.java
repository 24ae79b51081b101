/*
 * Runs the whole start flow under Robolectric. It starts the local GameServer on port 18631
 * serving stubs/files, creates SplashActivity, and advances the main looper until splash starts
 * the next activity. It then builds MainActivity from that intent and keeps idling, agreeing to
 * every dialog that shows, until the game WebView has loaded a URL. Finally it prints the steps
 * run and the loaded URL.
 */
package com.jl.qm.huawei;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.raldenor.txsdk.RaldenorSDK;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.GameServer;

/** Command 2 (mvn -Pstart test): starts the app as a user would and prints what it loads. */
@RunWith(RobolectricTestRunner.class)
public class AppStartRun {

    @Test
    public void start() throws Exception {
        // Sends every Log line to stdout, so the run shows the SDK's own logging.
        ShadowLog.stream = System.out;
        GameServer.start(18631, new File("stubs/files"));
        ShadowEnvironment.addExternalDir("external");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        // Up to 100 rounds of 100 ms of looper time, 10 s in all, for splash to start its next
        // activity.
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("splash did not pass on", next);
        System.out.println("== SplashActivity -> " + next.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, next).setup();
        String url = null;
        // Up to 600 rounds, each idling the looper and then sleeping 50 ms in real time, which
        // lets network threads post their results.
        for (int i = 0; i < 600 && url == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog agreed: " + shadowOf(dialog).getMessage());
                // Presses the positive button, so each prompt on the way counts as agreed.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            WebView web = RaldenorSDK.ins().gameController.getWebView();
            url = web == null ? null : shadowOf(web).getLastLoadedUrl();
            Thread.sleep(50);
        }
        System.out.println("== steps run: " + RaldenorSDK.ins().step.steps + ", now at " + RaldenorSDK.ins().step.curr);
        System.out.println("== loaded URL: " + url);
        assertNotNull("the game page was not loaded", url);
    }
}
