/*
 * Holds the SDK's HTTP helpers and small device and format helpers. JSON posts go through one
 * shared OkHttp client. Results come back on OkHttp's worker thread and are passed to the UI
 * thread through RaldenorSDK's uiHandler before the listener sees them. It also maps Android major
 * versions to API levels and formats byte sizes as text.
 */
package com.raldenor.txsdk.utils;

import android.os.Build;

import com.google.gson.JsonObject;
import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.net.NetRequestListener;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RaldenorHelper {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * One client is shared by every post, so connections and threads are reused. It allows 15 s to
     * connect and 30 s for each read and write.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * The JSON object as a request body of type application/json.
     */
    public static RequestBody getPhpReuest(JsonObject js) {
        return RequestBody.create(JSON, js.toString());
    }

    /**
     * Posts body to url without blocking. The listener is answered on the UI thread: 0 and the
     * response body for a 2xx answer, otherwise -1 and the error text.
     */
    public static void sendPhpPost(String url, final NetRequestListener listener, RequestBody body) {
        Request request = new Request.Builder().url(url).post(body).build();
        // enqueue returns at once; OkHttp runs the callbacks on its own worker thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MyLogger.i("post请求失败:" + call.request().url() + " " + e.getMessage());
                answer(listener, -1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // string() reads the whole body into memory; an error body is read too, so its
                    // text can go into the failure reason.
                    String text = response.body().string();
                    if (response.isSuccessful()) {
                        answer(listener, 0, text);
                    } else {
                        answer(listener, -1, "HTTP " + response.code() + " " + text);
                    }
                } catch (IOException e) {
                    answer(listener, -1, String.valueOf(e.getMessage()));
                } finally {
                    // Closing in finally releases the connection even when reading the body
                    // throws.
                    response.close();
                }
            }
        });
    }

    private static void answer(final NetRequestListener listener, final int code, final String reson) {
        // Every outcome is posted to the UI thread, so listeners can touch views without switching
        // threads themselves.
        RaldenorSDK.ins().uiHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.OnCallBack(code, reson);
            }
        });
    }

    /**
     * @param androidVersion Android major version, 10 or later (13 means API 33)
     * @return true when the device runs that version or a later one
     */
    public static boolean checkSDKVerionsAbove(int androidVersion) {
        int apiLevel;
        // Versions 10 to 12 are listed one by one because version 12 maps to 31, not 32. From 13
        // on, the API level is the version plus 20. For example, a device at API 31 gets true for
        // 12 and false for 13, which needs 33.
        switch (androidVersion) {
            case 10:
                apiLevel = 29;
                break;
            case 11:
                apiLevel = 30;
                break;
            case 12:
                apiLevel = 31;
                break;
            default:
                // 13 → 33, 14 → 34, 15 → 35
                apiLevel = androidVersion + 20;
                break;
        }
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    /**
     * Bytes as text with one decimal: 12897484 gives "12.3MB".
     */
    public static String formatSize(Long bytes) {
        // bytes is unboxed here, so it must not be null.
        double size = bytes;
        // Sizes under 1024 print as whole bytes, for example 1023 gives "1023B".
        if (size < 1024) {
            return bytes + "B";
        }
        if (size < 1024 * 1024) {
            // Locale.US keeps the decimal point as "." whatever the device locale is. For example,
            // 1536 gives "1.5KB" and 1048576 gives "1.0MB".
            return String.format(Locale.US, "%.1fKB", size / 1024);
        }
        if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", size / (1024 * 1024));
        }
        return String.format(Locale.US, "%.1fGB", size / (1024L * 1024 * 1024));
    }
}
