/*
 * Runs start-up against the harness server with DEBUG off. It accepts the first dialog and waits
 * for the resource state to reach 2, then checks what the step left behind. A TextWatcher on the
 * update label records every text it shows, so each copied file's name and the "(2/2)" counter can
 * be looked up afterwards. The copies are compared byte for byte with the bundled assets, and the
 * database must hold the core version and each file's version.
 */
package com.raldenor.txsdk.res;

import static com.raldenor.txsdk.AppHarness.runUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.text.TextWatcher;

import com.raldenor.txsdk.AppHarness;
import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.utils.AssetFileUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Step 5 copies the files of filelist.txt into coreRes with progress and saves the version. */
@RunWith(RobolectricTestRunner.class)
public class CoreResourceStepTest {

    @Test
    public void bundledCoreFilesAreCopiedAndTheVersionSaved() throws Exception {
        AppHarness.server(null);
        AppHarness.setting("DEBUG", "0");
        AppHarness.startMain();
        RaldenorSDK sdk = RaldenorSDK.ins();
        List<String> texts = new ArrayList<>();
        // The watcher is registered before the dialog is answered, so every text set once the step
        // runs is recorded.
        sdk.base.txUpdate.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void onTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void afterTextChanged(Editable s) {
                texts.add(s.toString());
            }
        });
        assertTrue(runUntil(() -> AppHarness.dialog() != null, 5000));
        AppHarness.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(runUntil(() -> sdk.res.getState() == 2, 20000));

        String[] md5s = {"a80905c852938b2ceb828d5f4cede8e9", "ad01e9579f22835bd2c8353ca5c7ec5c"};
        for (String md5 : md5s) {
            // The bundled source is read from assets under coreRes/ and the copy from ResPath's
            // core path under the same name, so a file must keep its name through the copy.
            byte[] bundled = AssetFileUtils.readFile(sdk.base.context, "coreRes/" + md5);
            assertArrayEquals(md5, bundled, com.raldenor.txsdk.utils.FileUtils.readFile(
                    ResPath.getCoreResourceFilePath(md5)));
            // The whole list of texts is the failure message, so a missing name shows everything
            // that was displayed.
            assertTrue(texts.toString(), texts.toString().contains("coreRes/" + md5));
        }
        assertTrue(texts.toString(), texts.toString().contains("(2/2)"));
        SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();
        try {
            // Row _id=1 of VersionInfo holds the core version saved at the end of the step.
            assertEquals(1, DatabaseUtils.longForQuery(db, "SELECT curversion FROM VersionInfo WHERE _id=1", null));
            // Path and expected version are stored alternately, so the loop steps by 2: i=0 checks
            // logo.json at 3 and i=2 checks start.txt at 2.
            String[] copied = {"assets/ui/logo.json", "3", "assets/ui/start.txt", "2"};
            for (int i = 0; i < 4; i += 2) {
                assertEquals(copied[i], Long.parseLong(copied[i + 1]), DatabaseUtils.longForQuery(db,
                        "SELECT curversion FROM FileInfos WHERE filepath=?", new String[]{copied[i]}));
            }
        } finally {
            // The database is closed in finally, so the instance is released even when an
            // assertion fails.
            DatabaseManager.getInstance().closeDatabase();
        }
    }
}
