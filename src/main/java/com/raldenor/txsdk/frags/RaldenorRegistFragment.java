/*
 * Runs a registration form of five text inputs (account, password, repeated password, real name,
 * ID number), checking each one as the user types and when it loses focus. Parallel arrays indexed
 * 0–4 tie each input id to its tip view, its cached text, its error messages and its length
 * limits, and getIndexOf maps a view id back to that shared index. afterTextChanged stores the
 * trimmed text in contents and calls checkInputText. The register button reruns every check
 * through checkContentEmpty and then requires the agreement box before passing the fields to
 * RaldenorLoginManager.regist. Other clicks switch fragments through FragmentManager.
 */
package com.raldenor.txsdk.frags;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.raldenor.txsdk.R;
import com.raldenor.txsdk.controller.RaldenorLoginManager;
import com.raldenor.txsdk.utils.MyLogger;
import com.raldenor.txsdk.utils.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance is the click listener, text watcher and focus listener for every view, so each
 * callback has to work out which view fired by its id.
 */
public class RaldenorRegistFragment extends Fragment implements View.OnClickListener, TextWatcher, View.OnFocusChangeListener {

    public static final String Account = "account";
    public static final String PassWord = "password";
    public static final String RealName = "realname";
    public static final String CardID = "cardid";

    /**
     * onCreateView only tests whether this argument is null, to decide whether the need-real-name
     * text is visible.
     */
    public static RaldenorRegistFragment newInstance(String account) {
        RaldenorRegistFragment fragment = new RaldenorRegistFragment();
        Bundle args = new Bundle();
        args.putString(Account, account);
        fragment.setArguments(args);
        return fragment;
    }
    private View view;

    private TextView backLoginTxt;
    private Button registBtn;
    private TextView xieyi1Txt;
    private TextView xieyi2Txt;
    private CheckBox agreeCb;
    /**
     * This order sets the index that every other array here, and the accountIdx…realNumIdx fields,
     * rely on; reordering one array without the others mismatches tips, limits and messages.
     */
    private int[] iptIds = new int[]{
        R.id.reg_name_ipt,
        R.id.reg_pw_ipt,
        R.id.reg_repeat_ipt,
        R.id.reg_realName_ipt,
        R.id.reg_realNum_ipt,
    };
    private int[] tipIds = new int[]{
        R.id.reg_accountTip_txt,
        R.id.reg_pwTip_txt,
        R.id.reg_repeatTip_txt,
        R.id.reg_realNameTip_txt,
        R.id.reg_realNumTip_txt,
    };
    /**
     * Holds the trimmed text of each input; onCreateView puts back any non-empty entry when the
     * view is rebuilt.
     */
    private String[] contents = new String[]{"",
        "",
        "",
        "",
        ""
    };
    private String[] accountErrors = new String[]{"帐号不能为空",
        "需要6-12个字,且包含数字和英文",
        "帐号不能包含特殊字符",};
    private String[] passwordErros = new String[]{"密码不能为空",
        "需要6-12个字,且包含数字和英文",
        "密码不能包含特殊字符",};
    private String[] repeatErrors = new String[]{"需要重复输入密码",
        "两次输入的密码不一致",
        "密码不能包含特殊字符",};
    private String[] realNameErrors = new String[]{"真实姓名不能为空",
        "输入姓名应为2-6个汉字",
        "只能输入中文字"};
    private String[] realNumErrors = new String[]{"身份证号码不能为空",
        "身份证号码应为15位或18位",
        "身份证中不能包含特殊字符"};
    /**
     * One row per input: column 0 is used when the field is empty, column 1 for length or format
     * failures (and for a password mismatch in the repeat row), and column 2 for forbidden
     * characters or non-Chinese names.
     */
    private String[][] errTips = new String[][]{accountErrors, passwordErros, repeatErrors, realNameErrors, realNumErrors};

