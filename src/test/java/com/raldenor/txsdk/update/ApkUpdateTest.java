/*
 * Serves a version XML with versionCode 2 and a 50000-byte random APK through UpdateFiles. It
 * starts the app with DEBUG off and QUEUE_START 3, then follows the update: the confirm dialog,
 * the download and the install intent. The APK must come through intact both via the FileProvider
 * URI and in the external cache, and the progress bar and label must stop at 99.
 */
package com.raldenor.txsdk.update;

import static com.raldenor.txsdk.AppHarness.dialog;
import static com.raldenor.txsdk.AppHarness.runUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.jl.qm.huawei.MainActivity;
import com.raldenor.txsdk.AppHarness;
import com.raldenor.txsdk.RaldenorSDK;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApkUpdateTest {

    @Test
    public void newerVersionIsAskedDownloadedAndHandedToTheInstaller() throws Exception {
        byte[] apk = new byte[50000];
        // Seed 5 gives the same bytes on every run.
        new Random(5).nextBytes(apk);
        UpdateFiles.file("up/app.apk", apk);
        UpdateFiles.xml("<versionCode>2</versionCode><version>2.0</version><url>" + UpdateFiles.URL
                + "up/app.apk</url><size>50000</size>");
        AppHarness.setting("DEBUG", "0");
        AppHarness.setting("QUEUE_START", "3");
        MainActivity main = AppHarness.startMain().get();

        // A ProgressDialog may be showing first, so the wait is for the confirmation dialog.
        assertTrue(runUntil(() -> dialog() != null && !(dialog() instanceof ProgressDialog), 20000));
        // 50000 bytes / 1024 = 48.83, shown as "48.8KB".
        assertEquals("发现新版本[2.0]\n安装包大小：48.8KB", shadowOf((AlertDialog) dialog()).getMessage().toString());
        AppHarness.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(runUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 20000));

        Intent install = shadowOf(main).getNextStartedActivity();
        Uri uri = install.getData();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Only the scheme and authority are fixed; the authority is the app package plus
        // ".fileProvider".
        assertEquals("content://com.jl.qm.huawei.fileProvider", uri.getScheme() + "://" + uri.getAuthority());
        assertArrayEquals(apk, main.getContentResolver().openInputStream(uri).readAllBytes());
        File saved = new File(main.getExternalCacheDir(), "raldenor_download/app/app.apk");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        // The bar ends at 99, not 100, even though every byte arrived.
        assertEquals(99, RaldenorSDK.ins().base.updateProgress.getProgress());
        assertEquals("正在下载安装包：99%", RaldenorSDK.ins().base.txUpdate.getText().toString());
        assertEquals("请安装新版本后再进入游戏", ShadowToast.getTextOfLatestToast());
    }
}
