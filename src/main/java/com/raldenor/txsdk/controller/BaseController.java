/*
 * Holds the host activity and the shared startup views (background image, login button, age icon,
 * update text and progress bar, video, wait dialog), with show and hide helpers over them. Most
 * helpers post their view changes to RaldenorSDK.ins().uiHandler and null-check the view inside
 * the runnable, so callers need not be on the handler's thread or wait for the views to exist.
 * showVideoView plays a bundled video and, on completion, restores the background and sends
 * MSG_DO_STEP. The step controllers reach this object as RaldenorSDK.ins().base to report
 * progress.
 */
package com.raldenor.txsdk.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.raldenor.txsdk.InitConfig;
import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.frags.FragmentManager;
import com.raldenor.txsdk.utils.MyLogger;

public class BaseController {

	public Activity main;

	public ProgressDialog waitDialog ;
	public Context context ;
	public Boolean isShowBgImage = true;//默认显示
	public Button loginBtn;
	public ImageView ageIcon;
	public RelativeLayout relativeLayout;

	public TextView txUpdate;
	public ProgressBar updateProgress;

	public ImageView bgImage;
	public int versionCode;
	public String versionName;
	public VideoView video;

	
	public boolean isDebug;

	/**
	 * Passing null to both setters hides the update text and progress bar rather than emptying
	 * them.
	 */
	public void onVersionVsInited()
	{
		setTxUpdateText(null);
		setMyUpdateProgress(null);
	}

	public void hideBgImage()
	{
		RaldenorSDK.ins().uiHandler.post(new Runnable() {
			public void run() {
				if(bgImage!=null){
					bgImage.setVisibility(View.INVISIBLE);
				}
				if (loginBtn!=null){
					loginBtn.setVisibility(View.INVISIBLE);
				}
				if (ageIcon!=null){
					ageIcon.setVisibility(View.INVISIBLE);
				}
				if (video!=null){
					// Paused and hidden; showVideo reverses this with resume and VISIBLE.
					if(video.isPlaying()){
						video.pause();
					}
					video.setVisibility(View.INVISIBLE);
				}
				// Both calls post their own runnables, so their changes run after this runnable
				// returns, not inside it.
				hideProgress();
				hideWaitDialog();
			}
		});
	}
	
	public void showBgImage()
	{
		RaldenorSDK.ins().uiHandler.post(new Runnable() {
			public void run() {
				if(bgImage!=null){
					bgImage.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	public void showLoginBtn()
	{
		RaldenorSDK.ins().uiHandler.post(new Runnable() {
			public void run() {
				if (loginBtn!=null){
					loginBtn.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	public void showAgeIcon()
	{
		RaldenorSDK.ins().uiHandler.post(new Runnable() {
			public void run() {
				if (ageIcon!=null){
					ageIcon.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	public void showVideo()
	{
		RaldenorSDK.ins().uiHandler.post(new Runnable() {
			public void run() {
				if (video!=null){
					video.resume();
					video.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	
	public void hideProgress()
	{
		MyLogger.i("----- hide progress --- " );
		RaldenorSDK.ins().uiHandler.post(new Runnable() {
			public void run() {
				// The empty string keeps the text view VISIBLE with no text, whereas null would
				// hide it; HIDE_ALL_TIPS set to "1" skips even this.
				setTxUpdateText("");
				if(updateProgress!=null){
					updateProgress.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	/**
	 * Touches context, video, loginBtn and bgImage directly, without posting or null checks, so
	 * all must be set and the call made on the UI thread.
	 */
	public void showVideoView(int resId) {
        String packageName = context.getPackageName();
        video.setVisibility(View.VISIBLE);//设置控件可见
    	loginBtn.setVisibility(View.INVISIBLE);
        
        //加载应用内的视频资源
        String videoPath = Uri.parse("android.resource://"+packageName+"/"+resId).toString();
        MyLogger.i("播放mp4:" + videoPath);
        video.setVideoPath(videoPath);
        // Places the video surface above the window so other views do not cover it.
        video.setZOrderOnTop(true);
   
        
		final VideoView finalVideo = video;
		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {

				mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
					@Override
					public boolean onInfo(MediaPlayer mediaPlayer, int what, int i1) {

						// The view's background stays until the first frame renders, then is
						// cleared so the video shows; returning true marks every info event as
						// handled.
						if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
							video.setBackgroundColor(Color.TRANSPARENT);
						}
						return true;
					}
				});
				mediaPlayer.start();



				mediaPlayer.setLooping(false);
				mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
			}
		});
		// finalVideo is the same object as video. Completion shows the background again and sends
		// MSG_DO_STEP through handlerOver, the only caller of handlerOver here.
		finalVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {


				bgImage.setVisibility(View.VISIBLE);
				handlerOver();//跳到下一个步骤
			}
		});

       video.start();


    }
	
	public void hideWaitDialog()
	{
		// Fragments are cleared at once on the calling thread, while the dialog dismissal is
		// posted.
		FragmentManager.getIns().clearFragment();
		RaldenorSDK.ins().uiHandler.post(new Runnable() {
			 public void run() {
				 if(waitDialog != null){
					  waitDialog.dismiss();
				 }			
			}
		});
	}
	
	public void showWaitDialog(final int strId)
	{
		RaldenorSDK.ins().uiHandler.post(new Runnable() {
			public void run() {
				// While a dialog is showing, the call returns without creating another, so strId
				// is ignored and at most one dialog is up.
				if(waitDialog != null && waitDialog.isShowing())
				{
					return ;
				}
				// main must be set before this runs, since both the dialog and the string lookup
				// use it.
				waitDialog = new ProgressDialog(main);
				String msg = main.getString(strId);
				waitDialog.setMessage(msg);
				waitDialog.show();
			}
		});
	}
	
	public void setTxUpdateText(final String str)
	{
		if("1".equals(InitConfig.getSetting("HIDE_ALL_TIPS")))
		{
			return ;
		}
		
		RaldenorSDK.ins().uiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(txUpdate!=null)
				{
					if(str!=null)
					{
						txUpdate.setVisibility(View.VISIBLE);
						txUpdate.setText(str);
					}
					else
					{
						txUpdate.setVisibility(View.INVISIBLE);
					}
				}
				
			}
		});
		
	}
	
	public void setMyUpdateProgress(final String num)
	{
		RaldenorSDK.ins().uiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(updateProgress!=null)
				{
					if(num!=null)
					{
						updateProgress.setVisibility(View.VISIBLE);
						try {
							// num must be a decimal integer string such as "45"; a value that
							// fails to parse leaves the bar visible with its previous progress,
							// since the exception is swallowed.
							int numInt = Integer.parseInt(num);
							updateProgress.setProgress(numInt); 
						} catch (Exception e) {
						}
					}
					else
					{
						updateProgress.setVisibility(View.INVISIBLE);
					}
				}
				
			}
		});
	}
	
	
	private void handlerOver()
	{
		// MSG_DO_STEP advances the startup flow, the same signal the step controllers send when they
		// finish.
		RaldenorSDK.ins().sendEmptyMessage2SDK(RaldenorSDK.MSG_DO_STEP);
	}
	
	
}
