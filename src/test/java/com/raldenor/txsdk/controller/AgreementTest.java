/*
 * Walks step 1 (the agreement) through its modes, rerunning it with backToStep(1) between cases.
 * The modes are a channel dialog with exit on refusal, acceptance that stores consent, stored
 * consent that skips the dialog, and an in-app screen that stores nothing when asked every launch.
 * A noble-themed screen kills the process on refusal. Settings changed here stay in force for the
 * later cases.
 */
package com.raldenor.txsdk.controller;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.raldenor.txsdk.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Looper;

import com.raldenor.txsdk.R;
import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.utils.TxSharedPreference;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class AgreementTest {

    @Test
    public void asksThroughChannelOrScreenStoresConsentAndExitsOnRefusal() throws Exception {
        setting("DEBUG", "0");
        setting("QUEUE_START", "1,2");
        Activity a = startMain().get();
        RaldenorSDK sdk = RaldenorSDK.ins();
        StepController step = sdk.step;
        String key = "agreement_notice_" + a.getPackageName();

        waitDialog("用户协议与隐私政策");
        press(BUTTON_NEGATIVE);
        waitDialog("退出游戏");
        // Turns System.exit into an exception so the test process survives and can read the
        // status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission p) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            press(BUTTON_POSITIVE);
            shadowOf(Looper.getMainLooper()).idle();
            // Reached only if pressing the button requested no exit.
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        assertNull(TxSharedPreference.get(key));
        // After a refusal the queue never moves on to step 2.
        assertEquals(0, sdk.permission.getState());

        step.backToStep(1);
        waitDialog("用户协议与隐私政策");
        press(BUTTON_POSITIVE);
        // Accepting stores "1" and lets the queue run step 2 to its end.
        assertTrue(runUntil(() -> sdk.permission.getState() == 2, 3000));
        assertEquals("1", TxSharedPreference.get(key));

        step.backToStep(1);
        // With "1" stored, step 1 ends without showing any dialog.
        assertTrue("stored consent skips", runUntil(() -> sdk.agreement.getState() == 2, 3000));
        assertNull(dialog());

        setting("THIRD_AGREE_METHOD", null);
        setting("AGREE_EVERY_LUANCU", "1");
        // Cleared so the in-app screen case starts from no consent.
        TxSharedPreference.set(key, null);
        step.backToStep(1);
        click(a, "AGREEMENT", R.id.agreement_agree_btn);
        assertTrue(runUntil(() -> sdk.agreement.getState() == 2 && screen(a, "AGREEMENT") == null, 3000));
        // When AGREE_EVERY_LUANCU is 1 the consent is not kept, so the screen returns on the next
        // launch.
        assertNull("not stored when asked every launch", TxSharedPreference.get(key));

        setting("GAME_PLAT_NAME", "noble");
        step.backToStep(1);
        click(a, "AGREEMENT_NOBLE", R.id.agreement_refuse_btn);
        // The noble screen's refusal kills the process rather than calling System.exit.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    private static void waitDialog(String title) throws Exception {
        // Waits for a dialog with this exact title, since the previous dialog may still be the
        // newest one for a moment.
        assertTrue(title, runUntil(() -> dialog() != null
                && title.equals(shadowOf((AlertDialog) dialog()).getTitle().toString()), 3000));
    }

    private static Fragment screen(Activity a, String name) {
        return a.getFragmentManager().findFragmentByTag(name);
    }

    private static void click(Activity a, String name, int id) throws Exception {
        // The fragment is added asynchronously and its view created later, so the test waits for
        // both before clicking.
        assertTrue(name, runUntil(() -> screen(a, name) != null && screen(a, name).getView() != null, 3000));
        screen(a, name).getView().findViewById(id).performClick();
    }
}
