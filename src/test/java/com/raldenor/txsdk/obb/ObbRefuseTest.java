/*
 * Declines the main OBB download prompt three times; each decline leads to another prompt, and the
 * process stays alive. After the third decline an AlertDialog asks whether to exit, and confirming
 * kills the process and finishes the activity. obb state stays at 1 throughout, since nothing is
 * ever downloaded.
 */
package com.raldenor.txsdk.obb;

import static com.raldenor.txsdk.AppHarness.dialog;
import static com.raldenor.txsdk.AppHarness.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;

import com.jl.qm.huawei.MainActivity;
import com.raldenor.txsdk.AppHarness;
import com.raldenor.txsdk.R;
import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.update.UpdateFiles;
import com.raldenor.txsdk.utils.CustomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ObbRefuseTest {

    @Test
    public void theThirdDeclineAsksToExitAndEndsTheApp() throws Exception {
        UpdateFiles.xml("<versionCode>1</versionCode><mainObbVer>7</mainObbVer><mainObbSize>1048576</mainObbSize>"
                + "<mainObbUrl>" + UpdateFiles.URL + "obb/main.bin</mainObbUrl>");
        AppHarness.setting("DEBUG", "0");
        AppHarness.setting("QUEUE_START", "3,4");
        MainActivity main = AppHarness.startMain().get();
        // Three declines; the process must still be alive after each of them.
        for (int i = 1; i <= 3; i++) {
            assertTrue("prompt " + i, runUntil(() -> dialog() instanceof CustomDialog, 20000));
            dialog().findViewById(R.id.dialog_negative_btn).performClick();
            // Idles the main looper so the click's handlers run before the next prompt or the kill
            // check.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        }
        // After the third decline, the exit question replaces the download prompt.
        assertEquals("确定要退出游戏吗？", shadowOf((AlertDialog) dialog()).getMessage().toString());
        AppHarness.press(DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(main.isFinishing());
        // The state is still 1, the value it holds while prompting, since no download ever
        // started.
        assertEquals(1, RaldenorSDK.ins().obb.getState());
    }
}
