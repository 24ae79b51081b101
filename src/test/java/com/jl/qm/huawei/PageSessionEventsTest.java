/*
 * Checks the page events that change the session. enterLogin stores account data and the CDN URL,
 * and event 1000 with unparsable account data must not overwrite them. Event 11 clears the caches.
 * Events 7, 9 and 8 each reload the WebView, and 8 also drops the channel login.
 */
package com.jl.qm.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.raldenor.txsdk.RaldenorConfig;
import com.raldenor.txsdk.controller.RaldenorLoginManager;
import com.raldenor.txsdk.controller.TxGameData;
import com.raldenor.txsdk.res.ResPath;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PageSessionEventsTest {

    @Test
    public void loginFinishedKeepsTheAccountAndLogoutEventsGoBackToLogin() throws Exception {
        Page.start("6,8");
        String cdn = "http://127.0.0.1:1/cdn/";
        // Called directly on the interface rather than through Page.call, so the looper can be
        // stepped task by task below.
        Page.app().enterLogin("{account:'acc1',agent:3,cdn:'" + cdn + "',channel_id:7}");
        List<String> scripts = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs one task at a time and records the last loaded script after each. A later script
        // replaces an earlier one in getLastLoadedUrl, so the device-info scripts are only seen
        // this way.
        while (!looper.isIdle()) {
            looper.runOneTask();
            scripts.add(Page.js());
        }
        Bundle account = TxGameData.getIns().account;
        assertEquals("acc1", account.getString("account"));
        assertEquals(3, account.getInt("agent"));
        assertEquals(7, account.getInt("channel"));
        assertEquals(cdn, account.getString("cdn"));
        // The CDN URL is also copied into the global RaldenorConfig.cdnUrl.
        assertEquals(cdn, RaldenorConfig.cdnUrl);
        assertTrue(scripts.stream().anyMatch(s -> s.contains("TxGame.SDK_SetDeviceInfo({\"brand\":\"" + Build.BRAND
                + "\",\"model\":\"" + Build.MODEL + "\"")));
        assertTrue(scripts.stream().anyMatch(s -> s.contains("t.model='" + Build.MODEL + "';TxGame.tparams=t};")));
        // The final script of the sequence hands the currency code back to the page.
        assertEquals("JavaScript:if(TxGame.sendEnterLoginBack)TxGame.sendEnterLoginBack({\"currencyCode\":\"CNY\"})",
                Page.js());
        // Event 1000 with this data logs a parse failure and leaves cdnUrl as enterLogin set it.
        Page.call(1000, "{account:'acc2'}");
        assertTrue(Page.logged("帐号数据解析失败"));
        assertEquals(cdn, RaldenorConfig.cdnUrl);

        File old = new File(ResPath.getSaveFolderPath(), "old.js");
        // A file placed in the save folder beforehand must be deleted by event 11, together with
        // the WebView cache.
        assertTrue(old.createNewFile());
        ShadowWebView web = shadowOf(Page.web());
        Page.call(11, "");
        assertTrue(web.wasClearCacheCalled());
        assertFalse(old.exists());

        // Hidden first, so that a visible background afterwards shows event 7 restored it.
        Page.SDK.base.bgImage.setVisibility(View.INVISIBLE);
        Page.call(7, "true");
        // getReloadInvocations counts across the whole test: 1 after event 7, 2 after 9 and 3
        // after 8.
        assertEquals(1, web.getReloadInvocations());
        assertEquals(View.VISIBLE, Page.SDK.base.bgImage.getVisibility());
        assertTrue(Page.logged("注销成功"));
        Page.call(9, "");
        assertEquals(2, web.getReloadInvocations());
        // A signed-in state set by hand, so event 8 can be seen to clear both loginUser and
        // signInState.
        Page.SDK.third.loginUser = new Bundle();
        RaldenorLoginManager.signInState = true;
        Page.call(8, "");
        assertEquals(3, web.getReloadInvocations());
        assertNull(Page.SDK.third.loginUser);
        assertFalse(RaldenorLoginManager.signInState);
    }
}
