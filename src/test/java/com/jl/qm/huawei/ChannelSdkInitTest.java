/*
 * Checks that start step 6 initializes the channel SDK with the product code and then reaches
 * state 2. The test confirms the logged init lines, that third-party exit is in use, and that
 * event ids 1001 to 18001 map to the listed JS handler names. It then runs a new
 * ThirdSDKController before any proxy is set.
 */
package com.jl.qm.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raldenor.txsdk.controller.ThirdSDKController;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelSdkInitTest {

    @Test
    public void stepSixInitsTheChannelSdkWithTheProductCodeAndRegistersTheJsEvents() throws Exception {
        // Starts MainActivity through Page with only step 6 queued.
        MainActivity main = Page.start("6");
        assertEquals(2, Page.SDK.third.getState());
        assertTrue(Page.logged("channel sdk init, productCode=" + main.getString(R.string.quick_product_code)));
        // the stand-in answers success only with a product code and key
        assertTrue(Page.logged("SdkSdk init success"));
        assertTrue(Page.SDK.useThirdExit);
        assertEquals(Map.of(1001, "reportData", 1002, "js_enterGame", 1003, "js_createRole", 1004, "js_levelUp",
                1007, "js_chapterUp", 18001, "gameEventReport"), Page.SDK.gameController.methodMap);

        // a step run before the proxy is set waits for it, and goes on once it is set
        ThirdSDKController early = new ThirdSDKController();
        early.doing();
        // State 1 is where the controller waits for a proxy; state 2 follows once init has run.
        assertEquals(1, early.getState());
        early.setProxy(Page.SDK.third.proxy);
        assertEquals(2, early.getState());
    }
}
