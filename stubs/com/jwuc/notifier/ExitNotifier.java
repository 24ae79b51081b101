// Stand-in for the channel SDK (sign-in, payment, exit): not the real SDK; written from the calls
// in QuickProxy. Answer of Sdk.exit when the player confirms.
package com.jwuc.notifier;

public interface ExitNotifier {

    void onSuccess();

    void onFailed(String error, String msg);
}
