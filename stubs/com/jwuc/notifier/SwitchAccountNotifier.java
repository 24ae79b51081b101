// Stand-in for the channel SDK (sign-in, payment, exit): not the real SDK; written from the calls
// in QuickProxy. The stand-in never switches accounts, so nothing calls it yet.
package com.jwuc.notifier;

import com.jwuc.entity.UserInfo;

public interface SwitchAccountNotifier {

    void onSuccess(UserInfo userInfo);

    void onFailed(String error, String msg);

    void onCancel();
}
