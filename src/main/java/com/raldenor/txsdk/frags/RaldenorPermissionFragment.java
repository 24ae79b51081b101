/*
 * Shows the permission explanation screen in the dialog theme. When the user confirms, it removes
 * the shown fragment through FragmentManager and then asks RaldenorSDK's permission object to
 * request all permissions.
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

/**
 * Tells the user why the permissions are asked for; confirm closes the screen and starts the
 * permission requests.
 */
public class RaldenorPermissionFragment extends Fragment implements View.OnClickListener {

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.CustomDialog));
        view = inflater.inflate(R.layout.fragment_permission, container, false);

        view.findViewById(R.id.permission_confirm_btn).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.permission_confirm_btn) {
            // The screen is cleared first, so the permission requests start with this explanation
            // already gone.
            FragmentManager.getIns().clearFragment();
            RaldenorSDK.ins().permission.applyAllPermissionAndDo();
        }
    }
}
