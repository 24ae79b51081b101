/*
 * Runs background downloads of queued resource paths on one daemon thread that is made on first
 * start. pushRes2WaitingQueue adds paths in FIFO order, and startUpAllDownloads sets running and
 * starts the worker once. The worker waits on this object's monitor in takeNext until it is
 * running and has work. Each path is then fetched and checked in download, outside the lock, and
 * the result goes to MyResourceHelper as finished or failed. The queue, running and worker are
 * guarded by the synchronized methods of the one instance.
 */
package com.raldenor.txsdk.net;

import com.raldenor.txsdk.res.MyResourceHelper;
import com.raldenor.txsdk.res.ResPath;
import com.raldenor.txsdk.utils.FileUtils;
import com.raldenor.txsdk.utils.MyLogger;
import com.raldenor.txsdk.utils.MyMD5Util;

import java.io.IOException;
import java.util.LinkedList;

import okhttp3.Response;

/**
 * Background downloads of the resources that version.vs says are outdated. One worker thread
 * takes the queued paths one at a time while started; pausing lets the current download finish
 * and takes no new ones until started again.
 */
public class MyDownloadManager {

    private static MyDownloadManager s_instance;

    /**
     * Paths are kept in push order; a path pushed twice is downloaded twice.
     */
    private final LinkedList<String> waitingQueue = new LinkedList<String>();
    private boolean running = false;
    private Thread worker;

    public static synchronized MyDownloadManager getInstance() {
        if (s_instance == null) {
            s_instance = new MyDownloadManager();
        }
        return s_instance;
    }

    public synchronized void pushRes2WaitingQueue(String path) {
        waitingQueue.offer(path);
        // Wakes the worker if it is waiting for work.
        notifyAll();
    }

    public synchronized void startUpAllDownloads() {
        running = true;
        if (worker == null) {
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    workLoop();
                }
            }, "raldenor-res-download");
            // Daemon, so a worker left waiting does not keep the process alive.
            worker.setDaemon(true);
            worker.start();
        }
        // Wakes a worker that was waiting while paused.
        notifyAll();
    }

    public synchronized void pauseAllDownloads() {
        // No notify is needed, because the worker checks running only before taking its next path;
        // a download already in progress still finishes.
        running = false;
    }

    private synchronized String takeNext() throws InterruptedException {
        // A loop rather than an if, so a spurious wakeup, or a wakeup while paused or with an
        // empty queue, goes back to waiting.
        while (!running || waitingQueue.isEmpty()) {
            wait();
        }
        return waitingQueue.poll();
    }

    private void workLoop() {
        while (true) {
            String path;
            try {
                // Only takeNext holds the lock; the download below runs unlocked, so pushes and
                // pauses are not held up by network time.
                path = takeNext();
            } catch (InterruptedException e) {
                // An interrupt during the wait ends the worker.
                return;
            }
            if (download(path)) {
                MyResourceHelper.notifyDowloadFileFinished(path);
            } else {
                MyResourceHelper.notifyDowloadFileFailed(path);
            }
        }
    }

    /**
     * Fetches cdn + path + "?v=<cdn version>" and saves it to the save folder under the md5 of its
     * resource version name, where MyResourceClient looks for saved files.
     *
     * @return true when the file was valid and saved
     */
    private boolean download(String path) {
        // initDownloadQueue queues only paths it has put into curResMap with their CDN version.
        int cdnVersion = MyResourceHelper.curResMap.get(path).cdnVersion;
        // For example, a path whose CDN version is 7 gives its CDN url followed by ?v=7.
        String url = MyResourceHelper.getCDNResUrl(path) + "?v=" + cdnVersion;
        Response response = null;
        try {
            response = MyHttpUtil.getInstance().getSyncResponse(url);
            if (response.code() != 200) {
                MyLogger.i("后台下载资源失败:" + url + " code:" + response.code());
                return false;
            }
            // readInputSteam reads the whole body into memory and closes the body stream.
            byte[] data = FileUtils.readInputSteam(response.body().byteStream());
            if (!MyResourceHelper.isFileValid(path, data)) {
                MyLogger.i("后台下载的资源校验不通过:" + url);
                return false;
            }
            String fileName = MyMD5Util.getStrMD5(MyResourceHelper.getResVersionName(url));
            FileUtils.writeFile(ResPath.getSaveFolderPath(), fileName, data);
            MyLogger.i("后台下载资源完成:" + url);
            return true;
        } catch (IOException e) {
            MyLogger.i("后台下载资源失败:" + url + " " + e.getMessage());
            return false;
        } finally {
            // Runs on every exit path; when getSyncResponse threw, response is still null and
            // close skips it.
            FileUtils.close(response);
        }
    }
}
