/*
 * Downloads the main OBB file, or the patch OBB once RaldenorConfig marks the main one delivered,
 * into a ".tmp" file in ObbUtils.getSaveFilePath() and renames it to the final OBB path when it
 * finishes. myDownObbFile2 drives an okdownload task whose task and listener live in static fields
 * so that a failed or cancelled transfer can be re-enqueued. myDownObbFile is a second route
 * through MyHttpUtil on a plain background thread. Both routes turn their outcomes into messages
 * for the shared MessageHandler, which reports progress, retries, completion and pauses to the
 * OBBController. msgHandler is built with the no-argument Handler constructor, so it binds to the
 * looper of whichever thread first loads this class.
 */
package com.raldenor.txsdk.obb;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.raldenor.txsdk.R;
import com.raldenor.txsdk.RaldenorConfig;
import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.controller.OBBController;
import com.raldenor.txsdk.net.MyHttpUtil;
import com.raldenor.txsdk.net.NetDownloadListner;
import com.raldenor.txsdk.utils.MyLogger;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * obb下载管理类
 */
public class MyObbFileMgr {

	/**
	 * Message codes for msg.what: failure, completion, a progress refresh, and a watchdog check
	 * for stalled progress.
	 */
	private static final int OBB_DOWN_FAILED = -1;
	private static final int OBB_DOWN_COMPLETE = 1;
	private static final int OBB_DOWN_UPDATE = 2;
	private static final int OBB_DOWN_TEST = 3;
	private static final String TEMP_EXT = ".tmp";

	/**
	 * Progress text prefix, loaded from R.string.apk_res_download_tips_0 before either download
	 * starts and put in front of the "done/total" byte counts.
	 */
	private static String str_res_download_tips_0 = "";
	public static MessageHandler msgHandler = new MessageHandler();
	/**
	 * Time of the most recent fetchProgress callback, which the OBB_DOWN_TEST watchdog measures
	 * against.
	 */
	public static volatile long lastTestTm = 0;
	/**
	 * Kept across failures and watchdog cancels; only the OBB_DOWN_COMPLETE case clears it
	 * together with downloadListener.
	 */
	private static volatile DownloadTask myTask = null;
	private static DownloadListener downloadListener = null;

	/**
	 * Set to false when a download starts and to true on failure or completion, so that watchdog
	 * messages still queued after that point do nothing.
	 */
	private static volatile boolean isDFinished = false;
	// 下载重试次数
	private static volatile int retryDCnt = 0;

	/**
	 * Read once when the class loads, so RaldenorSDK.ins().obb must be set before this class is
	 * first used.
	 */
	private static OBBController controller = RaldenorSDK.ins().obb;

