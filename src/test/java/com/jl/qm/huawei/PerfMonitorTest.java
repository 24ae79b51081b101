/*
 * With DEBUG on and only step 8 queued, checks that the WebViewPerf log reports memory, CPU and a
 * nonzero frame rate for the game WebView.
 */
package com.jl.qm.huawei;

import static com.raldenor.txsdk.AppHarness.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PerfMonitorTest {

    @Test
    public void debugBuildLogsMemoryCpuAndFpsOfTheGameWebView() throws Exception {
        setting("DEBUG", "1");
        setting("QUEUE_START", "8");
        ShadowChoreographer.setPaused(true); // frames follow the looper clock, which runUntil moves
        startMain();
        // Each memory figure needs two decimals and the CPU figure one, as in PSS:12.50MB and
        // CPU:3.1%.
        assertTrue("memory and CPU", runUntil(() -> logged(
                "内存 PSS:\\d+\\.\\d\\dMB \\| Private:\\d+\\.\\d\\dMB \\| Shared:\\d+\\.\\d\\dMB \\| CPU:\\d+\\.\\d%"), 5000));
        // The first digit must be 1–9, so a reading of 0.0 fails.
        assertTrue("FPS", runUntil(() -> logged("FPS:[1-9]\\d*\\.\\d"), 5000));
    }

    private static boolean logged(String regex) {
        // matches needs the whole message to fit the pattern, not just a part of it.
        return ShadowLog.getLogsForTag("WebViewPerf").stream().anyMatch(l -> l.msg.matches(regex));
    }
}
