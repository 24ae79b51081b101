/*
 * Privacy consent screen. The two text links overlay an agreement text through FragmentManager,
 * agreeing hands control back to the agreement step controller, and refusing ends the process
 * through RaldenorSDK.exit.
 */
package com.raldenor.txsdk.frags;

import android.app.Fragment;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldenor.txsdk.R;
import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.utils.MyLogger;

/**
 * Privacy agreement screen, shown as AGREEMENT or AGREEMENT_NOBLE. The two links open the
 * agreement texts with this screen's name as "from", so closing a text comes back here.
 */
public class RaldenorAgreementFragment extends Fragment implements View.OnClickListener {

    /**
     * The name goes into the arguments Bundle, which the platform keeps when it recreates the
     * fragment, so onCreate can always read it back.
     */
    public static RaldenorAgreementFragment newInstance(String name) {
        RaldenorAgreementFragment fragment = new RaldenorAgreementFragment();
        Bundle args = new Bundle();
        args.putString("name", name);
        fragment.setArguments(args);
        return fragment;
    }

    private View view;
    private String name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        name = getArguments().getString("name");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is cloned with a context themed by R.style.CustomDialog, so the layout's
        // views take that style instead of the activity's.
        inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.CustomDialog));
        view = inflater.inflate(R.layout.fragment_agreement, container, false);

        view.findViewById(R.id.agreement_xieyi1_txt).setOnClickListener(this);
        view.findViewById(R.id.agreement_xieyi2_txt).setOnClickListener(this);
        view.findViewById(R.id.agreement_agree_btn).setOnClickListener(this);
        view.findViewById(R.id.agreement_refuse_btn).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.agreement_xieyi1_txt) {
            // Example: shown as AGREEMENT, this sends "1,AGREEMENT" and the second link sends
            // "2,AGREEMENT"; the first field picks the text, the second tells the text screen
            // where to return.
            FragmentManager.getIns().switchFragment(FragmentClassName.XIEYI, "1," + name);
        } else if (id == R.id.agreement_xieyi2_txt) {
            FragmentManager.getIns().switchFragment(FragmentClassName.XIEYI, "2," + name);
        } else if (id == R.id.agreement_agree_btn) {
            MyLogger.i("agreement", "user agree");
            RaldenorSDK.ins().agreement.userAgreeHandler();
        } else if (id == R.id.agreement_refuse_btn) {
            MyLogger.i("agreement", "user refuse");
            // Refusing leads to no other screen: exit finishes the activity and kills the process.
            RaldenorSDK.ins().exit();
        }
    }
}