    /**
     * maxLens also feeds the LengthFilter, so typing stops at the limit; the ID range of 15–18 is
     * narrowed again to exactly 15 or 18 in checkInputText.
     */
    private int[] maxLens = new int[]{12,
        12,
        12, 8, 18};
    private int[] minLens = new int[]{6,
        6,
        6, 2, 15};

    private int accountIdx=0;
    private int passwordIdx = 1;
    private int repeatIdx = 2;
    private int realNameIdx = 3;
    private int realNumIdx = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is cloned with the CustomDialog style so that the inflated views take that
        // theme.
        inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.CustomDialog));
        view = inflater.inflate(R.layout.fragment_regist, container, false);

        view.findViewById(R.id.reg_regist_btn).setOnClickListener(this);
        view.findViewById(R.id.reg_xieyi1_txt).setOnClickListener(this);
        view.findViewById(R.id.reg_xieyi2_txt).setOnClickListener(this);
        view.findViewById(R.id.reg_backLogin_txt).setOnClickListener(this);

        if(getArguments()!=null){
            String realName = getArguments().getString(Account);
            view.findViewById(R.id.reg_needRealName_txt).setVisibility(realName==null?View.INVISIBLE:View.VISIBLE);
        }

        int len = iptIds.length;
        for (int i = 0; i < len; i++) {
            // Ipt
            EditText ipt = view.findViewById(iptIds[i]);
            setEditTextInputSpeChat(ipt,maxLens[i]);
            ipt.setOnFocusChangeListener(this);
            ipt.addTextChangedListener(this);
            if (contents[i].length() > 0) {
                // 初始化内容
                ipt.setText(contents[i]);
                // Refilled account and password fields are disabled so the restored credentials
                // cannot be edited; the real-name fields stay editable.
                if (i < 3) {
                    // 帐号  密码  重复密码
                    ipt.setEnabled(false);
                }
            }
        }

        // Setting the same listener again replaces the earlier one, so each click still reaches
        // onClick only once.
        registBtn = view.findViewById(R.id.reg_regist_btn);
        registBtn.setOnClickListener(this);

        backLoginTxt = view.findViewById(R.id.reg_backLogin_txt);
        backLoginTxt.setOnClickListener(this);

        xieyi1Txt = view.findViewById(R.id.reg_xieyi1_txt);
        xieyi1Txt.setOnClickListener(this);

        xieyi2Txt = view.findViewById(R.id.reg_xieyi2_txt);
        xieyi2Txt.setOnClickListener(this);

        agreeCb = view.findViewById(R.id.reg_Agree_cb);
        agreeCb.setOnClickListener(this);

        // Stops at the first failing field, so on a blank form only the account tip appears.
        checkContentEmpty();

        return view;
    }

    /**
     * The filters run in order: the first drops a whole inserted chunk if any character is in the
     * punctuation class (pasting "ab!c" inserts nothing), the second drops input that is exactly
     * one space (a pasted "a b" gets through), and the last caps the length at maxLen.
     */
    public static void setEditTextInputSpeChat(EditText editText,int maxLen) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String speChat = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
                Pattern pattern = Pattern.compile(speChat);
                Matcher matcher = pattern.matcher(source.toString());
                if (matcher.find()) {//判断如果有与过滤内容相同的内容
                    return "";//返回一个空字符串，即过滤后输入框中接收到的字符为空
                }
                return null;
            }
        };
        editText.setFilters(new InputFilter[]{filter, new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    if (source.equals(" ")) return ""; // 空格
                    return null;
                }
            }, new InputFilter.LengthFilter(maxLen)});//过滤器，还有一个长度的过滤器
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        EditText ipt = (EditText) v;
        // Losing focus puts back the hint that the focus-gain branch saved in the tag, so a field
        // that never gained focus through this listener would have no tag to read.
        if (!hasFocus) {
            // IPT 失去焦点 提示文本
            ipt.setHint(ipt.getTag().toString());

            int id = ipt.getId();
            int index = getIndexOf(iptIds, id);
            if (index == -1) {
                return;
            }
            checkInputText(index);
        } else {
            // IPT 获得焦点 清空文本
            ipt.setTag(ipt.getHint().toString());
            ipt.setHint(null);
        }

    }

    /**
     * Result "0" registers with verify "1" and "-1" registers with verify "0"; any other code
     * shows a toast instead.
     */
    Handler realNameHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String result = data.getString("value");
            String verify = "0";

            if (result.equals("0") || result.equals("-1")) {
                // -1api未成功调用   0接口调用成功 并信息查询成功
                if (result.equals("0")) {
                    verify = "1";
                }
                doRegist(verify);
            } else {
                showFailMessage(result);
            }
        }
    };

    /**
     * The fixed result "0" is posted through realNameHandler, so doRegist runs on that handler's
     * looper rather than on the worker thread.
     */
    private void doRealName() {
        String[] reqArgs = new String[]{contents[realNameIdx], contents[realNumIdx]};

        MyLogger.i("regist","check realname reqArgs: ******|******");
        Runnable checkRealThread = new Runnable() {
            public void run() {
                String result = "0";
                MyLogger.i("regist","check realname result: "+result);
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("value", result);
                msg.setData(data);
                realNameHandler.sendMessage(msg);
            }
        };
        new Thread(checkRealThread).start();
    }

    /**
     * Only indices 0, 1, 3 and 4 are sent; the repeated password is used only for checking.
     */
    private void doRegist(String isVerify) {
        Bundle regData = new Bundle();
        regData.putString("account",contents[0]);
        regData.putString("password",contents[1]);
        regData.putString("cname",contents[3]);
        regData.putString("cid",contents[4]);
        regData.putInt("is_verify",0);
        MyLogger.i("regist test ----> request");
        RaldenorLoginManager.regist(regData,getActivity());

    }

    /**
     * Returns the index of the first field that fails, or -1 when all five pass; each check also
     * shows or hides that field's tip.
     */
    private int checkContentEmpty() {
        // 检测中间有没有空的  返回-1 表示没有空的  否则 返回 空值值索引
        int returnIdx = -1;
        int len = iptIds.length;
        for (int i = 0; i < len; i++) {
            boolean f = checkInputText(i);
            if (!f) {
                return i;
            }
        }
        return returnIdx;
    }

    /**
     * A code not listed leaves errorMsg empty, and an empty toast is still shown.
     */
    private void showFailMessage(String code) {
        String errorMsg = "";
        switch (code) {
            case "-1":
                errorMsg = "未成年";
                break;
            case "-3":
                errorMsg = "姓名和身份证号不一致!";
                break;
            case "-4":
                errorMsg = "非法身份证号（长度、校验位等不正确）!";
                break;
            case "-5":
                errorMsg = "非法姓名（长度、格式等不正确）!";
                break;
            case "-7":
                errorMsg = "未查询到身份信息!";
                break;
        }
        ToastUtil.show(errorMsg);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // One watcher serves all five inputs, so the focused view tells which field changed; text
        // set while no input has focus, such as the refill in onCreateView, is not stored in
        // contents.
        if (getActivity().getCurrentFocus() != null) {
            int id = getActivity().getCurrentFocus().getId();
            int index = getIndexOf(iptIds, id);
            if (index != -1) {
                String content = s.toString().trim();
                contents[index] = content;
                checkInputText(index);
            }
        }
    }

    private boolean checkInputText(int idx) {
        return checkInputText(idx, false);
    }

    /**
     * The checks run in a fixed order and the first failure sets the tip. For example, password
     * "abc12" (length 5) fails the length check, "abcdef" fails the digit check, and an ID of 16
     * characters passes the 15–18 range but fails the 15-or-18 rule. focus only matters for the
     * empty case. The text comes from the EditText, not from the trimmed contents.
     */
    private boolean checkInputText(int idx, Boolean focus) {
        EditText ipt = view.findViewById(iptIds[idx]);
        TextView tip = view.findViewById(tipIds[idx]);
        String content = ipt.getText().toString();
        if (content.isEmpty()) {
            showErrorTip(tip, errTips[idx][0], View.VISIBLE);
            if (focus) {
                ipt.requestFocus();
            }
            return false;
        }
        if (content.length() < minLens[idx] || content.length() > maxLens[idx]
                || (idx == realNumIdx && content.length() != 15 && content.length() != 18)) {
            showErrorTip(tip, errTips[idx][1], View.VISIBLE);
            return false;
        }
        Pattern numPattern = Pattern.compile("[0-9]");
        Pattern letterPattern = Pattern.compile("[a-zA-Z]");

        // Account, password and repeat each need at least one digit and one Latin letter, and both
        // failures show the same column-1 message.
        if (idx == accountIdx || idx == passwordIdx || idx == repeatIdx) {
            Boolean hasNum = numPattern.matcher(content).find();
            Boolean hasLetter = letterPattern.matcher(content).find();
            MyLogger.i("regist:", hasNum + "" + hasLetter);
            if (!hasNum) {
                showErrorTip(tip, errTips[idx][1], View.VISIBLE);
                return false;
            }
            if (!hasLetter) {
                showErrorTip(tip, errTips[idx][1], View.VISIBLE);
                return false;
            }
        }

        if (idx == repeatIdx) {
            EditText pwIpt = view.findViewById(R.id.reg_pw_ipt);
            // Compares against the live password field, so editing the password later does not
            // re-check a repeat that already passed.
            Boolean isEqualsPw = pwIpt.getText().toString().equals(ipt.getText().toString());
            if (!isEqualsPw) {
                showErrorTip(tip, errTips[idx][1], View.VISIBLE);
                return false;
            }
        }

        String reg = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        Pattern pattern = Pattern.compile(reg);
        if (pattern.matcher(content).find()) {
            showErrorTip(tip, errTips[idx][2], View.VISIBLE);
            return false;
        }
        // 真实姓名检测
        if (idx == realNameIdx) {
            // Any character outside U+4E00–U+9FA5 fails, so "张三" passes and "张a" shows the
            // column-2 message.
            String pattern1 = "[^\\u4e00-\\u9fa5]";
            Pattern isAllChinese = Pattern.compile(pattern1);
            if (isAllChinese.matcher(content).find()) {
                showErrorTip(tip, errTips[idx][2], View.VISIBLE);
                return false;
            }
        }
        // The tip is hidden only when every check above has passed.
        tip.setVisibility(View.INVISIBLE);
        return true;
    }

    private void showErrorTip(TextView tip, String text, int flag) {
        tip.setVisibility(flag);
        tip.setText(text);
    }



    /**
     * Linear scan that returns the first matching position, or -1 when the id is not in the array.
     */
    private int getIndexOf(int[] arr, int v) {
        int len = arr.length;
        for (int i = 0; i < len; i++) {
            if (arr[i] == v) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.reg_regist_btn) {
            // Any invalid field stops registration silently, because its tip is already shown by
            // checkContentEmpty.
            view.findViewById(R.id.reg_needRealName_txt).setVisibility(View.INVISIBLE);
            int f = checkContentEmpty();
            if (f < 0) {
                MyLogger.i("regist test", "---> empty:false agreeState:"+agreeCb.isChecked());

                // 校验协议
                if (!agreeCb.isChecked()) {
                    ToastUtil.show("请勾选用户协议");
                    return;
                }
                doRegist("0");

            }
        } else if (id == R.id.reg_backLogin_txt) {
            FragmentManager.getIns().switchFragment(FragmentClassName.LOGIN);
        } else if (id == R.id.reg_xieyi1_txt) {
            FragmentManager.getIns().switchFragment(FragmentClassName.XIEYI, "1");
        } else if (id == R.id.reg_xieyi2_txt) {
            FragmentManager.getIns().switchFragment(FragmentClassName.XIEYI, "2");
        } else if (id == R.id.reg_Agree_cb) {
            // The manager gets the checkbox state after every toggle, not only at submit.
            RaldenorLoginManager.setAgreeState(agreeCb.isChecked());
        }
    }
}
