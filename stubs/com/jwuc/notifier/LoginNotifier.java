// Stand-in for the channel SDK (sign-in, payment, exit): not the real SDK; written from the calls
// in QuickProxy. Answer of User.login.
package com.jwuc.notifier;

import com.jwuc.entity.UserInfo;

public interface LoginNotifier {

    void onSuccess(UserInfo userInfo);

    void onCancel();

    void onFailed(String error, String msg);
}
