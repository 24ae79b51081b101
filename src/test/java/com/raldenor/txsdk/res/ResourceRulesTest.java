/*
 * Checks MyResourceHelper, DatabaseManager and LogFileManager directly, with Robolectric's
 * application as the SDK context. rec appends one version.vs record to a buffer and returns
 * everything written so far, so successive calls build a file of several records. The tests cover
 * parsing records and skipping bad ones, splitting a URL into path and version, MD5 validation
 * against loaded records, the stored core version, the step's early end when local caching is off,
 * and which log files are chosen.
 */
package com.raldenor.txsdk.res;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.raldenor.txsdk.AppHarness;
import com.raldenor.txsdk.RaldenorConfig;
import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.manager.LogFileManager;
import com.raldenor.txsdk.utils.CCIDUtils;
import com.raldenor.txsdk.utils.MyMD5Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules that resource handling and the logs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ResourceRulesTest {

    private final RaldenorSDK sdk = RaldenorSDK.ins();

    @Before
    public void context() {
        // The context is set before each test because these tests never start the main activity.
        sdk.base.context = RuntimeEnvironment.getApplication();
    }

    private static byte[] rec(ByteArrayOutputStream out, String path, String version, String md5) {
        // A record is: a length byte, the path, a length byte, the version, then the MD5 text with
        // no length. write(int) keeps one byte, so lengths must stay under 256, and a char count
        // matches the byte count only for ASCII text.
        out.write(path.length());
        out.writeBytes(path.getBytes());
        out.write(version.length());
        out.writeBytes(version.getBytes());
        out.writeBytes(md5.getBytes());
        // The whole buffer is returned, not just this record.
        return out.toByteArray();
    }

    @Test
    public void versionVsRecordsAreParsedAndBrokenOnesSkippedOrEndTheParse() {
        String md5a = MyMD5Util.getStrMD5("a");
        String md5b = MyMD5Util.getStrMD5("b");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        rec(out, "x/a.png", "12", md5a);
        rec(out, "x/bad.png", "1x", md5a);
        rec(out, "x/b.json", "3", md5b);
        // The stray byte 100 is read as a path length, but only 44 bytes follow (1+5+1+1+32), so
        // parsing stops and "x/cut" is never added.
        out.write(100);
        byte[] vs = rec(out, "x/cut", "1", md5a);
        Map<String, MyResourceHelper.ResStruct> map = new HashMap<>();
        // With 1 the records fill cdnVersion, and the filled map is returned. "1x" is not a
        // number, so that record is skipped while later ones still parse.
        assertEquals(map, MyResourceHelper.parseVersionVSFromString(vs, map, 1));
        assertEquals(2, map.size());
        assertEquals(12, map.get("x/a.png").cdnVersion);
        assertEquals(md5a, map.get("x/a.png").fMd5);
        assertEquals(3, map.get("x/b.json").cdnVersion);
        assertEquals(md5b, map.get("x/b.json").fMd5);

        // With 0 the record sets localVersion and replaces the MD5, but cdnVersion 12 from the
        // earlier parse stays.
        MyResourceHelper.parseVersionVSFromString(rec(new ByteArrayOutputStream(), "x/a.png", "7", md5b), map, 0);
        assertEquals(7, map.get("x/a.png").localVersion);
        assertEquals(12, map.get("x/a.png").cdnVersion);
        assertEquals(md5b, map.get("x/a.png").fMd5);

        // Empty input gives null and leaves the map's two entries untouched.
        assertNull(MyResourceHelper.parseVersionVSFromString(new byte[0], map, 1));
        assertEquals(2, map.size());
    }

    @Test
    public void pureResUrlDropsTheCdnAndReadsEitherVersionForm() {
        RaldenorConfig.cdnUrl = "http://h/cdn/";
        // "?v=3" gives version 3. "@5" before the extension gives 5 and is removed from the path.
        // No version gives "0". A URL outside cdnUrl comes back whole, "@2" included.
        assertArrayEquals(new String[]{"ui/a.png", "3"}, MyResourceHelper.getPureResUrl("http://h/cdn/ui/a.png?v=3"));
        assertArrayEquals(new String[]{"ui/a.png", "5"}, MyResourceHelper.getPureResUrl("http://h/cdn/ui/a@5.png"));
        assertArrayEquals(new String[]{"ui/a.png", "0"}, MyResourceHelper.getPureResUrl("http://h/cdn/ui/a.png"));
        assertArrayEquals(new String[]{"http://o/ui@2/a", "0"}, MyResourceHelper.getPureResUrl("http://o/ui@2/a"));
        // The "@" form is rewritten as the "?v=" form relative to the CDN.
        assertEquals("ui/a.png?v=5", MyResourceHelper.getResVersionName("http://h/cdn/ui/a@5.png"));
    }

    @Test
    public void filesAreValidOnlyWithTheCdnMd5() {
        byte[] data = "file".getBytes();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        rec(out, "v/ok.txt", "2", MyMD5Util.getFileMD5(data));
        // rec returns the whole buffer, so initCdnVersion receives both records.
        MyResourceHelper.initCdnVersion(rec(out, "v/other.txt", "2", MyMD5Util.getStrMD5("x")));
        assertTrue(MyResourceHelper.isFileValid("v/ok.txt", data));
        // One changed byte changes the MD5, so the file fails.
        assertFalse(MyResourceHelper.isFileValid("v/ok.txt", "filf".getBytes()));
        // The MD5 recorded for other.txt is that of "x", not of these bytes.
        assertFalse(MyResourceHelper.isFileValid("v/other.txt", data));
        assertFalse(MyResourceHelper.isFileValid("v/none.txt", data));
        // version.vs passes with any bytes, since it is the list the others are checked against.
        assertTrue(MyResourceHelper.isFileValid("res/version.vs", data));
    }

    @Test
    public void coreVersionIsComparedWithTheDatabaseAndTheStepEndsAtOnceWithoutCache() {
        DatabaseManager db = DatabaseManager.getInstance();
        // With no saved version, version 1 counts as new. After 3 is saved, only the higher 5
        // does; 3 and 2 do not.
        assertTrue(db.checkResVersion(1));
        db.saveResVersion(3);
        assertTrue(db.checkResVersion(5));
        assertFalse(db.checkResVersion(3));
        assertFalse(db.checkResVersion(2));

        // With GAME_LOCAL_CACHE 0 the step ends at once: state 2, message 1 queued on uiHandler,
        // and no raldenor_res folder created.
        AppHarness.setting("GAME_LOCAL_CACHE", "0");
        MyResourceHelper.getInstance().initCoreResource();
        assertEquals(2, sdk.res.getState());
        assertTrue(sdk.uiHandler.hasMessages(1));
        assertFalse(new File(sdk.base.context.getFilesDir(), "raldenor_res").exists());
    }

    @Test
    public void logFilesAreThisDevicesEarlierSessionsInTheWindow() throws Exception {
        String id = CCIDUtils.getUniqueId(sdk.base.context);
        long start = sdk.startTimestamp;
        List<String> paths = new ArrayList<>();
        // All four files get a modification time one minute ago, so only their names set them
        // apart.
        long then = System.currentTimeMillis() - 60_000L;
        // Names are <id>_<session start ms>: sessions 1 h and 30 h before start, the current
        // session, and another device's session 2 h before.
        for (String name : new String[]{id + "_" + (start - 3600_000L), id + "_" + (start - 30 * 3600_000L),
                id + "_" + start, "f00d_" + (start - 7200_000L)}) {
            File f = new File(ResPath.getLogResourcePath(), name + ".log");
            f.createNewFile();
            f.setLastModified(then);
            paths.add(f.getPath());
        }
        // Here a negative argument acts as a span of 24 h back, which keeps only the session 1 h
        // before start. The current session and the other device's file are left out.
        assertEquals(paths.subList(0, 1), LogFileManager.ins().getLogFiles(-24 * 3600_000L));
        // Giving the absolute time 40 h before start also takes in the session 30 h before.
        assertEquals(paths.subList(0, 2), LogFileManager.ins().getLogFiles(start - 40 * 3600_000L));
    }
}
