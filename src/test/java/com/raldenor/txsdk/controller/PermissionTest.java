/*
 * Runs step 2 (permissions) with the preshow screen turned on, and step 9 registered as a counter
 * to see when step 2 hands on. On the first launch the preshow screen appears once, then only
 * phone state is requested and its refusal shows nothing. Next, at API 30, storage is requested. A
 * refusal shows apk_refuse_msg, a second refusal shows apk_refuse2_msg, and confirming that opens
 * the app's settings page.
 */
package com.raldenor.txsdk.controller;

import static android.Manifest.permission.*;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.raldenor.txsdk.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.raldenor.txsdk.R;
import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.utils.TxSharedPreference;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    /**
     * The pair of storage permissions asked below Android 13.
     */
    private static final String[] STORAGE = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};

    @Test
    public void preshowOnceThenRuntimeAndBelowAndroid13StorageWithRefusalDialogs() throws Exception {
        setting("DEBUG", "0");
        // Queue 2 then 9, so step 9 running means step 2 has handed on.
        setting("QUEUE_START", "2,9");
        setting("CHECK_PERMISSION_PRESHOW", "1");
        RaldenorSDK sdk = RaldenorSDK.ins();
        int[] next = {0};
        sdk.step.registStep(9, new IStepHandler() {
            public void doing() {
                next[0]++;
            }

            public int getState() {
                // Always reports 0, so step 9 never counts as finished.
                return 0;
            }

            public void setState(int state) {
            }
        });
        Activity a = startMain().get();
        ShadowActivity sa = shadowOf(a);

        assertTrue(runUntil(() -> screen(a) != null && screen(a).getView() != null, 3000));
        // The screen marks itself shown in preferences as soon as it appears, before any request
        // is made.
        assertEquals("1", TxSharedPreference.get("permission_notice_" + a.getPackageName()));
        assertNull(sa.getLastRequestedPermission());
        screen(a).getView().findViewById(R.id.permission_confirm_btn).performClick();
        assertTrue(runUntil(() -> next[0] == 1 && screen(a) == null, 3000));
        // At the test's default SDK level only READ_PHONE_STATE is asked for.
        assertArrayEquals("no storage from Android 13", new String[]{READ_PHONE_STATE},
                sa.getLastRequestedPermission().requestedPermissions);
        // Step 9 has already run while this request is still open. The refusal then shows no
        // dialog.
        refuse(a, 0);

        int sdkInt = Build.VERSION.SDK_INT;
        // Pretends API 30 so storage is requested, and is restored in finally so later tests see
        // the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        try {
            // Phone state is granted so only storage is left to ask. Rationale true makes the
            // first refusal show an explaining dialog.
            shadowOf(a.getApplication()).grantPermissions(READ_PHONE_STATE);
            for (String p : STORAGE) {
                shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
            }
            sdk.step.backToStep(2);
            // The preshow screen is not shown again, since its preference flag is already set.
            assertNull("shown once", screen(a));
            assertArrayEquals(STORAGE, sa.getLastRequestedPermission().requestedPermissions);
            refuse(a, R.string.apk_refuse_msg);
            // Positive on the first refusal dialog asks again, and the second refusal then shows
            // the other message.
            press(BUTTON_POSITIVE);
            assertTrue(runUntil(() -> dialog() == null, 3000));
            refuse(a, R.string.apk_refuse2_msg);
            press(BUTTON_POSITIVE);
            assertTrue(runUntil(() -> sa.peekNextStartedActivity() != null, 3000));
            // Positive on the second refusal dialog opens this app's details page in system
            // settings.
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, sa.getNextStartedActivity().getAction());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdkInt);
        }
    }

    private static Fragment screen(Activity a) {
        return a.getFragmentManager().findFragmentByTag("PERMISSION");
    }

    /** The user refuses the open request; msg: the refusal dialog then shown, 0 none. */
    private static void refuse(Activity a, int msg) throws Exception {
        assertNull(dialog());
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        // Clears Activity's pending-request flag, since onRequestPermissionsResult is called
        // directly here and nothing else resets it. Without this the next request would be
        // blocked.
        ReflectionHelpers.setField(a, "mHasCurrentPermissionsRequest", false);
        // Every permission asked is refused.
        int[] denied = new int[r.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, denied);
        assertEquals(msg == 0 ? null : a.getString(msg),
                dialog() == null ? null : shadowOf((AlertDialog) dialog()).getMessage().toString());
    }
}
