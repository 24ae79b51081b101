// Stand-in for the channel SDK (sign-in, payment, exit): not the real SDK; written from the calls
// in QuickProxy. Answer of Sdk.init.
package com.jwuc.notifier;

public interface InitNotifier {

    void onSuccess();

    void onFailed(String error, String msg);
}
