/*
 * Sends events 101 (init) and 102 (login) as the page does and checks the JavaScript callbacks and
 * the channel state. Login is taken through refusal, an unanswered timeout, success, and a
 * channel-side logout followed by a fresh request.
 */
package com.jl.qm.huawei;

import static com.raldenor.txsdk.AppHarness.press;
import static com.raldenor.txsdk.AppHarness.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;

import com.jwuc.User;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PageLoginTest {

    @Test
    public void pageInitsAndSignsInThroughTheChannel() throws Exception {
        Page.start("6,8");
        Page.call(101, "");
        // Event 101 is answered by emitting appInitCallback on window.TXSDK with empty data.
        assertEquals("JavaScript:window.TXSDK && window.TXSDK.emit('appInitCallback','',null)", Page.js());

        Page.call(102, "");
        // The negative button in the login dialog is a refusal, reported to the user as a toast.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(runUntil(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()), 10000));

        // unanswered: the 1200th poll (one a second) gives up
        Page.call(102, "");
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The wait is split in two so the test shows the timeout is neither early nor late: after
        // 1199 s one poll is still pending.
        looper.idleFor(Duration.ofSeconds(1199));
        assertFalse(Page.logged("登录超时"));
        looper.idleFor(Duration.ofSeconds(1));
        assertTrue(Page.logged("登录超时"));

        Page.call(102, "");
        // The dialog is answered only after five idle seconds, well inside the 1200-poll limit, so
        // the success still counts.
        looper.idleFor(Duration.ofSeconds(5));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(runUntil(() -> Page.SDK.third.loginUser != null, 10000));
        Bundle user = Page.SDK.third.loginUser;
        String prefix = "JavaScript:window.TXSDK && window.TXSDK.emit('appLoginCallback',";
        String js = Page.js();
        assertTrue(js, js.startsWith(prefix) && js.endsWith(",null)"));
        // Cuts off the prefix and the trailing ",null)" (6 characters), leaving only the JSON
        // argument.
        JSONObject json = new JSONObject(js.substring(prefix.length(), js.length() - 6));
        // The uid handed to the page must be 16 characters long and equal to the channel's own uid
        // checked below.
        assertEquals(16, json.getString("uid").length());
        for (String key : new String[]{"uid", "userName", "token"}) {
            assertEquals(user.getString(key), json.getString(key));
        }
        assertTrue(Page.SDK.third.isSignIn);

        // asked while signed in, then signed out by the channel: the next ask opens the login again
        Page.SDK.third.thirdMethodCall("callSDKLogin", "");
        User.getInstance().logout(Page.SDK.getActivity());
        ShadowLog.clear();
        Page.SDK.third.thirdMethodCall("callSDKLogin", "");
        assertTrue(Page.logged("SDK登录中"));
    }
}
