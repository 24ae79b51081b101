/*
 * Runs the expansion-file step of the startup flow. checkMyObb hands sizes and versions from
 * RaldenorConfig to ObbUtils, then either finishes at once or, when files are missing and the main
 * size is positive, asks before downloading. Downloads start through MyObbFileMgr, and
 * onDownloadUpdate, onDownloadFail and onDownloadComplete react to progress, failure and
 * completion; completion hides the progress and calls onOver. A confirm sets
 * isIgnoreWifiDownloadTips so later checks download without asking, while each decline uses up one
 * of refuseTime before the app exits. isShowingAlertDialog is shared by both dialog methods so
 * only one prompt opens at a time.
 */
package com.raldenor.txsdk.controller;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.raldenor.txsdk.R;
import com.raldenor.txsdk.RaldenorConfig;
import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.obb.MyObbFileMgr;
import com.raldenor.txsdk.obb.ObbUtils;
import com.raldenor.txsdk.utils.CustomDialog;
import com.raldenor.txsdk.utils.DialogHelper;
import com.raldenor.txsdk.utils.MyLogger;
import com.raldenor.txsdk.utils.RaldeNorCallBackListener;

/**
 * Startup step that checks expansion (OBB) files and downloads them if needed. State goes 0 to 1
 * in doing and to 2 in onOver. onOver sends MSG_DO_STEP to advance the flow.
 */
public class OBBController implements IStepHandler {
	private int _state = 0;
	
	/**
	 * Declines allowed before exit: starting from 3, the first two declines retry and the third,
	 * taking it to 0, calls reqExit.
	 */
	private int refuseTime = 3;
	
	//控制dialog只弹出一次
	private volatile boolean isShowingAlertDialog = false;
	
	private  WifiManager mWifiManager;
    private  ConnectivityManager mConnectivityManager;
    /**
     * Set only when the user confirms the download prompt; once true, later checkMyObb calls go
     * straight to tryDownloadObb without asking.
     */
    private  boolean isIgnoreWifiDownloadTips = false;
	
		
	@Override
	public int  getState()
	{
		return _state;
	}
	
	@Override
	public void setState(int state)
	{
		_state = state;
	}

	@Override
	public void doing()
	{
		setState(1);
		checkMyObb();
	}
	
	public void onOver()
	{
		setState(2);
		MyLogger.i("-----------------完成OBB检查----------------" );
		MyLogger.i("                               " );
		RaldenorSDK.ins().sendEmptyMessage2SDK(RaldenorSDK.MSG_DO_STEP);
	}
	
	public void checkMyObb()
	{
		MyLogger.i("开始检查obb");

		ObbUtils.getSaveFilePath();
		int mainObbVer = RaldenorConfig.mainObbVer;
		Long mainObbSize = RaldenorConfig.mainObbSize;
		int patchObbVer = RaldenorConfig.patchObbVer;
		Long patchObbSize = RaldenorConfig.patchObbSize;
		MyLogger.i(String.format("mainObbVer:%s, mainObbSize:%s", mainObbVer, mainObbSize));
		MyLogger.i(String.format("patchObbVer:%s, patchObbSize:%s", patchObbVer, patchObbSize));
		MyLogger.i(String.format("mainObbUrl:%s", RaldenorConfig.mainObbUrl));
		MyLogger.i(String.format("patchObbUrl:%s", RaldenorConfig.patchObbUrl));
		
		
		ObbUtils.initXAPKS(mainObbVer, mainObbSize,patchObbVer,patchObbSize);

      // 检测OBB拓展包文件是否存在。如果不存在则提示下载
      RaldenorSDK.ins().getActivity();
      
      // A download is offered only when files are not delivered and mainObbSize is above zero; a
      // size of 0 or less goes to onDownloadComplete even when files are missing. mainObbSize is a
      // Long, so null there throws on unboxing.
      if (!ObbUtils.expansionFilesDelivered() && mainObbSize > 0) {
        //只有真正需要下载时才弹窗提示.
	        if(isIgnoreWifiDownloadTips)
	        {
	        	tryDownloadObb();
	        }
	        else
	        {
	        	showTipsDownloadObb();
	        }
       
      }
      else{
	        MyLogger.i("不需要重新下载obb....,继续登录");
	        onDownloadComplete();
      }
 
		
	}
	
	
	public void tryDownloadObb()
	{
		MyLogger.i("tryDownloadObb");
		// Both download branches make the same call and differ only in the log line. When both
		// flags say delivered, checkMyObb runs again, which rechecks and finishes the step when
		// nothing is missing.
		if(!RaldenorConfig.isMainObbDelivered)
		{
			MyLogger.i("tryDownloadObb----main");
			MyObbFileMgr.myDownObbFile2();
		}
		else if(!RaldenorConfig.isPatchObbDelivered)
		{
			MyLogger.i("tryDownloadObb----patch");
			MyObbFileMgr.myDownObbFile2();
		}
		else
		{
			checkMyObb();
		}
	}
	
