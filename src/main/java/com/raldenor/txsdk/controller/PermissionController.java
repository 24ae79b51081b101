/*
 * Runs the storage-permission step of the startup queue. doing() marks the step busy, then either
 * shows a notice screen once or goes straight to requesting permissions. Runtime permissions
 * listed in the CHECK_PERMISSION_ALLOW setting are requested alongside, and from Android 13 the
 * storage check is skipped. Grant results come back through onRequestPermissionsResult, which
 * retries, explains or opens the checker's dialog. Once everything is granted, onGetAllPermission
 * calls onConfirm, which sets state 2 and posts MSG_DO_STEP so the SDK moves on.
 */
package com.raldenor.txsdk.controller;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.raldenor.txsdk.InitConfig;
import com.raldenor.txsdk.R;
import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.frags.FragmentClassName;
import com.raldenor.txsdk.frags.FragmentManager;
import com.raldenor.txsdk.utils.MyLogger;
import com.raldenor.txsdk.utils.RaldenorHelper;
import com.raldenor.txsdk.utils.TxSharedPreference;
import com.raldenor.txsdk.werb.permissionschecker.PermissionChecker;

public class PermissionController implements IStepHandler {

    /**
     * Storage permissions passed to isLackPermissions; they are only checked when the SDK version
     * is not above 13.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Static, so the list parsed from config is kept across instances; it stays null when the
     * setting has no entry containing android.permission, and then no runtime request is made.
     */
    public static String[] runtime_permissions = null;

    public Boolean isShowDialog = false;

    /**
     * 0 is not started, 1 is in progress and 2 is done, matching the switch in
     * StepController.doStep.
     */
    private int _state = 0;
    @Override
    public int getState() {
        return _state;
    }

    @Override
    public void setState(int state) {
        _state = state;
    }

    @Override
    public void doing() {
        setState(1);
        checkNotice();
    }

    public void onConfirm() {
        isShowDialog = true;
        TxSharedPreference.set("isShowPermission", "1");

        // Guard so repeated calls post MSG_DO_STEP only once; the flag and the preference above
        // are still written each time.
        if(_state == 2) return;
        setState(2);
        MyLogger.i("-----------------完成权限提示----------------");
        MyLogger.i("                               ");
        RaldenorSDK.ins().sendEmptyMessage2SDK(RaldenorSDK.MSG_DO_STEP);
    }

    private void checkNotice() {
        String appkey = RaldenorSDK.ins().getPackageName();
        // The key is per package, so a stored "1" means the notice was already shown for this app.
        String key = "permission_notice_" + appkey;
        String perNotice = TxSharedPreference.get(key);
        Boolean isNotice = perNotice != null && perNotice.equals("1");

        String cf =  InitConfig.getSetting("CHECK_PERMISSION_PRESHOW");
        Boolean isShow = cf != null && "1".equals(cf);


        String authority = InitConfig.getSetting("CHECK_PERMISSION_ALLOW");
        MyLogger.i("需求运行时权限：" + authority);
        // Only a value containing android.permission is split on commas; for example
        // "android.permission.CAMERA,android.permission.RECORD_AUDIO" gives a two-element array,
        // and entries are not trimmed.
        if(authority != null && authority.contains("android.permission")){
            runtime_permissions = authority.split(",");
            MyLogger.i("需求运行时权限：" + runtime_permissions.toString());
        }

        // Requests at once when pre-show is off or the notice was already shown; otherwise it
        // switches to the permission screen and records the key, so the next run skips the screen.
        if(!isShow ||  isNotice){
            applyAllPermissionAndDo();
        }else {
            String showFrag = FragmentClassName.PERMISSION;
            FragmentManager.getIns().switchFragment(showFrag);
            TxSharedPreference.set(key, "1");
        }
    }

    public boolean hadGetAllPermission = false;
    private PermissionChecker checker;
    /**
     * Counts denials in onRequestPermissionsResult; it is decremented on each denial and never
     * reset in this class.
     */
    private int _repeat = 2;
    public void applyAllPermissionAndDo(){

        Activity activity = RaldenorSDK.ins().getActivity();
        // Created lazily and reused, so a dialog it opened can later be hidden by the same
        // instance.
        if(checker==null) checker = new PermissionChecker(activity);

        if(runtime_permissions!=null) {
            MyLogger.i("请求运行时权限："+runtime_permissions.length);
            checker.requestPermissionsRuntime(runtime_permissions);
        }

        // Runtime permissions above are still requested, but the step completes at once without
        // waiting for their result.
        if(RaldenorHelper.checkSDKVerionsAbove(13)) {
            MyLogger.i("不再需要获取存储权限");
            onGetAllPermission();
            return;
        }

        if (checker.isLackPermissions(PERMISSIONS)) {
            checker.requestPermissions();
        }
        else
        {
            MyLogger.i("已经获取到应用所需的所有权限");
            onGetAllPermission();
        }

    }

    public void onGetAllPermission(){
        // One-shot: the flag is never reset here, so later calls, including after the step is
        // reset, do nothing.
        if(!hadGetAllPermission) {
            hadGetAllPermission = true;
            onConfirm();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){

        Activity activity = RaldenorSDK.ins().getActivity();
        if(checker==null) checker = new PermissionChecker(activity);

        int step = RaldenorSDK.ins().step.curr;
        // Results are handled only while StepController's current step is 2.
        if(step!=2) {
            return;
        }
        if(RaldenorHelper.checkSDKVerionsAbove(13)) {
            MyLogger.i("------安卓13的默认有共享位置的权限-----");
            onGetAllPermission();
            return;
        }
        try {
            if (checker.isLackPermissions(PERMISSIONS)) {
                MyLogger.i("应用还缺少权限3");
                // First denial takes 2 to 1 and shows the checker dialog if it reports
                // no-ask-again, else refuse1Tip, whose button requests again; the next denials
                // reach 0 and below and always show the checker dialog.
                _repeat -= 1;
                if(_repeat == 2){
                    applyAllPermissionAndDo();
                }else if(_repeat == 1){
                    if(checker.hasNoAskAgain()){
                        checker.showDialog();
                    }else {
                        refuse1Tip();
                    }
                }else{
                    checker.showDialog();
                }
            } else {
                MyLogger.i("已经获取到应用所需的所有权限");
                // Hides any dialog a previous denial opened before completing.
                checker.hideDialog();
                onGetAllPermission();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 拒绝一次的弹窗*/
    public void refuse1Tip(){

        final Activity activity = RaldenorSDK.ins().getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        String title = activity.getString(R.string.apk_refuse_title);
        String msg = activity.getString(R.string.apk_refuse_msg);
        String confirm = activity.getString(R.string.apk_refuse_confirm);

        builder.setTitle(title)
                .setMessage(msg)
                .setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reruns the whole request path, including the Android 13 shortcut.
                        applyAllPermissionAndDo();
                    }
                });
        AlertDialog dig = builder.create();
        dig.show();
    }

    /** 拒绝两次的弹窗*/
    public void  refuse2Tip(){

        final Activity activity = RaldenorSDK.ins().getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        String title = activity.getString(R.string.apk_refuse_title);
        String msg = activity.getString(R.string.apk_refuse2_msg);
        String confirm = activity.getString(R.string.apk_refuse_confirm);

        builder.setTitle(title)
                .setMessage(msg)
                .setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The only button ends the SDK through exit().
                        RaldenorSDK.ins().exit();
                    }
                });

        AlertDialog dig = builder.create();
        dig.show();
    }
}
