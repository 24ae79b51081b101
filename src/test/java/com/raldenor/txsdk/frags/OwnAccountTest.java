/*
 * Drives the login and registration screens of the running app against a local GameServer,
 * checking that a stopped server and each refusal surface as toast tips, and that a successful
 * registration signs the new account in. door() starts a server and registers taken12 with
 * pass123, so every rejection has a known account to hit; stopping it yields the network-error
 * tip. screen() waits for a fragment's view, type() gives focus and then text the way a keyboard
 * does, and tip() clicks and polls the latest toast. The order matters: fields are typed before
 * each click, and fillRegist runs only after the register link has opened the form.
 */
package com.raldenor.txsdk.frags;

import static com.raldenor.txsdk.AppHarness.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.raldenor.txsdk.AppHarness;
import com.raldenor.txsdk.R;
import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.controller.RaldenorLoginManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class OwnAccountTest {

    /**
     * Set once startMain completes at the start of the test; screen() and type() read it, so they
     * only work after that point.
     */
    private Activity main;

    @Test
    public void registeringAtTheDoorSignsInAndDoorErrorsAreTips() throws Exception {
        // This first server already holds taken12 with password pass123.
        GameServer door = door();
        AppHarness.setting("DEBUG", "0");
        AppHarness.setting("QUEUE_START", "7,8");
        main = AppHarness.startMain().get();
        RaldenorSDK sdk = RaldenorSDK.ins();

        View login = screen(FragmentClassName.LOGIN);
        type(login, R.id.login_account_ipt, "nobody12");
        type(login, R.id.login_password_ipt, "pass123");
        // With the server stopped, the login click fails before any answer arrives, which gives
        // the network-error tip.
        door.stop();
        tip(login, R.id.login_login_btn, "网络异常!");
        // The new server has taken12 registered again, so nobody12 reaches it and is reported as
        // an unknown account.
        door = door();
        tip(login, R.id.login_login_btn, "帐号不存在!");
        type(login, R.id.login_account_ipt, "taken12");
        type(login, R.id.login_password_ipt, "wrong123");
        // taken12 exists, but wrong123 differs from the pass123 that door() registered, so the
        // server answers with the wrong account-or-password tip.
        tip(login, R.id.login_login_btn, "帐号或密码错误!");

        login.findViewById(R.id.login_regist_txt).performClick();
        // The form is filled with the taken account, so once the server is reachable again the
        // first answer is "account exists".
        fillRegist("taken12");
        View form = screen(FragmentClassName.REGIST);
        door.stop();
        tip(form, R.id.reg_regist_btn, "网络异常!");
        // The returned server is not kept; it only needs to answer until the end of the test.
        door();
        tip(form, R.id.reg_regist_btn, "帐号已存在!");
        // a refusal leaves the form as typed, and a text opened from it closes back to it
        form.findViewById(R.id.reg_xieyi1_txt).performClick();
        screen(FragmentClassName.XIEYI).findViewById(R.id.xieyi_close_iv).performClick();
        // Waits for XIEYI to be removed before checking that REGIST is still the very same view
        // and was not rebuilt.
        assertTrue(runUntil(() -> main.getFragmentManager().findFragmentByTag(FragmentClassName.XIEYI) == null, 3000));
        assertSame(form, screen(FragmentClassName.REGIST));
        // The repeat field still holds the abc123 that fillRegist typed before the refusal.
        assertEquals("abc123", ((EditText) form.findViewById(R.id.reg_repeat_ipt)).getText().toString());
        // Only the account changes; the password, real-name fields and the agreement tick all stay
        // as fillRegist left them.
        type(form, R.id.reg_name_ipt, "newbie12");
        // The success tip is read from resources rather than written as a literal.
        tip(form, R.id.reg_regist_btn, main.getString(R.string.apk_regist_success));

        // Waits up to 5 s for step 8, the last entry in QUEUE_START, together with a built web
        // view.
        assertTrue(runUntil(() -> sdk.step.curr == 8 && sdk.gameController.getWebView() != null, 5000));
        assertEquals(2, sdk.loginController.getState());
        assertTrue(RaldenorLoginManager.signInState);
        assertEquals("newbie12", RaldenorLoginManager.getCurrUser().getString("account"));
        // the real name and ID number are not written to the log
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("张三") || l.msg.contains("110101199001011234")));
    }

    /** The server stand-in (started anew when stopped) with the account taken12. */
    private static GameServer door() throws Exception {
        // Starts a server on AppHarness.PORT and then registers taken12 on it.
        GameServer door = AppHarness.server(null);
        // execute() is synchronous, so taken12 is registered before door() returns; the response
        // is closed at once because its body is not needed.
        new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:" + AppHarness.PORT + "/api/door/register")
                .post(RequestBody.create(MediaType.parse("application/json"), "{account:'taken12',passwd:'pass123'}"))
                .build()).execute().close();
        return door;
    }

    /**
     * Polls for up to 3 s until the fragment with this tag exists and has a view; a failure names
     * the tag.
     */
    private View screen(String name) throws InterruptedException {
        assertTrue(name, runUntil(() -> main.getFragmentManager().findFragmentByTag(name) != null
                && main.getFragmentManager().findFragmentByTag(name).getView() != null, 3000));
        return main.getFragmentManager().findFragmentByTag(name).getView();
    }

    /** Focus and text, as the keyboard gives them (Robolectric's activity reports focus only when told). */
    private void type(View screen, int id, String text) {
        EditText input = screen.findViewById(id);
        // Focus must actually be granted; a refused requestFocus fails the test here.
        assertTrue(input.requestFocus());
        // Robolectric does not report the activity's focused view on its own, so it is set
        // explicitly to match the field.
        shadowOf(main).setCurrentFocus(input);
        input.setText(text);
    }

    private static void tip(View screen, int button, String tip) throws InterruptedException {
        // The expected tip is also the assertion message, so a timeout says which tip never
        // appeared after 5 s.
        screen.findViewById(button).performClick();
        assertTrue(tip, runUntil(() -> tip.equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    /**
     * Fills every field with values that pass the field checks and ticks the agreement;
     * performClick toggles the checkbox, so a second call would clear the tick.
     */
    private void fillRegist(String account) throws InterruptedException {
        View form = screen(FragmentClassName.REGIST);
        type(form, R.id.reg_name_ipt, account);
        type(form, R.id.reg_pw_ipt, "abc123");
        type(form, R.id.reg_repeat_ipt, "abc123");
        type(form, R.id.reg_realName_ipt, "张三");
        type(form, R.id.reg_realNum_ipt, "110101199001011234");
        form.findViewById(R.id.reg_Agree_cb).performClick();
    }
}