	public boolean checkIsNeedUnzipObb()
	{
		// Returns true unconditionally.
		return true;
	}
	 /**
     * 判断是否启用wifi
     */
    public boolean isWifiEnabelAndAvailable(){
    	Activity activity = RaldenorSDK.ins().getActivity();
    	  if(mConnectivityManager == null){
    	        mConnectivityManager =(ConnectivityManager)activity.
    	        		getSystemService(Context.CONNECTIVITY_SERVICE);
    	    }

    	    if(mWifiManager == null){
    	        mWifiManager = (WifiManager)activity.
    	               getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    	    }
    	    NetworkInfo networkInfo = null;
    	    // Without a connectivity service the result is false.
    	    if(mConnectivityManager == null){
    	        return false;
    	    }
    	    networkInfo = mConnectivityManager.getActiveNetworkInfo();
    	    boolean isConnected = false;
    	    // Starts as true, so with no active network the result is false.
    	    boolean isMobileState = true;
    	        if(networkInfo != null){
    	            isConnected = networkInfo.isConnected();
    	            int mMobileType = networkInfo.getType();
    	            int mMobileSubType = networkInfo.getSubtype();
    	            // Wi-Fi, Bluetooth and Ethernet count as non-mobile; the listed cellular
    	            // subtypes count as mobile, an unlisted mobile subtype counts as non-mobile,
    	            // and any other type counts as mobile. For example, a connected TYPE_WIFI
    	            // gives isConnected true and isMobileState false, so the method returns true.
    	            switch (mMobileType) {
    	            case ConnectivityManager.TYPE_WIFI:
    	            case ConnectivityManager.TYPE_BLUETOOTH:
    	            case ConnectivityManager.TYPE_ETHERNET:
    	                isMobileState = false;
    	                break;
    	            case ConnectivityManager.TYPE_MOBILE:
    	                switch (mMobileSubType) {
    	                case TelephonyManager.NETWORK_TYPE_GPRS:
    	                case TelephonyManager.NETWORK_TYPE_EDGE:
    	                case TelephonyManager.NETWORK_TYPE_UMTS:
    	                case TelephonyManager.NETWORK_TYPE_CDMA:
    	                case TelephonyManager.NETWORK_TYPE_EVDO_0:
    	                case TelephonyManager.NETWORK_TYPE_EVDO_A:
    	                case TelephonyManager.NETWORK_TYPE_1xRTT:
    	                case TelephonyManager.NETWORK_TYPE_HSDPA:
    	                case TelephonyManager.NETWORK_TYPE_HSUPA:
    	                case TelephonyManager.NETWORK_TYPE_HSPA:
    	                case TelephonyManager.NETWORK_TYPE_IDEN:
    	                case TelephonyManager.NETWORK_TYPE_LTE:
    	                case TelephonyManager.NETWORK_TYPE_EHRPD:
    	                case TelephonyManager.NETWORK_TYPE_HSPAP:
    	                    isMobileState = true;
    	                    break;
    	                default:
    	                    isMobileState = false;
    	                    break;
    	                }
    	                break;
    	            default:
    	                isMobileState = true;
    	                break;
    	            }
    	        }
    	    return isConnected && !isMobileState;
    }
    
