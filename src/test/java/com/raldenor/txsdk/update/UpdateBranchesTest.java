/*
 * Starts the app on a versionCode 1 XML that sets many flags and checks how they reach
 * RaldenorConfig and the enter link. rerun then writes new XML and sends the flow back to step 3
 * each time. A malformed XML only raises a toast before the step goes on. With no network and
 * CHECK_NETWORK unset, the step waits at state 1 with a toast and goes on once the network
 * returns. With CHECK_NETWORK 1 it opens a settings dialog instead and goes on after the settings
 * activity returns.
 */
package com.raldenor.txsdk.update;

import static com.raldenor.txsdk.AppHarness.dialog;
import static com.raldenor.txsdk.AppHarness.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.jl.qm.huawei.MainActivity;
import com.raldenor.txsdk.AppHarness;
import com.raldenor.txsdk.RaldenorConfig;
import com.raldenor.txsdk.RaldenorSDK;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Step 3 when there is nothing to install: the XML's flags, a bad XML, no network. */
@RunWith(RobolectricTestRunner.class)
public class UpdateBranchesTest {

    private final RaldenorSDK sdk = RaldenorSDK.ins();

    /**
     * Each rerun replaces the served XML and waits for state 2, so the next assertions see that
     * XML's result.
     */
    private void rerun(String xml) throws Exception {
        UpdateFiles.xml(xml);
        sdk.step.backToStep(3);
        assertTrue(runUntil(() -> sdk.update.getState() == 2, 20000));
    }

    /**
     * Takes the text from the last ':' to the first '?', which is the port and page path without
     * host or query; the link must have a '?' after its port.
     */
    private String door() {
        String url = sdk.third.proxy.getEnterLink();
        return url.substring(url.lastIndexOf(':'), url.indexOf('?'));
    }

    @Test
    public void noUpdateAppliesTheFlagsBadXmlAndNoNetworkGoOn() throws Exception {
        UpdateFiles.xml("<versionCode>1</versionCode><versiondate>20260731</versiondate><tsdate>20260801</tsdate>"
                + "<isenablerelogin>0</isenablerelogin><useLocalFile>2</useLocalFile><mainObbVer>5</mainObbVer>"
                + "<mainObbSize>300</mainObbSize><mainObbUrl>m</mainObbUrl><patchObbVer>6</patchObbVer>"
                + "<patchObbSize>400</patchObbSize><patchObbUrl>p</patchObbUrl>");
        AppHarness.setting("DEBUG", "0");
        AppHarness.setting("QUEUE_START", "3");
        MainActivity main = AppHarness.startMain().get();
        assertTrue(runUntil(() -> sdk.update.getState() == 2, 20000));
        assertNull(dialog());
        assertTrue(RaldenorConfig.isDebugSvrLink);
        assertFalse(RaldenorConfig.isTSTag);
        // With these values the link points at the game_test page.
        assertEquals(":" + AppHarness.PORT + "/game_test/index.html", door());
        assertFalse(RaldenorConfig.isEnableReLogin);
        assertEquals(2, RaldenorConfig.useLocalFile);
        assertEquals("5 300 m 6 400 p", RaldenorConfig.mainObbVer + " " + RaldenorConfig.mainObbSize + " "
                + RaldenorConfig.mainObbUrl + " " + RaldenorConfig.patchObbVer + " "
                + RaldenorConfig.patchObbSize + " " + RaldenorConfig.patchObbUrl);

        // Flags absent from this XML are not asserted; only the TS tag and the game_ts page are
        // checked.
        rerun("<versionCode>0</versionCode><tsdate>20260731</tsdate>");
        assertTrue(RaldenorConfig.isTSTag);
        assertEquals(":" + AppHarness.PORT + "/game_ts/index.html", door());

        // The closing '>' is missing, so the XML cannot be parsed.
        rerun("<versionCode>1</versionCode");
        assertEquals("版本信息格式错误，请联系客服", ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // A null active network is what the app sees as no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        sdk.step.backToStep(3);
        // Four seconds of main-looper time let any delayed retries run, yet the state stays at 1
        // while the network is missing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, sdk.update.getState());
        assertEquals("网络未连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(net);
        // After the network returns, three more seconds let a retry find it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(runUntil(() -> sdk.update.getState() == 2, 20000));

        AppHarness.setting("CHECK_NETWORK", "1");
        shadowOf(cm).setActiveNetworkInfo(null);
        sdk.step.backToStep(3);
        // The dialog is there without idling, so it is shown during backToStep itself.
        assertEquals("网络设置", shadowOf((AlertDialog) dialog()).getTitle().toString());
        AppHarness.press(DialogInterface.BUTTON_POSITIVE);
        // Idling runs the click's work, which starts the wireless settings activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.getAction());
        assertEquals(1, sdk.update.getState());
        shadowOf(cm).setActiveNetworkInfo(net);
        // A cancelled result still resumes the step, because the network was restored first.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(runUntil(() -> sdk.update.getState() == 2, 20000));
    }
}
