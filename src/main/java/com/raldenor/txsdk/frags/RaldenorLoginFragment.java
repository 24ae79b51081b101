/*
 * Builds the account sign-in screen in the dialog theme and wires the sign-in button and the
 * register text to onClick. On sign-in it packs the typed account and password into a Bundle and
 * passes it, with the current activity, to RaldenorLoginManager.signIn. The register text switches
 * to registration through the SDK's loginController.
 */
package com.raldenor.txsdk.frags;

import android.app.Fragment;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.raldenor.txsdk.R;
import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.controller.RaldenorLoginManager;
import com.raldenor.txsdk.utils.MyLogger;

/**
 * Sign-in form of the shell's own account: account and password go to
 * RaldenorLoginManager.signIn, the register text opens the registration form.
 */
public class RaldenorLoginFragment extends Fragment implements View.OnClickListener {

    private View view;
    private EditText accountIpt;
    private EditText passwordIpt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating through a clone bound to a CustomDialog-themed context makes the layout's
        // views take that style rather than the activity's theme.
        inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.CustomDialog));
        view = inflater.inflate(R.layout.fragment_login, container, false);

        accountIpt = view.findViewById(R.id.login_account_ipt);
        passwordIpt = view.findViewById(R.id.login_password_ipt);
        view.findViewById(R.id.login_login_btn).setOnClickListener(this);
        view.findViewById(R.id.login_regist_txt).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_login_btn) {
            Bundle user = new Bundle();
            // The account is trimmed so stray spaces around it never reach signIn; the password is
            // passed exactly as typed, spaces included.
            user.putString("account", accountIpt.getText().toString().trim());
            user.putString("password", passwordIpt.getText().toString());
            // Only the account is logged; the password is never written to the log.
            MyLogger.i("login", "request sign in: " + user.getString("account"));
            RaldenorLoginManager.signIn(user, getActivity());
        } else if (id == R.id.login_regist_txt) {
            RaldenorSDK.ins().loginController.toRegist();
        }
    }
}
