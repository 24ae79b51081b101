/*
 * Sets up a main OBB, version 3, whose file on disk is one byte shorter than the 3000 advertised,
 * and a patch, version 4, of the correct 4000 bytes. The main file counts as missing and is
 * fetched first, from a local socket server that answers 404, so the download is retried. Setting
 * stall then makes the server send part of the body and go silent, and the app logs its
 * no-response message. flags() reads the five static RaldenorConfig flags in a fixed order so they
 * can be compared as one string.
 */
package com.raldenor.txsdk.obb;

import static com.raldenor.txsdk.AppHarness.dialog;
import static com.raldenor.txsdk.AppHarness.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raldenor.txsdk.AppHarness;
import com.raldenor.txsdk.R;
import com.raldenor.txsdk.RaldenorConfig;
import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.update.UpdateFiles;
import com.raldenor.txsdk.utils.CustomDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

/** A file of the wrong size counts as missing; main before patch; a failed download is retried, a stalled one cancelled. */
@RunWith(RobolectricTestRunner.class)
public class ObbFilesTest {

    /**
     * The order is main delivered, patch delivered, isMainObbValied, isPatchObbValied, isObbValid.
     */
    private static String flags() {
        return RaldenorConfig.isMainObbDelivered + " " + RaldenorConfig.isPatchObbDelivered + " "
                + RaldenorConfig.isMainObbValied + " " + RaldenorConfig.isPatchObbValied + " " + RaldenorConfig.isObbValid;
    }

    /** Set: the server below answers with part of the body, then nothing more. */
    private static volatile boolean stall;

    @Test
    public void wrongSizedMainIsFetchedFirstAndAFailedDownloadIsRetried() throws Exception {
        // The server starts first so that its port can go into the main OBB URL.
        String m3 = "http://127.0.0.1:" + server().getLocalPort() + "/obb/m3";
        // The patch is served by UpdateFiles but is already in place, so it should never be
        // requested.
        UpdateFiles.file("obb/p4", new byte[4000]);
        UpdateFiles.xml("<versionCode>1</versionCode><mainObbVer>3</mainObbVer><mainObbSize>3000</mainObbSize>"
                + "<mainObbUrl>" + m3 + "</mainObbUrl><patchObbVer>4</patchObbVer>"
                + "<patchObbSize>4000</patchObbSize><patchObbUrl>" + UpdateFiles.URL + "obb/p4</patchObbUrl>");
        ShadowEnvironment.addExternalDir("external");
        File dir = RuntimeEnvironment.getApplication().getObbDir();
        File mainObb = new File(dir, "main.3.com.jl.qm.huawei.obb");
        File patchObb = new File(dir, "patch.4.com.jl.qm.huawei.obb");
        // 2999 bytes is one byte short of the advertised 3000, which makes the main file count as
        // missing.
        Files.write(mainObb.toPath(), new byte[2999]);
        Files.write(patchObb.toPath(), new byte[4000]);
        ShadowStatFs.registerStats(dir, 10000, 10000, 10000);
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.jl.qm.huawei.com.liulishuo.okdownload").close();
        AppHarness.setting("DEBUG", "0");
        AppHarness.setting("QUEUE_START", "3,4");
        AppHarness.startMain();
        RaldenorSDK sdk = RaldenorSDK.ins();

        assertTrue(runUntil(() -> dialog() instanceof CustomDialog, 20000));
        // Only the patch flags are true, because the wrongly sized main file fails both of its
        // flags.
        assertEquals("false true false true false", flags());
        dialog().findViewById(R.id.dialog_positive_btn).performClick();
        // At least two "myDownObbFile2" lines mean the first 404 was followed by a retry.
        assertTrue(runUntil(() -> ShadowLog.getLogs().stream().filter(l -> l.msg.equals("myDownObbFile2")).count() >= 2, 20000));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("url:" + m3)));
        // The patch URL is never logged, because the patch file already has its advertised size.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.equals("url:" + UpdateFiles.URL + "obb/p4")));
        // a retry that stalls is cancelled after 6 s without progress
        stall = true;
        // Waits up to 30 s for the no-response log once the retry stalls.
        assertTrue(runUntil(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("监听无响应")), 30000));
    }

    /** On 127.0.0.1: 404, or when stall is set a third of a 3000-byte body and then nothing. */
    private static ServerSocket server() throws IOException {
        // Port 0 picks a free port, and the server listens on loopback only with a backlog of 50.
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // A HEAD request is noted so that it never gets a body.
                    boolean head = request.readLine().startsWith("HEAD");
                    // Reads and discards the request headers up to the blank line before
                    // answering.
                    while (!request.readLine().isEmpty()) {
                    }
                    OutputStream out = socket.getOutputStream();
                    // When stalled it answers 200 with a length of 3000; otherwise it sends a 404
                    // with an empty body.
                    out.write(((stall ? "HTTP/1.1 200 OK\r\nContent-Length: 3000" : "HTTP/1.1 404 Not Found\r\nContent-Length: 0")
                            + "\r\nConnection: close\r\n\r\n").getBytes());
                    // A GET during a stall gets 1000 of the 3000 bytes, which is the third the
                    // javadoc mentions.
                    out.write(new byte[stall && !head ? 1000 : 0]);
                    out.flush();
                    // A stalled socket stays open, so the client keeps waiting for the remaining
                    // 2000 bytes.
                    if (!stall) {
                        socket.close();
                    }
                }
            } catch (IOException e) {
                // the test is over
            }
        });
        // As a daemon, the accept thread does not keep the JVM alive after the test.
        accept.setDaemon(true);
        accept.start();
        return server;
    }
}
