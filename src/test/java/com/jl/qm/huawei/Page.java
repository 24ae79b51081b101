/*
 * Starts MainActivity with a chosen step queue and drives the game page's bridge the way the page
 * itself would. call sends an event through the txApp JavaScript interface and then drains the
 * main looper, and js reads back the last script the app loaded into the WebView. exitStatus
 * presses a dialog button while catching System.exit. Every helper reads the RaldenorSDK singleton
 * held in SDK, so start must run first in each test. web, js and app need the game WebView, and
 * start waits for it only when the queue contains step 8.
 */
package com.jl.qm.huawei;

import static com.raldenor.txsdk.AppHarness.dialog;
import static com.raldenor.txsdk.AppHarness.press;
import static com.raldenor.txsdk.AppHarness.runUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;

import com.raldenor.txsdk.AppHarness;
import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.TxJSInterface;

import java.security.Permission;

import org.robolectric.shadows.ShadowLog;

/** Test helper: the app started through steps 6 and 8, and the calls the page makes into it. */
final class Page {

    static final RaldenorSDK SDK = RaldenorSDK.ins();

    static MainActivity start(String queue) throws Exception {
        AppHarness.setting("DEBUG", "0");
        AppHarness.setting("QUEUE_START", queue);
        MainActivity main = AppHarness.startMain().get();
        // With no '8' in the queue the condition holds at once. Otherwise it waits up to 10 s for
        // both the WebView and a first loaded URL. && binds tighter than ||, so no extra
        // parentheses are needed.
        assertTrue(runUntil(() -> queue.indexOf('8') < 0 || web() != null && js() != null, 10000));
        return main;
    }

    static WebView web() {
        return SDK.gameController.getWebView();
    }

    /** The last URL or script loaded in the game WebView. */
    static String js() {
        return shadowOf(web()).getLastLoadedUrl();
    }

    static TxJSInterface app() {
        // Looks up the object the app registered under txApp, the same name the page calls into.
        return (TxJSInterface) shadowOf(web()).getJavascriptInterface("txApp");
    }

    /** txApp.callApp(event, data) as the page calls it, then the UI thread's work. */
    static void call(int event, String data) {
        app().callApp(event, data);
        // idle runs every task already posted to the main looper, so UI work that callApp hands
        // off is done before the caller checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean logged(String text) {
        // Substring match over every log line captured so far in the test. Lines stay until
        // ShadowLog.clear is called.
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text));
    }

    /** Event 102, and "登录" in the stand-in's login dialog. */
    static void login() throws Exception {
        call(102, "");
        press(DialogInterface.BUTTON_POSITIVE);
        // The login only counts as done once the channel's result lands in third.loginUser, which
        // may come from another thread.
        assertTrue(runUntil(() -> SDK.third.loginUser != null, 10000));
    }

    /**
     * For example, role(1, 4) yields dataType:1 and role_level:4. Every other field is fixed, so
     * tests can assert server 3, role r9, vip 2 and so on.
     */
    static String role(int dataType, int level) {
        return "{dataType:" + dataType + ",server_id:3,server_name:'三区',role_id:'r9',role_name:'勇者',role_level:"
                + level + ",party_name:'',role_balence:'100',time:'1700000000',role_vip:2,role_power:'999'}";
    }

    /** Presses the newest dialog's button with System.exit turned into an exception: the status asked for, or -1. */
    static int exitStatus(int button) {
        // Every permission check passes except exit, which throws with the status as its message.
        // For example, System.exit(0) becomes SecurityException("0"), which is parsed back to 0.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("" + status);
            }
        });
        try {
            press(button);
            shadowOf(Looper.getMainLooper()).idle();
            return -1;
        } catch (SecurityException e) {
            return Integer.parseInt(e.getMessage());
        } finally {
            // Always reset, so later code in the same process can exit and check permissions
            // normally.
            System.setSecurityManager(null);
        }
    }

    private Page() {
    }
}
