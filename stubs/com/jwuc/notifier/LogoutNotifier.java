// Stand-in for the channel SDK (sign-in, payment, exit): not the real SDK; written from the calls
// in QuickProxy. Answer of User.logout.
package com.jwuc.notifier;

public interface LogoutNotifier {

    void onSuccess();

    void onFailed(String error, String msg);
}
