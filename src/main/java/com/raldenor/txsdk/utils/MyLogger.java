/*
 * Sends each message to the system log under a tag, then passes it to writeToFile, which appends a
 * timestamped line to the session log file. One lock orders the file writes from all threads. The
 * file is opened and closed for every line, so no stream stays open between calls.
 */
package com.raldenor.txsdk.utils;

import android.content.Context;
import android.util.Log;

import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.res.ResPath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each line to android.util.Log and appends it to this session's log file
 * "<CCIDUtils.getUniqueId>_<RaldenorSDK.startTimestamp>.log" in ResPath.getLogResourcePath()
 * (LogFileManager parses that name). Before the SDK has a context only android.util.Log is used.
 */
public class MyLogger {

    private static final String TAG = "raldenor";

    /**
     * Guards the open, append and close steps so that lines from different threads do not
     * interleave inside the file.
     */
    private static final Object fileLock = new Object();

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        // String.valueOf makes a null message print as "null".
        Log.i(tag, String.valueOf(msg));
        writeToFile("I", tag, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
        writeToFile("D", TAG, msg);
    }

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
        writeToFile("V", TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
        writeToFile("W", TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
        writeToFile("E", TAG, msg);
    }

    private static void writeToFile(String level, String tag, String msg) {
        Context context = RaldenorSDK.ins().base.context;
        // Until the SDK has a context, no file name can be built, so the line goes only to the
        // system log.
        if (context == null) {
            return;
        }
        // A new formatter on each call keeps threads from sharing one SimpleDateFormat, which is
        // not thread-safe.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        String line = time + " " + level + "/" + tag + ": " + msg + "\n";
        synchronized (fileLock) {
            OutputStream out = null;
            try {
                // The name is rebuilt on every write from the device id and the session start
                // time, so all lines of one run land in the same file.
                String fileName = CCIDUtils.getUniqueId(context) + "_" + RaldenorSDK.ins().startTimestamp + ".log";
                File file = new File(ResPath.getLogResourcePath(), fileName);
                // The second argument opens the file in append mode, so earlier lines are kept.
                out = new FileOutputStream(file, true);
                out.write(line.getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                // 日志文件写不进去时只保留系统日志
                Log.w(TAG, "写入日志文件失败:" + e.getMessage());
            } finally {
                // Runs on success and on failure, so no stream is left open after a failed write.
                FileUtils.close(out);
            }
        }
    }
}
