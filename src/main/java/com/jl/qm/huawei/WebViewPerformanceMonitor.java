/*
 * Samples memory, CPU share and frame rate for the process hosting a WebView. Memory comes from
 * Debug.getMemoryInfo for the whole process, plus an optional reflective call on the WebView. CPU
 * share compares this process's ticks with the system total between two successive
 * getWebViewCpuUsage calls, so the first call only sets the baseline and reports 0. FPS counts
 * Choreographer frames and passes an average to the callback about once a second.
 */
package com.jl.qm.huawei;

import android.os.Debug;
import android.util.Log;
import android.view.Choreographer;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class WebViewPerformanceMonitor {
    private static final String TAG = "WebViewPerfMonitor";

    // 内存信息类
    public static class MemoryInfo {
        public int pssKb = 0;          // 比例分配内存 (KB)
        public int privateDirtyKb = 0; // 私有脏内存 (KB)
        public int sharedDirtyKb = 0;  // 共享脏内存 (KB)
        public long webViewSpecificMemoryBytes = 0; // WebView特定内存

        public String formatToString() {
            // Converts KB to MB with two decimals, so a pssKb of 2048 prints as 2.00MB;
            // webViewSpecificMemoryBytes is not included.
            return String.format("PSS:%.2fMB | Private:%.2fMB | Shared:%.2fMB",
                    pssKb / 1024.0, privateDirtyKb / 1024.0, sharedDirtyKb / 1024.0);
        }
    }

    // CPU信息类
    public static class CpuInfo {
        public double usagePercent = 0; // CPU占用百分比

        public String formatToString() {
            return String.format("%.1f%%", usagePercent);
        }
    }

    // FPS回调接口
    public interface FpsCallback {
        void onFpsUpdate(double fps);
    }

    private WebView webView;
    /**
     * Frames counted since startTime; both are reset each time an FPS value is reported, and a
     * startTime of 0 means no frame has been seen yet.
     */
    private int frameCount = 0;
    private long startTime = 0;
    private double fps = 0;

    // 用于计算CPU使用率的变量
    private long lastCpuTime = 0;
    /**
     * Baselines from the previous getWebViewCpuUsage call; 0 means no sample has been taken.
     */
    private long lastAppCpuTime = 0;

    public WebViewPerformanceMonitor(WebView webView) {
        this.webView = webView;
    }

    /**
     * 获取当前进程内存使用情况
     */
    public MemoryInfo getWebViewMemoryUsage() {
        MemoryInfo memoryInfo = new MemoryInfo();

        try {
            Debug.MemoryInfo debugInfo = new Debug.MemoryInfo();
            Debug.getMemoryInfo(debugInfo);

            memoryInfo.privateDirtyKb = debugInfo.getTotalPrivateDirty();
            memoryInfo.sharedDirtyKb = debugInfo.getTotalSharedDirty();
            memoryInfo.pssKb = debugInfo.getTotalPss();

            // 尝试获取WebView特定统计信息
            getDetailedWebViewMemory(memoryInfo);

            return memoryInfo;
        } catch (Exception e) {
            Log.e(TAG, "获取内存信息出错: " + e.getMessage());
            return memoryInfo;
        }
    }

    /**
     * 尝试使用反射获取更详细的WebView内存统计信息
     * 注意：这种方法可能在不同Android版本间不稳定
     */
    private void getDetailedWebViewMemory(MemoryInfo info) {
        try {
            // 获取WebView内部统计 (通过反射)
            Object statsObject = webView.getClass().getMethod("getMemoryUsage").invoke(webView);
            if (statsObject instanceof Long) {
                info.webViewSpecificMemoryBytes = (Long) statsObject;
            }
        } catch (Exception e) {
            // 忽略错误，依然使用标准API结果
        }
    }

    /**
     * 获取WebView CPU占用率
     */
    public CpuInfo getWebViewCpuUsage() {
        CpuInfo cpuInfo = new CpuInfo();

        try {
            int pid = android.os.Process.myPid();

            // 读取进程CPU时间
            long totalCpuTime = getTotalCpuTime(pid);

            // 计算CPU使用率
            if (lastCpuTime > 0 && lastAppCpuTime > 0) {
                long totalTime = getTotalSystemCpuTime() - lastCpuTime;
                long appTime = totalCpuTime - lastAppCpuTime;

                if (totalTime > 0) {
                    // Both deltas are clock ticks and the system figure sums all cores, so 50 app
                    // ticks against 1000 system ticks gives 5.0, and one fully busy core on a
                    // four-core device reads about 25.
                    cpuInfo.usagePercent = (double) appTime / totalTime * 100.0;
                }
            }

            // 更新上次的CPU时间
            lastCpuTime = getTotalSystemCpuTime();
            lastAppCpuTime = totalCpuTime;

        } catch (Exception e) {
            Log.e(TAG, "获取CPU信息出错: " + e.getMessage());
        }

        return cpuInfo;
    }

    // 获取进程总CPU时间
    private long getTotalCpuTime(int pid) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/stat"));
        String line = reader.readLine();
        reader.close();

        if (line != null) {
            String[] parts = line.split(" ");
            // Indices 13 to 16 are the utime, stime, cutime and cstime fields; the length check
            // guards those four reads, and any shorter line yields 0.
            if (parts.length >= 17) {
                // 读取用户态和内核态时间
                long utime = Long.parseLong(parts[13]);
                long stime = Long.parseLong(parts[14]);
                // 读取子进程的用户态和内核态时间
                long cutime = Long.parseLong(parts[15]);
                long cstime = Long.parseLong(parts[16]);

                return utime + stime + cutime + cstime;
            }
        }
        return 0;
    }

    // 获取系统总CPU时间
    private long getTotalSystemCpuTime() throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"));
        String line = reader.readLine();
        reader.close();

        // The trailing space matches only the aggregate line, not the per-core cpu0, cpu1 lines;
        // its label is followed by several spaces, hence the whitespace-run split, so no empty
        // token reaches parseLong.
        if (line != null && line.startsWith("cpu ")) {
            String[] parts = line.split("\\s+");
            long total = 0;

            // 累加所有CPU时间
            for (int i = 1; i < parts.length; i++) {
                total += Long.parseLong(parts[i]);
            }

            return total;
        }
        return 0;
    }

    /**
     * 开始监控FPS
     */
    public void startFpsMonitoring(final FpsCallback callback) {
        // Choreographer.getInstance needs a Looper thread, and doFrame and the callback run on it;
        // the callback re-posts itself every frame, so two start calls would share frameCount and
        // startTime.
        Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                if (startTime == 0) {
                    startTime = System.currentTimeMillis();
                }

                frameCount++;
                long currentTime = System.currentTimeMillis();

                // 每秒计算一次FPS
                if (currentTime - startTime >= 1000) {
                    // Averages over the real elapsed span rather than exactly one second: 58
                    // frames over 1003 ms gives about 57.8.
                    fps = frameCount * 1000.0 / (currentTime - startTime);

                    if (callback != null) {
                        callback.onFpsUpdate(fps);
                    }

                    frameCount = 0;
                    startTime = currentTime;
                }

                // 继续下一帧的回调
                Choreographer.getInstance().postFrameCallback(this);
            }
        });
    }
}
