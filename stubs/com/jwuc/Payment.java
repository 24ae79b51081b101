// Stand-in for the channel SDK (sign-in, payment, exit): not the real SDK; written from the calls
// in QuickProxy. No money moves: pay keeps the order and role and answers "未支付" through
// PayNotifier.
package com.jwuc;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.jwuc.entity.GameRoleInfo;
import com.jwuc.entity.OrderInfo;
import com.raldenor.txsdk.utils.MyLogger;

public class Payment {

    private static final Payment instance = new Payment();

    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    private OrderInfo lastOrderInfo;
    private GameRoleInfo lastGameRoleInfo;

    private Payment() {
    }

    public static Payment getInstance() {
        return instance;
    }

    /**
     * The answer is posted to the UI thread, so it always arrives after this call returns.
     */
    public void pay(Activity activity, final OrderInfo orderInfo, GameRoleInfo roleInfo) {
        MyLogger.i("channel sdk pay, cpOrderID=" + orderInfo.getCpOrderID());
        lastOrderInfo = orderInfo;
        lastGameRoleInfo = roleInfo;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Platform.getInstance().getPayNotifier().onFailed(orderInfo.getCpOrderID(), "未支付", "");
            }
        });
    }

    public OrderInfo getLastOrderInfo() {
        return lastOrderInfo;
    }

    public GameRoleInfo getLastGameRoleInfo() {
        return lastGameRoleInfo;
    }
}
