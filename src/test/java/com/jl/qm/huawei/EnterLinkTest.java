/*
 * Checks the order of priority among the three door URLs. The normal door applies by default,
 * isDebugSvrLink switches to the test door, and isTSTag switches to the review door even when the
 * debug flag is on or off. The query string stays the same in every case.
 */
package com.jl.qm.huawei;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.raldenor.txsdk.AppHarness;
import com.raldenor.txsdk.RaldenorConfig;
import com.raldenor.txsdk.RaldenorSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnterLinkTest {

    @Test
    public void reviewServerWinsOverTestServerWhichWinsOverTheNormalDoor() {
        AppHarness.setting("GAME_DOOR_URL", "http://n/i.html");
        AppHarness.setting("GAME_DOOR_URL_TEST", "http://t/i.html");
        AppHarness.setting("GAME_DOOR_URL_TS", "http://s/i.html");
        Activity activity = Robolectric.setupActivity(Activity.class);
        // getEnterLink reads the package name from base.main for the cdnm value, so an activity
        // must be set first.
        RaldenorSDK.ins().base.main = activity;
        QuickProxy proxy = new QuickProxy();
        // Only the host changes between settings; the path and the qudao_id, game_id and cdnm
        // query come out the same each time.
        String query = "/i.html?qudao_id=1001&game_id=2001&cdnm=" + activity.getPackageName();
        assertEquals("http://n" + query, proxy.getEnterLink());
        RaldenorConfig.isDebugSvrLink = true;
        assertEquals("http://t" + query, proxy.getEnterLink());
        RaldenorConfig.isTSTag = true;
        assertEquals("http://s" + query, proxy.getEnterLink());
        RaldenorConfig.isDebugSvrLink = false;
        assertEquals("http://s" + query, proxy.getEnterLink());
    }
}
