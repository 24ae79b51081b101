/*
 * Checks the exit flow after steps 6 and 8. A back press and JS event 4 both open the "退出游戏"
 * dialog. Pressing negative closes it and keeps the activity, while pressing positive gives exit
 * status 0 and finishes the activity.
 */
package com.jl.qm.huawei;

import static com.raldenor.txsdk.AppHarness.dialog;
import static com.raldenor.txsdk.AppHarness.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    @Test
    public void backAndEventFourAskTheChannelAndConfirmEndsTheApp() throws Exception {
        MainActivity main = Page.start("6,8");
        main.onBackPressed();
        assertEquals("退出游戏", shadowOf((AlertDialog) dialog()).getTitle());
        press(DialogInterface.BUTTON_NEGATIVE);
        // Idling lets the dismissal finish before the test checks that no dialog is left.
        ShadowLooper.idleMainLooper();
        assertNull(dialog());
        assertFalse(main.isFinishing());

        Page.call(4, "");
        assertEquals("退出游戏", shadowOf((AlertDialog) dialog()).getTitle());
        // exitStatus presses the given button and returns the exit status, which is 0 for confirm
        // here.
        assertEquals(0, Page.exitStatus(DialogInterface.BUTTON_POSITIVE));
        assertTrue(main.isFinishing());
    }
}