	/**
	 * The first call, or the first call after a completion, builds the task and listener and
	 * stores the dUrl/dPath/dFileName triple that OBB_DOWN_UPDATE uses to look up breakpoint info.
	 */
	public static void myDownObbFile2() {
		MyLogger.i("myDownObbFile2");
		// A task is cleared only on completion, so after a failure or watchdog cancel the same
		// task is re-enqueued and okdownload resumes from its breakpoint.
		MyObbFileMgr.isDFinished = false;
		if (myTask != null && downloadListener != null) {
			myTask.enqueue(downloadListener);
		} else {
			Activity activity = RaldenorSDK.ins().getActivity();
			String obbUrl = "";
			String fileName = "";
			String finalFilename = "";
			// Until the main OBB is flagged delivered the main URL and paths are used, and after
			// that the patch URL and paths.
			if (!RaldenorConfig.isMainObbDelivered) {
				obbUrl = RaldenorConfig.mainObbUrl;
				fileName = ObbUtils.getMainObbFileName(activity);
				finalFilename = ObbUtils.getMainObbSaveFilePath(activity);
			} else {
				obbUrl = RaldenorConfig.patchObbUrl;
				fileName = ObbUtils.getPatchObbFileName(activity);
				finalFilename = ObbUtils.getPatchObbSaveFilePath(activity);
			}
			String tempFilename = ObbUtils.getSaveFilePath() + File.separator + fileName + TEMP_EXT;
			// Saved so the handler's completion case knows which temp file to rename and where it
			// goes.
			MyObbFileMgr.obbTempFileName = tempFilename;
			MyObbFileMgr.obbFinalFileName = finalFilename;

			String url = obbUrl;
			MyLogger.i("url:" + url);
			final String localPath = ObbUtils.getSaveFilePath();
			MyLogger.i("localPath:" + localPath);

			MyObbFileMgr.downloadListener = new DownloadListener() {

				@Override
				public void taskStart(DownloadTask task) {
					MyLogger.i("taskStart----");
				}

				@Override
				public void connectTrialStart(DownloadTask task, Map<String, List<String>> requestHeaderFields) {
					MyLogger.i("connectTrialStart----");
				}

				@Override
				public void connectTrialEnd(DownloadTask task, int responseCode,
						Map<String, List<String>> responseHeaderFields) {
					MyLogger.i("connectTrialEnd----");
				}

				@Override
				public void downloadFromBeginning(DownloadTask task, BreakpointInfo info,
						ResumeFailedCause cause) {
					MyLogger.i("downloadFromBeginning----");
				}

				@Override
				public void downloadFromBreakpoint(DownloadTask task, BreakpointInfo info) {
					MyLogger.i("downloadFromBreakpoint----");
				}

				@Override
				public void connectStart(DownloadTask task, int blockIndex,
						Map<String, List<String>> requestHeaderFields) {
					MyLogger.i("connectStart----");
				}

				@Override
				public void connectEnd(DownloadTask task, int blockIndex, int responseCode,
						Map<String, List<String>> responseHeaderFields) {
					MyLogger.i("connectEnd----");
				}

				@Override
				public void fetchStart(DownloadTask task, int blockIndex, long contentLength) {
					MyLogger.i("fetchStart----" + contentLength);
				}

				@Override
				public void fetchProgress(DownloadTask task, int blockIndex, long increaseBytes) {
					// Only a refresh signal is sent; the handler reads the current offset from
					// StatusUtil rather than adding up increaseBytes.
					MyObbFileMgr.msgHandler.sendEmptyMessage(OBB_DOWN_UPDATE);
					MyObbFileMgr.lastTestTm = System.currentTimeMillis();
					// Every progress callback queues its own check for 6000 ms later, and only a
					// check that finds no newer progress acts. Example: progress at t=0 and
					// t=2000, then nothing; the check from t=0 runs at 6000, sees 4000 ms elapsed
					// and does nothing, while the check from t=2000 runs at 8000 and cancels.
					MyObbFileMgr.msgHandler.sendEmptyMessageDelayed(OBB_DOWN_TEST, 6000);
				}

				@Override
				public void fetchEnd(DownloadTask task, int blockIndex, long contentLength) {
					MyLogger.i("fetchEnd----");
				}

				@Override
				public void taskEnd(DownloadTask task, EndCause cause, Exception realCause) {
					MyLogger.i("taskEnd");
					if (cause == EndCause.COMPLETED) {
						MyObbFileMgr.msgHandler.sendEmptyMessage(OBB_DOWN_COMPLETE);
					} else {
						MyLogger.e("download fail :" + cause + ":" + realCause);
						MyObbFileMgr.msgHandler.sendEmptyMessage(OBB_DOWN_FAILED);
						// The listener reports the error text straight to the controller, and the
						// queued failure message then runs the retry logic on the handler's
						// thread.
						MyObbFileMgr.controller.onDownloadUpdate(0, "error:" + realCause);
					}
				}
			};

			MyObbFileMgr.dUrl = url;
			MyObbFileMgr.dPath = localPath;
			MyObbFileMgr.dFileName = fileName + TEMP_EXT;
			MyObbFileMgr.str_res_download_tips_0 = activity.getString(R.string.apk_res_download_tips_0);

			// Progress callbacks come at most every 100 ms. setPassIfAlreadyCompleted(false) makes
			// okdownload fetch again instead of skipping a file it considers complete. Three
			// connections download blocks in parallel.
			MyObbFileMgr.myTask = new DownloadTask.Builder(MyObbFileMgr.dUrl, new File(MyObbFileMgr.dPath))
					.setFilename(fileName + TEMP_EXT).setMinIntervalMillisCallbackProcess(100)
					.setPassIfAlreadyCompleted(false).setConnectionCount(3).setPriority(10).build();

			MyObbFileMgr.myTask.enqueue(downloadListener);
		}

	}

	private static String obbTempFileName = "";
	private static String obbFinalFileName = "";

	private static String dUrl = "";
	private static String dPath = "";
	private static String dFileName = "";

