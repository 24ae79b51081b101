/*
 * Covers a missing main OBB. The update XML advertises main version 7 of 2621440 bytes, which the
 * app offers in a dialog while obb state is 1. After the positive click it downloads the file from
 * UpdateFiles into the OBB directory under main.7.<package>.obb, with no .tmp left behind,
 * progress at 100 and state 2. Going back to step 4 then finds the file in place and finishes at
 * once.
 */
package com.raldenor.txsdk.obb;

import static com.raldenor.txsdk.AppHarness.dialog;
import static com.raldenor.txsdk.AppHarness.runUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.jl.qm.huawei.MainActivity;
import com.raldenor.txsdk.AppHarness;
import com.raldenor.txsdk.R;
import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.update.UpdateFiles;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class ObbDownloadTest {

    @Test
    public void missingObbIsOfferedDownloadedAndRenamedIntoPlace() throws Exception {
        // 2621440 bytes is 2.5 MiB, which the prompt below shows as 2MB.
        byte[] obb = new byte[2621440];
        // A fixed seed gives the same content on every run, which is compared byte for byte after
        // the download.
        new Random(6).nextBytes(obb);
        UpdateFiles.file("obb/main.bin", obb);
        UpdateFiles.xml("<versionCode>1</versionCode><mainObbVer>7</mainObbVer><mainObbSize>2621440</mainObbSize>"
                + "<mainObbUrl>" + UpdateFiles.URL + "obb/main.bin</mainObbUrl>");
        // as a device: the manifest's providers made at the start (Robolectric waits to be asked), free space
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.jl.qm.huawei.com.liulishuo.okdownload").close();
        AppHarness.setting("DEBUG", "0");
        AppHarness.setting("QUEUE_START", "3,4");
        MainActivity main = AppHarness.startMain().get();
        RaldenorSDK sdk = RaldenorSDK.ins();
        // Registers free space on the OBB directory, so a space check there finds room.
        ShadowStatFs.registerStats(main.getObbDir(), 10000, 10000, 10000);

        // Waits up to 20 s for the dialog and state 1 together.
        assertTrue(runUntil(() -> dialog() != null && sdk.obb.getState() == 1, 20000));
        Dialog ask = dialog();
        assertEquals("游戏需要下载2MB的资源包，建议在WiFi环境下下载，是否现在下载？",
                ((TextView) ask.findViewById(R.id.dialog_message_txt)).getText().toString());
        ask.findViewById(R.id.dialog_positive_btn).performClick();
        assertTrue(runUntil(() -> sdk.obb.getState() == 2, 30000));

        File dir = main.getObbDir();
        assertArrayEquals(obb, Files.readAllBytes(new File(dir, "main.7.com.jl.qm.huawei.obb").toPath()));
        // No leftover .tmp file remains, and the finished file carries the final name.
        assertFalse(new File(dir, "main.7.com.jl.qm.huawei.obb.tmp").exists());
        assertEquals(100, sdk.base.updateProgress.getProgress());
        // Rerunning the step with the file already in place leaves the state at 2.
        sdk.step.backToStep(4);
        assertEquals("in place: over at once", 2, sdk.obb.getState());
    }
}
