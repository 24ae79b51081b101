/*
 * Wraps one shared OkHttpClient, with 15 s connect and 30 s read timeouts, for a blocking GET and
 * for an asynchronous download with progress. getInstance makes the client on first use under the
 * class lock, so all callers share its connections and threads. downFileAsync streams the body
 * either into a file or into memory and reports to a NetDownloadListner on okhttp's threads, not
 * on the UI thread.
 */
package com.raldenor.txsdk.net;

import com.raldenor.txsdk.utils.FileUtils;
import com.raldenor.txsdk.utils.MyLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class MyHttpUtil {

    private static final int BUFFER_SIZE = 8192;

    private static MyHttpUtil s_instance;

    private final OkHttpClient client;

    private MyHttpUtil() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public static synchronized MyHttpUtil getInstance() {
        if (s_instance == null) {
            s_instance = new MyHttpUtil();
        }
        return s_instance;
    }

    /**
     * A blocking GET. The caller reads (and so closes) the body.
     */
    public Response getSyncResponse(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        // execute blocks the calling thread, so on Android this must not run on the main thread. A
        // non-2xx code is returned as a response; only transport errors throw.
        return client.newCall(request).execute();
    }

    /**
     * A GET on okhttp's threads. The body is read in chunks with onProgress(done, total) after
     * each (total is -1 when the server gives no length). With savePath the body is written to
     * that file while it is read (missing folders are made) and onFinished gets null data, so a
     * large file is never held in memory; without it onFinished gets the bytes. A non-2xx answer
     * or an IO error ends in onFail.
     */
    public void downFileAsync(final String url, final NetDownloadListner listener, final String savePath) {
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MyLogger.i("下载失败:" + url + " " + e.getMessage());
                // String.valueOf turns a null message into the text null, so onFail always
                // receives a string.
                listener.onFail(String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    MyLogger.i("下载失败:" + url + " code:" + response.code());
                    // The response is closed before reporting, because its body is never read on
                    // this path.
                    response.close();
                    listener.onFail("HTTP " + response.code());
                    return;
                }
                ResponseBody body = response.body();
                long total = body.contentLength();
                InputStream in = body.byteStream();
                OutputStream out = null;
                ByteArrayOutputStream memory = null;
                try {
                    if (savePath != null) {
                        File file = new File(savePath);
                        File parent = file.getParentFile();
                        if (parent != null) {
                            FileUtils.createDoc(parent.getPath());
                        }
                        out = new FileOutputStream(file);
                    } else {
                        memory = new ByteArrayOutputStream();
                        out = memory;
                    }
                    byte[] buffer = new byte[BUFFER_SIZE];
                    long done = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        // done counts the bytes read so far. For a 20000-byte body it ends at
                        // 20000 whatever the read sizes; total stays -1 when no length was sent.
                        listener.onProgress(done, total);
                    }
                    out.flush();
                } catch (IOException e) {
                    MyLogger.i("下载失败:" + url + " " + e.getMessage());
                    listener.onFail(String.valueOf(e.getMessage()));
                    // The finally block still closes the streams and the response after this
                    // return, but only once onFail has run.
                    return;
                } finally {
                    FileUtils.close(out);
                    FileUtils.close(in);
                    response.close();
                }
                // Called only after the finally block has closed everything. In file mode memory
                // is null, so data is null.
                listener.onFinished(url, memory != null ? memory.toByteArray() : null);
            }
        });
    }
}