	public void showTipsDownloadObb(){
		if(isShowingAlertDialog)
		{
			return;
		}
		// Set before building the dialog and cleared only in the button handlers, which is why
		// cancel by outside touch is disabled below.
		isShowingAlertDialog = true;
		MyLogger.i("showTipsDownloadObb");
		
		Activity activity = RaldenorSDK.ins().getActivity();
		
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		
		// Integer division truncates to whole megabytes: 157286400 bytes gives "150", and anything
		// under 1048576 bytes gives "0".
		String sizeStrMB = RaldenorConfig.mainObbSize/1024/1024+"";
		builder.setMessage(String.format(activity.getString(R.string.apk_res_download_tips_2), sizeStrMB));
		builder.setTitle(activity.getString(R.string.change_wifi_tips_title));
		builder.setPositiveButton(activity.getString(R.string.change_wifi_tips_confirm), 
				new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				isShowingAlertDialog = false;
				isIgnoreWifiDownloadTips = true;
				dialog.dismiss();
				
				tryDownloadObb();
			}
		});
		
		builder.setNegativeButton(activity.getString(R.string.change_wifi_tips_cancel), 
				new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				isShowingAlertDialog = false;
				MyLogger.i("添加XWalkView组件233");
				dialog.dismiss();
				refuseTime = refuseTime - 1;
				if(refuseTime<=0)
				{
					// 拒绝次数用完后退出
					RaldenorSDK.ins().reqExit();
					return;
				}
				
				// When the SDK's isDebug is true, a decline skips the download and finishes the
				// step.
				if(RaldenorSDK.ins().isDebug) {
					onDownloadComplete();
					return;
				}
				
				// Otherwise the check re-runs after a delay of 1 in delayCall's units, which shows
				// the prompt again while files are still missing.
				RaldenorSDK.ins().delayCall(new RaldeNorCallBackListener(){
						@Override
						public void onCallback(Object userdata) 
						{
							checkMyObb();
						}
					}, 1);
			}
		});
		
		CustomDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	private void showChangeWifiTips(){
	    if(isShowingAlertDialog)
		{
			return;
		}
		isShowingAlertDialog = true;
		Activity activity = RaldenorSDK.ins().getActivity();
		
		// Confirm re-runs checkMyObb; cancel finishes the step without downloading. Shares
		// isShowingAlertDialog with showTipsDownloadObb, so neither opens while the other is up.
		DialogHelper.Confirm(activity,
			activity.getString(R.string.change_wifi_tips_title), 
		  	activity.getString(R.string.change_wifi_tips_msg), 
		  	activity.getString(R.string.change_wifi_tips_confirm), 
		  	new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				isShowingAlertDialog = false;
				dialog.dismiss();
				
				checkMyObb();
			}
		}, 
		activity.getString(R.string.change_wifi_tips_cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				isShowingAlertDialog = false;
				MyLogger.i("添加XWalkView组件2");
				dialog.dismiss();
				
				onDownloadComplete();
			}
		});
	}
	
	
	
	/****** 下载回调  **************/
	
	public void onDownloadStop() {
		MyLogger.i("download obb stoped!");
		// A stopped download is treated as completion, so the step ends and startup moves on
		// whether or not the files arrived.
		onDownloadComplete();
	}
	
	public void onDownloadPause() {
		MyLogger.i("download obb pause!");
	}
	
	public void onDownloadUpdate(int progress, String desc) {
		MyLogger.i("download obb update ,curr progress :"+progress+"%,desc :"+desc );
		BaseController base = RaldenorSDK.ins().base;
		// progress is passed as text, so 45 becomes "45", which setMyUpdateProgress parses back
		// into the bar value.
		base.setMyUpdateProgress(progress + "");
		base.setTxUpdateText(desc);
	}
	
	public void onDownloadFail(int errorCode) {
		MyLogger.i("download obb failed, will retry after 2 seconds");
		// Calls tryDownloadObb again, which again picks main or patch from the config flags.
		tryDownloadObb();
	}
	
	public void onDownloadComplete() {
		// Hides the update text and bar before onOver sets state 2 and sends MSG_DO_STEP.
		RaldenorSDK.ins().base.hideProgress();
		onOver();
		
	}
	
}
