/*
 * Runs the agreement step of the startup flow. doing marks the step busy, then checkNotice reads a
 * stored per-package flag. When the flag is "1" the step finishes at once; otherwise the prompt
 * goes to a configured third-party method or to an agreement fragment. userAgreeHandler is the
 * accept path: it may persist the flag, clears fragments and calls stepOver.
 */
package com.raldenor.txsdk.controller;

import com.raldenor.txsdk.InitConfig;
import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.frags.FragmentClassName;
import com.raldenor.txsdk.frags.FragmentManager;
import com.raldenor.txsdk.utils.MyLogger;
import com.raldenor.txsdk.utils.TxSharedPreference;

/**
 * Startup step for the privacy agreement. State is 0 before it runs, 1 while it waits for the
 * user, and 2 once it is done. Finishing sends MSG_DO_STEP to the SDK so the next step can start.
 */
public class AgreementController  implements IStepHandler {
	private int _state = 0;

	public Boolean isAgree = false;
	
	@Override
	public void doing()
	{
		// State 1 is set before checkNotice because checkNotice may call stepOver at once, which
		// sets 2; reversing the order would leave the step at 1.
		setState(1);
		checkNotice();
	}
	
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
	
	
	public void stepOver()
	{
		isAgree = true;
		// Saved under the key "isAgree", which differs from the agreement_notice_ key that
		// checkNotice reads, so this write alone does not skip the prompt on a later launch.
		TxSharedPreference.set("isAgree", "1");
		setState(2);
		MyLogger.i("-----------------隐私协议确认框----------------" );
		MyLogger.i("                               " );
		RaldenorSDK.ins().sendEmptyMessage2SDK(RaldenorSDK.MSG_DO_STEP);
	}
	 /**
	 ***********************************************************************
	 * 说明：判断是否已经协议完毕，如果确认了 则继续下步流程，否则弹出隐私协议确认框
	 * 
	 ***********************************************************************
	 */
	private void checkNotice()
	{
		String isAgreeNotice = TxSharedPreference.get("agreement_notice_" + RaldenorSDK.ins().base.context.getPackageName());
		// Only the exact string "1" counts; a missing key or any other value leads to the prompt.
		Boolean isNoticed = isAgreeNotice != null && "1".equals(isAgreeNotice);
		if(isNoticed)
		{
			//直接下一步
			stepOver();
		}else{
			//提示用户确认隐私
			String thirdAgreeMethod = InitConfig.getSetting("THIRD_AGREE_METHOD");
			MyLogger.i("thirdAgreeMethod=" + thirdAgreeMethod );
			// When THIRD_AGREE_METHOD is set, this branch neither shows a fragment nor calls
			// stepOver.
			if(thirdAgreeMethod != null){
				RaldenorSDK.ins().third.proxy.methodInvoke(thirdAgreeMethod, "");
			}
			else{
				MyLogger.i("switch fragment : agree" );
				String tmpName = FragmentClassName.AGREEMENT;
				// GAME_PLAT_NAME "noble" picks the alternate agreement fragment; both branches
				// pass the same argument string.
				if ("noble".equals(InitConfig.getSetting("GAME_PLAT_NAME"))){
					tmpName = FragmentClassName.AGREEMENT_NOBLE;
					FragmentManager.getIns().switchFragment(tmpName,"1,null");
				}else{
					FragmentManager.getIns().switchFragment(tmpName,"1,null");
				}
				
			}
		}
	}
	
	public void userAgreeHandler()
	{
		Boolean isAgreeEveryLaunch = "1".equals(InitConfig.getSetting("AGREE_EVERY_LUANCU"));
		// When AGREE_EVERY_LUANCU is "1" the flag is not saved, so checkNotice prompts on every
		// launch; any other value, or an absent setting, saves it once.
		if(!isAgreeEveryLaunch)
		{
			TxSharedPreference.set("agreement_notice_" + RaldenorSDK.ins().base.context.getPackageName(), "1");
		}
		// Fragments are cleared before stepOver so the agreement screen is removed before the next
		// step is signalled.
		FragmentManager.getIns().clearFragment();
		stepOver();
	}

}
