/*
 * Checks how the chosen language flows through the app. With an English system default and nothing
 * stored, LanContextWrapper.wrap sets curLangTag to 3 on two launches in a row. A stored "2" under
 * the package's _language key starts the activity in traditional Chinese with curLangTag 2. After
 * the page calls enterLogin, main-looper tasks send the page the device info with language 2 and
 * then the currency code TWD.
 */
package com.raldenor.txsdk.lang;

import static com.raldenor.txsdk.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.TxJSInterface;
import com.raldenor.txsdk.utils.TxSharedPreference;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    @Test
    public void storedLanguageSetsLocaleAndReachesThePageWithTheCountrysCurrency() throws Exception {
        setting("DEBUG", "0");
        setting("QUEUE_START", "8");
        RaldenorSDK sdk = RaldenorSDK.ins();
        // following an English system: English on the first launch and on the next
        Locale.setDefault(Locale.ENGLISH);
        for (int launch = 0; launch < 2; launch++) {
            // The second wrap runs after whatever the first one stored and must still give 3.
            LanContextWrapper.wrap(RuntimeEnvironment.getApplication());
            assertEquals(3, sdk.curLangTag);
        }
        // The key is the package name followed by _language, and the value is stored as a string.
        TxSharedPreference.set(sdk.getPackageName() + "_language", "2");
        Activity a = startMain().get();
        assertEquals(Locale.TRADITIONAL_CHINESE, a.getResources().getConfiguration().getLocales().get(0));
        assertEquals(2, sdk.curLangTag);

        assertTrue(runUntil(() -> sdk.gameController.getWebView() != null, 3000));
        WebView web = sdk.gameController.getWebView();
        ((TxJSInterface) shadowOf(web).getJavascriptInterface("txApp"))
                .enterLogin("{\"account\":\"u1\",\"agent\":1,\"cdn\":\"http://127.0.0.1/\"}");
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // runOneTask runs exactly one queued task, so the device-info script is expected to be
        // loaded by the second task after enterLogin.
        looper.runOneTask();
        looper.runOneTask();
        // The last loaded URL doubles as the message, so a mismatch shows what was loaded instead.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl()
                .matches("JavaScript:.*TxGame\\.SDK_SetDeviceInfo\\(\\{.*\"language\":2,.*"));
        // The very next task loads the enter-login callback carrying the currency code.
        looper.runOneTask();
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl()
                .matches("JavaScript:.*TxGame\\.sendEnterLoginBack\\(\\{\"currencyCode\":\"TWD\"}\\)"));
    }
}
