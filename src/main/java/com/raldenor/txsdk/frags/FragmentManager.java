/*
 * Keeps its own list of shown fragments alongside the platform FragmentManager so that
 * clearFragment knows which one is on top. The list is only touched inside runOnUiThread, so it
 * needs no locking.
 */
package com.raldenor.txsdk.frags;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Looper;

import com.raldenor.txsdk.R;
import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.utils.MyLogger;

import java.util.ArrayList;

/**
 * Shows a screen in R.id.fragmeLayout of the current activity; an agreement text (XIEYI) is shown
 * over the current screen, and clearing removes the top one. Callers come from
 * worker threads too, so every change runs on the UI thread: directly when already there,
 * otherwise posted through RaldenorSDK's uiHandler.
 */
public class FragmentManager {

    private static FragmentManager _ins;

    public static synchronized FragmentManager getIns() {
        if (_ins == null) {
            _ins = new FragmentManager();
        }
        return _ins;
    }

    /** The shown screens, the top one last. */
    private final ArrayList<Fragment> shown = new ArrayList<Fragment>();

    public void switchFragment(String name) {
        switchFragment(name, null);
    }

    /**
     * Example: LOGIN then XIEYI leaves [login, xieyi]; a later REGIST replaces everything in the
     * container and resets the list to [regist]. An unknown name is logged and changes nothing.
     */
    public void switchFragment(final String name, final String args) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment fragment = createFragment(name, args);
                if (fragment == null) {
                    MyLogger.e("未知的界面: " + name);
                    return;
                }
                MyLogger.i("fragment", "switch to " + name + " args:" + args);
                android.app.FragmentManager fm = RaldenorSDK.ins().getActivity().getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                if (FragmentClassName.XIEYI.equals(name)) {
                    // add keeps the screen underneath, so the text overlays it and clearFragment
                    // can pop just the text.
                    ft.add(R.id.fragmeLayout, fragment, name);
                } else {
                    // replace removes every fragment in the container, so the list is emptied to
                    // match before the new fragment is pushed.
                    ft.replace(R.id.fragmeLayout, fragment, name);
                    shown.clear();
                }
                // Commits even after the activity has saved its state instead of throwing; such a
                // change may be lost if the activity is later restored.
                ft.commitAllowingStateLoss();
                shown.add(fragment);
            }
        });
    }

    public void clearFragment() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (shown.isEmpty()) {
                    return;
                }
                // Only the top entry goes: with [login, xieyi] one call leaves login visible, and
                // a second call empties the container.
                Fragment top = shown.remove(shown.size() - 1);
                MyLogger.i("fragment", "clear " + top.getTag());
                android.app.FragmentManager fm = RaldenorSDK.ins().getActivity().getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(top);
                ft.commitAllowingStateLoss();
            }
        });
    }

    private Fragment createFragment(String name, String args) {
        switch (name) {
            case FragmentClassName.LOGIN:
                return new RaldenorLoginFragment();
            case FragmentClassName.REGIST:
                return RaldenorRegistFragment.newInstance(args);
            case FragmentClassName.XIEYI:
                // Null args become "" for the text fragment.
                return RaldenorXieyiFragment.newInstance(args == null ? "" : args);
            case FragmentClassName.AGREEMENT:
            case FragmentClassName.AGREEMENT_NOBLE:
                return RaldenorAgreementFragment.newInstance(name);
            case FragmentClassName.PERMISSION:
                return new RaldenorPermissionFragment();
            default:
                return null;
        }
    }

    /**
     * Runs synchronously when already on the main thread, so changes made from UI code apply in
     * call order; from other threads it is posted and runs later.
     */
    private void runOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            RaldenorSDK.ins().uiHandler.post(r);
        }
    }
}
