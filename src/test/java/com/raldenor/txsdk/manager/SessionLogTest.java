/*
 * Seeds eleven older session logs, one hour apart, then starts the app and checks that this
 * session's log is written and that only ten logs are kept. Event 12 sent through the txApp
 * interface then uploads a zip of four earlier logs exactly once. Log names are the unique id, an
 * underscore and a start time in milliseconds, and startTimestamp ties this session's name to the
 * seeded ones.
 */
package com.raldenor.txsdk.manager;

import static com.raldenor.txsdk.AppHarness.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import com.raldenor.txsdk.AppHarness;
import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.TxJSInterface;
import com.raldenor.txsdk.res.ResPath;
import com.raldenor.txsdk.utils.CCIDUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GameServer;

/** The session's log file, 10 kept, event 12 uploads the earlier sessions' logs once. */
@RunWith(RobolectricTestRunner.class)
public class SessionLogTest {

    @Test
    public void sessionLogIsWrittenTenKeptAndEarlierLogsUploadedOnce() throws Exception {
        GameServer server = AppHarness.server(null);
        AppHarness.setting("DEBUG", "0");
        RaldenorSDK sdk = RaldenorSDK.ins();
        String id = CCIDUtils.getUniqueId(sdk.base.context);
        // The log directory whose files are counted and named below.
        File dir = new File(ResPath.getLogResourcePath());
        long start = sdk.startTimestamp;
        for (int k = 1; k <= 11; k++) {
            // k * 3600_000 ms puts file k k hours before the start; for example, k = 2 is named
            // with start minus 7,200,000.
            File old = new File(dir, id + "_" + (start - k * 3600_000L) + ".log");
            Files.write(old.toPath(), ("session " + k).getBytes());
            // The modification time matches the time in the name.
            old.setLastModified(start - k * 3600_000L);
        }
        AppHarness.startMain();
        assertTrue(runUntil(() -> AppHarness.dialog() != null, 5000));
        // Accepts the dialog shown at start so that loading can go on to the web view.
        AppHarness.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(runUntil(() -> sdk.gameController.getWebView() != null
                && shadowOf(sdk.gameController.getWebView()).getLastLoadedUrl() != null, 20000));
        File session = new File(dir, id + "_" + start + ".log");
        assertTrue(session.length() > 0);
        // 11 seeded files plus this session's make 12; ten remain, so the session log plus k = 1
        // to 9, and k = 10 is checked gone on the next line.
        assertEquals(10, dir.list().length);
        assertFalse(new File(dir, id + "_" + (start - 10 * 3600_000L) + ".log").exists());

        TxJSInterface txApp = (TxJSInterface) shadowOf(sdk.gameController.getWebView()).getJavascriptInterface("txApp");
        // Event 12 with an empty payload starts the upload.
        txApp.callApp(12, "");
        assertTrue(runUntil(() -> server.uploads().size() == 1, 5000));
        Set<String> names = new HashSet<>();
        // The uploaded body is read as a zip, and only its entry names are collected.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(server.uploads().get(0)))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                names.add(e.getName());
            }
        }
        Set<String> earlier = new HashSet<>();
        // Exactly the logs for k = 1 to 4 are expected; the current session's log is not among
        // them.
        for (int k = 1; k <= 4; k++) {
            earlier.add(id + "_" + (start - k * 3600_000L) + ".log");
        }
        assertEquals(earlier, names);
        // After the upload the directory must settle at ten files again.
        assertTrue(runUntil(() -> dir.list().length == 10, 5000));
        txApp.callApp(12, "");
        // runUntil returning false over 1 s means that a second event 12 sent nothing further.
        assertFalse(runUntil(() -> server.uploads().size() > 1, 1000));
    }
}
