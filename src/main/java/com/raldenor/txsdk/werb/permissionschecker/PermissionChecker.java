/*
 * Handles runtime permission requests for one activity. isLackPermissions must run first: it
 * refills the missing-permission list that requestPermissions and hasNoAskAgain read. The two
 * request codes let the activity tell the results of requestPermissionsRuntime and
 * requestPermissions apart. When the user has blocked a request, showDialog offers the app
 * settings page or an SDK exit.
 */
package com.raldenor.txsdk.werb.permissionschecker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.raldenor.txsdk.R;
import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.utils.MyLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests of one activity. isLackPermissions remembers which permissions are
 * missing; requestPermissions and hasNoAskAgain work on that list.
 */
public class PermissionChecker {

    /**
     * Request code for requestPermissions; PERMISSION_RUNTIME_REQUEST_CODE goes with
     * requestPermissionsRuntime.
     */
    public static final int PERMISSION_REQUEST_CODE = 0x100;
    public static final int PERMISSION_RUNTIME_REQUEST_CODE = 0x101;

    private final Activity mActivity;
    private final List<String> lackPermissions = new ArrayList<>();
    private AlertDialog mDialog;

    public PermissionChecker(Activity activity) {
        mActivity = activity;
    }

    /** 申请尚未授予的运行时权限 */
    public void requestPermissionsRuntime(String[] permissions) {
        // Uses its own list, so lackPermissions is not changed here.
        List<String> need = new ArrayList<>();
        for (String permission : permissions) {
            if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                need.add(permission);
            }
        }
        // When everything is already granted, no request is made and no result callback follows.
        if (need.size() > 0) {
            MyLogger.i("申请运行时权限：" + need);
            mActivity.requestPermissions(need.toArray(new String[0]), PERMISSION_RUNTIME_REQUEST_CODE);
        }
    }

    /** 是否缺少权限，并记录缺少的权限 */
    public boolean isLackPermissions(String[] permissions) {
        // Cleared first, so permissions granted since the last check drop out.
        lackPermissions.clear();
        for (String permission : permissions) {
            if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                lackPermissions.add(permission);
            }
        }
        MyLogger.i("缺少的权限：" + lackPermissions);
        return lackPermissions.size() > 0;
    }

    /** 申请缺少的权限 */
    public void requestPermissions() {
        // Asks for exactly what the last isLackPermissions call found.
        mActivity.requestPermissions(lackPermissions.toArray(new String[0]), PERMISSION_REQUEST_CODE);
    }

    /** 被拒绝后系统不再弹出申请框（用户勾选了不再询问） */
    public boolean hasNoAskAgain() {
        for (String permission : lackPermissions) {
            // shouldShowRequestPermissionRationale is also false for a permission never asked for,
            // so this answer only has meaning after a request has been denied.
            if (!mActivity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /** 引导用户去应用设置页开启权限 */
    public void showDialog() {
        // The dialog is built once and reused on later calls.
        if (mDialog == null) {
            String title = mActivity.getString(R.string.apk_refuse_title);
            String msg = mActivity.getString(R.string.apk_refuse2_msg);
            String confirm = mActivity.getString(R.string.apk_refuse_confirm);
            String cancel = mActivity.getString(R.string.apk_refuse_cancel);

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            // setCancelable(false) means back or an outside tap cannot close it; the user has to
            // choose one of the two buttons.
            builder.setTitle(title)
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The package URI opens this app's own details page in the system
                            // settings.
                            intent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
                            mActivity.startActivity(intent);
                        }
                    })
                    .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel ends the SDK rather than going on without the permissions.
                            RaldenorSDK.ins().exit();
                        }
                    });
            mDialog = builder.create();
        }
        mDialog.show();
    }

    public void hideDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
