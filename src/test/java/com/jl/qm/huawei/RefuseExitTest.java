/*
 * Starts with steps 1 and 6, refuses the privacy agreement and confirms the exit dialog. It then
 * expects System.exit(0), a finishing activity and no stored consent.
 */
package com.jl.qm.huawei;

import static com.raldenor.txsdk.AppHarness.dialog;
import static com.raldenor.txsdk.AppHarness.press;
import static com.raldenor.txsdk.AppHarness.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.raldenor.txsdk.utils.TxSharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RefuseExitTest {

    @Test
    public void refusingThePrivacyAgreementAsksTheChannelToExit() throws Exception {
        MainActivity main = Page.start("1,6");
        // Step 1 shows the agreement dialog.
        assertTrue(runUntil(() -> dialog() != null, 3000));
        press(DialogInterface.BUTTON_NEGATIVE);
        ShadowLooper.idleMainLooper();
        assertEquals("退出游戏", shadowOf((AlertDialog) dialog()).getTitle());
        // The positive button confirms the exit. exitStatus returns the status passed to
        // System.exit, or -1 if none was passed.
        assertEquals(0, Page.exitStatus(DialogInterface.BUTTON_POSITIVE));
        assertTrue(main.isFinishing());
        // Consent is kept under agreement_notice_ plus the package name, and a refusal leaves it
        // unset.
        assertNull(TxSharedPreference.get("agreement_notice_" + main.getPackageName()));
    }
}
