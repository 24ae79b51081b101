// Stand-in for the channel SDK (sign-in, payment, exit): not the real SDK; written from the calls
// in QuickProxy. login asks with a plain dialog and signs in a user made for that sign-in; the last
// reported role is kept so tests can read it.
package com.jwuc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.jwuc.entity.GameRoleInfo;
import com.jwuc.entity.UserInfo;
import com.raldenor.txsdk.utils.MyLogger;

import java.util.UUID;

public class User {

    private static final User instance = new User();

    private GameRoleInfo lastGameRoleInfo;
    private boolean lastRoleCreate;

    private User() {
    }

    public static User getInstance() {
        return instance;
    }

    /**
     * "登录" → LoginNotifier.onSuccess with a new uid, user name and token; "取消" → onCancel().
     */
    public void login(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("登录")
                .setMessage("使用渠道帐号登录游戏")
                .setCancelable(false)
                .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                        UserInfo userInfo = new UserInfo();
                        userInfo.setUID(uid);
                        userInfo.setUserName("玩家" + uid.substring(0, 6));
                        userInfo.setToken(UUID.randomUUID().toString().replace("-", ""));
                        Platform.getInstance().getLoginNotifier().onSuccess(userInfo);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Platform.getInstance().getLoginNotifier().onCancel();
                    }
                })
                .show();
    }

    public void logout(Activity activity) {
        Platform.getInstance().getLogoutNotifier().onSuccess();
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreate) {
        MyLogger.i("channel sdk role " + (isCreate ? "created" : "updated") + ": "
                + (roleInfo == null ? null : roleInfo.getGameRoleID()));
        lastGameRoleInfo = roleInfo;
        lastRoleCreate = isCreate;
    }

    public GameRoleInfo getLastGameRoleInfo() {
        return lastGameRoleInfo;
    }

    public boolean isLastRoleCreate() {
        return lastRoleCreate;
    }
}