	/**
	 * 下载obb文件
	 */
	public static void myDownObbFile() {
		MyLogger.i("myDownObbFile");
		Activity activity = RaldenorSDK.ins().getActivity();
		String obbUrl = "";
		String fileName = "";
		String finalFilename = "";
		if (!RaldenorConfig.isMainObbDelivered) {
			obbUrl = RaldenorConfig.mainObbUrl;
			fileName = ObbUtils.getMainObbFileName(activity);
			finalFilename = ObbUtils.getMainObbSaveFilePath(activity);
		} else {
			obbUrl = RaldenorConfig.patchObbUrl;
			fileName = ObbUtils.getPatchObbFileName(activity);
			finalFilename = ObbUtils.getPatchObbSaveFilePath(activity);
		}
		String tempFilename = ObbUtils.getSaveFilePath() + File.separator + fileName + TEMP_EXT;
		String url = obbUrl;
		MyLogger.i("url:" + url);
		MyLogger.i("fileName:" + fileName);
		MyLogger.i("tempFilename:" + tempFilename);
		MyLogger.i("finalFilename:" + finalFilename);
		final String finalFileName = finalFilename;
		final String tempFileName = tempFilename;
		// The transfer is started from a new thread, and MyHttpUtil writes to tempFilename, the
		// same ".tmp" path the okdownload route uses.
		new Thread(new Runnable() {
			@Override
			public void run() {
				activity.getObbDir();
				MyObbFileMgr.str_res_download_tips_0 = activity.getString(R.string.apk_res_download_tips_0);

				MyHttpUtil.getInstance().downFileAsync(url, new NetDownloadListner() {

					@Override
					public void onProgress(long progress, long total) {
						// Example: with 512 of 2048 bytes received, the text is the prefix
						// followed by "512/2048", and the next call turns that into 0.25 * 100 =
						// 25 percent.
						String tips = str_res_download_tips_0 + progress + "/" + total;
						MyObbFileMgr.msgHandler.sendMessage(
								MyObbFileMgr.msgHandler.obtainMessage(OBB_DOWN_UPDATE, tips));
						MyObbFileMgr.controller.onDownloadUpdate((int) ((progress * 1.0 / total) * 100), tips);

					}

					@Override
					public void onFinished(String url, byte[] data) {
						File tempFile = new File(tempFileName);
						File finalFile = new File(finalFileName);
						// Any existing final file is deleted first because File.renameTo may fail
						// when the target already exists.
						if (finalFile.exists()) {
							finalFile.delete();
						}
						tempFile.renameTo(finalFile);

						MyObbFileMgr.msgHandler.sendEmptyMessage(OBB_DOWN_COMPLETE);
					}

					@Override
					public void onFail(String reason) {
						MyLogger.i("下载资源文件失败" + reason);
						Message message = MyObbFileMgr.msgHandler
								.obtainMessage(OBB_DOWN_FAILED);
						MyObbFileMgr.msgHandler.sendMessage(message);
					}

					@Override
					public void onPause() {

					}

					@Override
					public void onCancel() {

					}
				}, tempFilename);
			}
		}).start();
	}

	/**
	 * Runs on the looper msgHandler was bound to, so every controller call made from here runs on
	 * that thread.
	 */
	private static class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OBB_DOWN_FAILED:
				MyLogger.i("obb下载失败" + retryDCnt);
				MyObbFileMgr.isDFinished = true;
				// retryDCnt starts at 0, so failures 1 through 61 take the retry branch and pass
				// the updated count (1 to 61) to onDownloadFail; from the 62nd failure on,
				// onDownloadComplete is called instead.
				if (retryDCnt<=60) {
					MyObbFileMgr.retryDCnt ++;
					MyLogger.i("obb下载重试");
					MyObbFileMgr.controller.onDownloadUpdate(0,
							"Connect failed, reconnect after 1 second.");
					MyObbFileMgr.controller.onDownloadFail(MyObbFileMgr.retryDCnt);
				} else {
					MyObbFileMgr.controller.onDownloadComplete();
				}
				break;
			case OBB_DOWN_COMPLETE:
				MyLogger.i("obb下载完成");
				MyObbFileMgr.isDFinished = true;
				// Clearing the task and listener makes the next myDownObbFile2 call build a new
				// task for whichever file, main or patch, the config then selects.
				MyObbFileMgr.myTask = null;
				MyObbFileMgr.downloadListener = null;
				File tempFile = new File(obbTempFileName);
				File finalFile = new File(obbFinalFileName);
				// Deleted first for the same reason as in onFinished, so the rename into an
				// existing target does not fail.
				if (finalFile.exists()) {
					finalFile.delete();
				}
				tempFile.renameTo(finalFile);
								
				MyObbFileMgr.controller.onDownloadUpdate(100, "download complete .");
				MyObbFileMgr.controller.onDownloadStop();	
				
				break;
			case OBB_DOWN_UPDATE:
				// The lookup uses the same URL, parent directory and ".tmp" name the task was
				// built with; it returns null until okdownload has breakpoint info, and in that
				// case no update is sent. Example: offset 300 of length 1200 gives 25.
				BreakpointInfo info = StatusUtil.getCurrentInfo(MyObbFileMgr.dUrl, MyObbFileMgr.dPath, MyObbFileMgr.dFileName);
				if (info!=null) {
					String tips = str_res_download_tips_0 + info.getTotalOffset() + "/" + info.getTotalLength();
					int p = (int) ((info.getTotalOffset() * 1.0 / info.getTotalLength()) * 100);
					MyObbFileMgr.controller.onDownloadUpdate(p, tips);
				}
				break;
				
			case OBB_DOWN_TEST:
				// Fires only while the download is still running and at least 6000 ms have passed
				// since the last progress. Any taskEnd that okdownload then reports with a cause
				// other than COMPLETED goes through the failure branch above.
				if (!MyObbFileMgr.isDFinished && System.currentTimeMillis()-MyObbFileMgr.lastTestTm>=6000) {
					MyLogger.i("监听无响应");
					myTask.cancel();
					MyObbFileMgr.controller.onDownloadPause();
				}
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}

	}
}
