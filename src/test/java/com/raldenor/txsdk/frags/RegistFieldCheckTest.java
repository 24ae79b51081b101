/*
 * Builds the registration fragment in a bare Activity, with no server involved, and reads the tip
 * TextView beside each field after typing into it. A tip is reported only while visible, so a
 * passing field gives null. The SDK's base.main and base.context point at the activity before the
 * fragment is created, so the fragment can reach them. Every check leaves its field holding a
 * passing value before the next field starts; for example, the repeat field is compared against
 * the abc123 password set just before it.
 */
package com.raldenor.txsdk.frags;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.raldenor.txsdk.R;
import com.raldenor.txsdk.RaldenorSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistFieldCheckTest {

    private Activity activity;
    private View form;

    @Test
    public void eachFieldShowsTheTipOfItsFirstBrokenRule() {
        activity = Robolectric.setupActivity(Activity.class);
        // The SDK globals are set before newInstance so that the fragment finds this activity.
        RaldenorSDK.ins().base.main = activity;
        RaldenorSDK.ins().base.context = activity;
        RaldenorRegistFragment fragment = RaldenorRegistFragment.newInstance(null);
        // commitNow adds the fragment synchronously, so getView() on the next line already returns
        // the form.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        form = fragment.getView();
        // The empty-account tip is visible right after creation, before anything is typed.
        assertEquals("帐号不能为空", tip(R.id.reg_accountTip_txt));

        String composition = "需要6-12个字,且包含数字和英文";
        // abc12 is five characters, too short; abcdef has no digit and 123456 no letter, and all
        // three get the same composition tip.
        check(R.id.reg_name_ipt, "abc12", R.id.reg_accountTip_txt, composition);
        check(R.id.reg_name_ipt, "abcdef", R.id.reg_accountTip_txt, composition);
        check(R.id.reg_name_ipt, "123456", R.id.reg_accountTip_txt, composition);
        check(R.id.reg_name_ipt, "abc123", R.id.reg_accountTip_txt, null);
        // special characters are refused while typing, and by the check when they get in
        check(R.id.reg_name_ipt, "abc!123", R.id.reg_accountTip_txt, "帐号不能为空");
        ((EditText) form.findViewById(R.id.reg_name_ipt)).setFilters(new InputFilter[0]);
        // With the input filters removed, # reaches the field, so the check itself must report the
        // special character.
        check(R.id.reg_name_ipt, "abc12#", R.id.reg_accountTip_txt, "帐号不能包含特殊字符");
        check(R.id.reg_name_ipt, "abc123", R.id.reg_accountTip_txt, null);

        // a is not empty but is too short, so it gets the composition tip; only the empty string
        // at the next line gets the empty-password tip.
        check(R.id.reg_pw_ipt, "a", R.id.reg_pwTip_txt, composition);
        check(R.id.reg_pw_ipt, "", R.id.reg_pwTip_txt, "密码不能为空");
        check(R.id.reg_pw_ipt, "abc123", R.id.reg_pwTip_txt, null);
        // abc124 differs from the abc123 left in the password field, so the repeat tip shows;
        // abc123 at the next line hides it.
        check(R.id.reg_repeat_ipt, "abc124", R.id.reg_repeatTip_txt, "两次输入的密码不一致");
        check(R.id.reg_repeat_ipt, "abc123", R.id.reg_repeatTip_txt, null);

        check(R.id.reg_realName_ipt, "张", R.id.reg_realNameTip_txt, "输入姓名应为2-6个汉字");
        check(R.id.reg_realName_ipt, "张a三", R.id.reg_realNameTip_txt, "只能输入中文字");
        check(R.id.reg_realName_ipt, "张三", R.id.reg_realNameTip_txt, null);
        // Fourteen digits are refused; the 18-digit value at the next line passes.
        check(R.id.reg_realNum_ipt, "11010119900101", R.id.reg_realNumTip_txt, "身份证号码应为15位或18位");
        check(R.id.reg_realNum_ipt, "110101199001011234", R.id.reg_realNumTip_txt, null);

        // every field passes, but the agreement is not ticked
        form.findViewById(R.id.reg_regist_btn).performClick();
        // The click posts its toast through the main looper, so the looper is idled before the
        // toast is read.
        ShadowLooper.idleMainLooper();
        assertEquals("请勾选用户协议", ShadowToast.getTextOfLatestToast());
    }

    /** Types text into the focused field; expected null means the field passes (tip hidden). */
    private void check(int input, String text, int tipId, String expected) {
        EditText field = form.findViewById(input);
        field.requestFocus();
        // Focus is set before the text, in the order a keyboard gives them, with the shadow told
        // about the focus.
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
        // The typed text is the assertion message, so a failure names the input that was tried.
        assertEquals(text, expected, tip(tipId));
    }

    /**
     * Returns null for INVISIBLE as well as GONE, so a null expectation only asks that the tip is
     * not showing.
     */
    private String tip(int id) {
        TextView tip = form.findViewById(id);
        return tip.getVisibility() == View.VISIBLE ? tip.getText().toString() : null;
    }
}
