/*
 * Copies the core resource files listed in the asset filelist.txt into ResPath.getResourcePath()
 * when the database says the stored resource version is missing or older than the version in the
 * bundled version.vs. onPreExecute sets needCopy on the UI thread. doInBackground copies each
 * listed file not already on disk, and each copy's progress message makes onProgressUpdate record
 * that file's version in curResMap and the FileInfos table. onPostExecute saves the overall
 * version only when every file went through, then calls initCoreResourceFinished on the controller
 * in every case.
 */
package com.raldenor.txsdk.res;

import android.app.Activity;
import android.content.ContentValues;
import android.os.AsyncTask;

import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.controller.ResourceController;
import com.raldenor.txsdk.utils.AssetFileUtils;
import com.raldenor.txsdk.utils.FileUtils;
import com.raldenor.txsdk.utils.MyLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class MyCpCoreResAsyncTask extends AsyncTask<Void, String, Void> {

	/**
	 * Read once when the class loads, so RaldenorSDK.ins().res must be set before this class is
	 * first used.
	 */
	private static ResourceController controller = RaldenorSDK.ins().res;

	/**
	 * Markers sent as the first element of publishProgress, which tell onProgressUpdate how to
	 * read the elements that follow.
	 */
	private static final String UPATE_PROGRESS = "UPATE_PROGRESS";
	private static final String COPY_ALL_FINISHED = "COPY_ALL_FINISHED";
	private static final String UPATE_TEXT = "UPATE_TEXT";

	/**
	 * Set only by the COPY_ALL_FINISHED update. That update is published before doInBackground
	 * returns, so AsyncTask handles it before onPostExecute runs.
	 */
	private boolean copyFinished = false;
	/**
	 * Stays false when version.vs has no local struct, and in that case nothing is copied.
	 */
	private boolean needCopy;

	@Override
	protected void onPreExecute() {
		MyLogger.i("开始执行核心资源处理任务");
		FileUtils.createDoc(ResPath.getResourcePath());
		MyLogger.i("创建资源目录成功");
		MyResourceHelper.parseVersionVSFromAssets();
		MyResourceHelper.ResStruct localResStruct = MyResourceHelper.getLocalResStruct("res/version.vs");
		MyLogger.i("versionVS 是不是已经下载" + (localResStruct!=null));
		if (localResStruct != null) {
			controller.updateProgress("0");
			needCopy = DatabaseManager.getInstance().checkResVersion(localResStruct.localVersion);
			MyLogger.i("是否需要进行覆盖." + needCopy);
		}
	}
	
	@Override
	protected Void doInBackground(Void... params) {
        if(needCopy){
            MyLogger.i("开始核心资源拷贝操作");
			if (copyAssets()) {
                publishProgress(MyCpCoreResAsyncTask.COPY_ALL_FINISHED);
            } else {
                // On failure copyFinished stays false, so the version is not saved and the copy is
                // attempted again on the next run.
                RaldenorSDK.ins().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RaldenorSDK.ins().showTipsLong("請確保有足夠的存儲空間!");
                    }
                });
            }
        }else{
            MyLogger.i("由于不需要拷贝，直接退出核心资源拷贝函数");
        }
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		MyLogger.i("核心资源处理完毕.");
		MyResourceHelper.ResStruct vrs = MyResourceHelper.localResMap.get("res/version.vs");
		if (vrs!=null&&needCopy&&copyFinished) {
			controller.saveResVersion(vrs.localVersion);
		}
		controller.initCoreResourceFinished();
	}
	
	@Override
	protected void onProgressUpdate(String[] values) {
		// A file update has the layout [marker, asset path, " (count/total)"].
		// getCoreAssetsResName maps the asset path to a tracked resource name, and null means the
		// file is not tracked.
		if (MyCpCoreResAsyncTask.UPATE_PROGRESS.equals(values[0])) {
			String resName = MyResourceHelper.getCoreAssetsResName(values[1]);
			String message = "核心資源處理中:" + values[1] + " ..." + values[2];
			controller.updateProgress(message);
			if (resName!=null) {
				MyResourceHelper.ResStruct resStruct = MyResourceHelper.localResMap.get(resName);
				if (resStruct!=null) {
					ContentValues cv = new ContentValues();
	            	cv.put("filepath", resName);
	                cv.put("curversion", resStruct.localVersion);
	                // Each file is recorded as soon as it is copied, so the files copied before a
	                // later failure are still in curResMap and FileInfos.
	                MyResourceHelper.curResMap.put(resName, resStruct);
	                controller.updateOrInsert("FileInfos", resName, cv);
				}
			}
		} else if (MyCpCoreResAsyncTask.UPATE_TEXT.equals(values[0])) {
			String message = values[1];
			controller.updateProgress(message);
		} else if (MyCpCoreResAsyncTask.COPY_ALL_FINISHED.equals(values[0])) {
			MyLogger.i("全部拷贝完成.");
			copyFinished = true;
		}
		
	}
	
	
	/**
	 * Returns false on any exception, which can leave part of the files copied. Files whose
	 * destination already exists are skipped, so a rerun carries on where the last one stopped.
	 * count grows only for files that are copied, while total includes skipped and blank lines.
	 * Example: with 200 entries, the 50th copied file gives 50*100/200 = 25.
	 */
	public boolean copyAssets() {
		ArrayList<String> nullList = new ArrayList<String>();
		Activity activity = RaldenorSDK.ins().getActivity();
		ArrayList<String> filelist = AssetFileUtils.readFileToString(activity, "filelist.txt", nullList);
		MyLogger.i("累计扫描资源文件：" + filelist.size());
		try {
			String dstPath = ResPath.getResourcePath();
			int count = 0;
			int total = filelist.size();
			int prePer = -1;
			controller.updateProgress("0");
			Iterator<String> iterator = filelist.iterator();
			while(iterator.hasNext()) {
				String src = iterator.next();
				// skip a bare byte-order mark line and blank lines
				if (src.equals("\ufeff") || src.isEmpty() || src.trim().isEmpty()) continue;
				String dstfile = dstPath + File.separator + src;
				File dstfilefIle = new File(dstfile);
				if (!dstfilefIle.exists()) {
					FileUtils.copyOneFileFromAsset(activity, src, dstfile, null);
					publishProgress(MyCpCoreResAsyncTask.UPATE_PROGRESS, src, " ("+(++count)+"/"+total+")");
					int per = count*100/total;
					// The controller is sent a percentage only when the whole-number value
					// changes, and the 5 ms sleep spaces out the copies.
					if (per!=prePer) {
						controller.updateProgress(per+"");
						prePer = per;
					}
					Thread.sleep(5);
				}
			}
			return true;
		} catch(Exception e) {
			return false;
		}
	}
	
	/**
	 * Walks the asset tree depth-first. AssetManager.list returns an empty array for a plain file,
	 * so each such leaf, and each empty directory, is stored as a destination-path to asset-path
	 * entry in the map. Exceptions are swallowed and stop only the branch that threw.
	 */
	public void scanAssetsCore(String assetFilePath,String dstPath,Map<String,String> map) {
		try {
			Activity activity = RaldenorSDK.ins().getActivity();
            String[] fileNames = activity.getAssets().list(assetFilePath);
            if(fileNames.length > 0)
            {
                for(String fileName : fileNames) {
                	scanAssetsCore(assetFilePath+File.separator+fileName, dstPath+File.separator+fileName, map);
                }
            }
            else
            {
            	map.put(dstPath, assetFilePath);
            	publishProgress(MyCpCoreResAsyncTask.UPATE_TEXT, "扫描资源文件:"+dstPath +"...");
            }
        }catch (Exception e) {
            
        }
		
	}
}
