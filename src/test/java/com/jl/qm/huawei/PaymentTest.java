/*
 * Checks that event 10 (pay) reaches the channel only after login. It also checks that the order
 * fields and the last reported role are handed over unchanged.
 */
package com.jl.qm.huawei;

import static com.raldenor.txsdk.AppHarness.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jwuc.Payment;
import com.jwuc.entity.OrderInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @Test
    public void payEventHandsTheOrderAndLastRoleToTheChannelOnceSignedIn() throws Exception {
        Page.start("6,8");
        String order = "{productId:'p60',productName:'60钻石',cpOrderID:'o-1',amount:6,callbackUrl:'http://127.0.0.1:1/cb'}";
        Page.call(10, order);
        // Before login the order is dropped, so the channel has recorded no order.
        assertNull(Payment.getInstance().getLastOrderInfo());

        Page.login();
        // A role report with dataType 1 at level 4, which the payment must carry along.
        Page.call(1001, Page.role(1, 4));
        Page.call(10, order);
        OrderInfo paid = Payment.getInstance().getLastOrderInfo();
        assertEquals("o-1", paid.getCpOrderID());
        assertEquals("p60", paid.getGoodsID());
        assertEquals("60钻石", paid.getGoodsName());
        // productName serves as both goods name and description. amount 6 becomes amount and
        // price, with count 1.
        assertEquals("60钻石", paid.getGoodsDesc());
        assertEquals(6, paid.getAmount());
        assertEquals(6, paid.getPrice());
        assertEquals(1, paid.getCount());
        assertEquals("http://127.0.0.1:1/cb", paid.getCallbackUrl());
        assertEquals("r9", Payment.getInstance().getLastGameRoleInfo().getGameRoleID());
        assertEquals("4", Payment.getInstance().getLastGameRoleInfo().getGameUserLevel());
        // The channel's unpaid result arrives later and is only logged, so the test waits for it.
        assertTrue(runUntil(() -> Page.logged("cpOrderID:o-1,message:未支付"), 5000));
    }
}
