/*
 * Once the page has loaded, requesting web.js and then res/version.vs through
 * ResourceInterceptTest.get makes the app fetch CDN files whose versions are outdated in the
 * background. Each file is saved under the MD5 of "path?v=version", and its version is recorded in
 * the FileInfos table. A file bundled at the CDN's version is not fetched. While the activity is
 * paused, queued downloads wait and only run after resume.
 */
package com.raldenor.txsdk.res;

import static com.raldenor.txsdk.AppHarness.runUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.webkit.WebView;

import com.jl.qm.huawei.MainActivity;
import com.raldenor.txsdk.AppHarness;
import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.net.MyDownloadManager;
import com.raldenor.txsdk.utils.FileUtils;
import com.raldenor.txsdk.utils.MyMD5Util;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Outdated files of the CDN version.vs are downloaded in the background, paused with the activity. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundDownloadTest {

    @Test
    public void outdatedFilesAreDownloadedSavedAndRecordedWhileInFront() throws Exception {
        AppHarness.server(null);
        AppHarness.setting("DEBUG", "0");
        ActivityController<MainActivity> main = AppHarness.startMain();
        RaldenorSDK sdk = RaldenorSDK.ins();
        assertTrue(runUntil(() -> AppHarness.dialog() != null, 5000));
        // Accepts the dialog shown at start so that loading can go on to the web view.
        AppHarness.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(runUntil(() -> sdk.gameController.getWebView() != null
                && shadowOf(sdk.gameController.getWebView()).getLastLoadedUrl() != null, 20000));
        WebView web = sdk.gameController.getWebView();
        String cdn = "http://127.0.0.1:" + AppHarness.PORT + "/cdn/";
        // web.js is requested before version.vs, and the version file is then requested with ?v=2.
        ResourceInterceptTest.get(web, cdn + "web.js?v=1");
        ResourceInterceptTest.get(web, cdn + "res/version.vs?v=2");

        // Pairs of path and expected version: extra.json at 1 and start.txt at 4.
        String[] outdated = {"assets/ui/extra.json", "1", "assets/ui/start.txt", "4"};
        // The table is read again on each poll until both rows show the expected versions.
        assertTrue(runUntil(() -> "1".equals(rows().get(outdated[0])) && "4".equals(rows().get(outdated[2])), 10000));
        File saved = null;
        for (int i = 0; i < 4; i += 2) {
            // The saved name is the MD5 of the path plus "?v=" plus the version, for example
            // "assets/ui/start.txt?v=4".
            saved = new File(ResPath.getSaveFolderPath(), MyMD5Util.getStrMD5(outdated[i] + "?v=" + outdated[i + 1]));
            // Each saved file must equal the source under stubs/files/cdn.
            assertArrayEquals(outdated[i], Files.readAllBytes(Paths.get("stubs/files/cdn/" + outdated[i])),
                    FileUtils.readFile(saved.getPath()));
        }

        assertFalse("bundled at the CDN's version", new File(ResPath.getSaveFolderPath(),
                MyMD5Util.getStrMD5("assets/ui/logo.json?v=3")).exists());
        // After the loop, saved points at start.txt's file.
        File again = saved;
        main.pause();
        assertTrue(again.delete());
        // Queues start.txt again while paused, after its file has been deleted.
        MyDownloadManager.getInstance().pushRes2WaitingQueue(outdated[2]);
        // Nothing is written within 500 ms while the activity is paused.
        assertFalse(runUntil(again::exists, 500));
        main.resume();
        // Resuming lets the queued download run and recreate the file.
        assertTrue(runUntil(again::exists, 5000));
    }

    /**
     * Maps each filepath in FileInfos to its curversion.
     */
    private static Map<String, String> rows() {
        Map<String, String> rows = new HashMap<>();
        try (Cursor c = DatabaseManager.getInstance().getReadableDatabase()
                .rawQuery("SELECT filepath, curversion FROM FileInfos", null)) {
            while (c.moveToNext()) {
                rows.put(c.getString(0), c.getString(1));
            }
        } finally {
            // The database is closed after every read, including when the query throws.
            DatabaseManager.getInstance().closeDatabase();
        }
        return rows;
    }
}
