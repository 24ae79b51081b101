/*
 * Shared setup for Robolectric tests. It loads the app's settings once, overrides entries before
 * the app reads them, starts MainActivity, and runs the main looper until a condition holds.
 * InitConfig.settings is static, so an override stays for the rest of the process until it is set
 * again. Every path that touches settings goes through settings() first, so an override is never
 * replaced by a later first load.
 */
package com.raldenor.txsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import com.jl.qm.huawei.MainActivity;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.GameServer;

/** Starts the app as MainActivity joins it, with the server stand-in and the settings a test needs. */
public final class AppHarness {

    /** Port of the server stand-in; -Dstandin.port moves it (and the settings' URLs) elsewhere. */
    public static final int PORT = Integer.getInteger("standin.port", 18631);

    private AppHarness() {
    }

    /** Sets (or with null removes) a setting before the app reads it. */
    public static void setting(String key, String value) {
        // Loads the settings first, because a load after the override would bring back the file's
        // value.
        settings();
        if (value == null) {
            InitConfig.settings.remove(key);
        } else {
            InitConfig.settings.setProperty(key, value);
        }
    }

    private static void settings() {
        if (InitConfig.settings == null) {
            // The first getSetting call loads the whole settings file, and the context is set
            // beforehand so the load can find it.
            RaldenorSDK.ins().base.context = RuntimeEnvironment.getApplication();
            InitConfig.getSetting("QUEUE_START");
            for (String key : InitConfig.settings.stringPropertyNames()) {
                InitConfig.settings.setProperty(key,
                        InitConfig.settings.getProperty(key).replace("127.0.0.1:18631", "127.0.0.1:" + PORT));
            }
        }
    }

    /** The server stand-in serving root (stubs/files when null). */
    public static GameServer server(File root) throws IOException {
        return GameServer.start(PORT, root == null ? new File("stubs/files") : root);
    }

    /** MainActivity created, started and resumed, with an external storage folder for OBB/APK files. */
    public static ActivityController<MainActivity> startMain() {
        settings();
        // Gives MainActivity an external storage folder, which the app uses for OBB and APK files.
        ShadowEnvironment.addExternalDir("external");
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Runs the main looper (and lets worker threads answer) until cond holds or maxMs passes. */
    public static boolean runUntil(BooleanSupplier cond, long maxMs) throws InterruptedException {
        // The deadline is wall-clock. Each round moves the looper's clock 10 ms and sleeps 10 ms
        // of real time so worker threads can post results. The looper clock therefore runs roughly
        // in step with real time.
        long end = System.currentTimeMillis() + maxMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (cond.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** The newest dialog when it is showing, else null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed latest dialog counts as none.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the newest showing AlertDialog. */
    public static void press(int which) {
        ((AlertDialog) dialog()).getButton(which).performClick();
    }
}
